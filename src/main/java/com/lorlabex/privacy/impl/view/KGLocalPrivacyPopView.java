/*
 * Lays out a privacy dialog over a dimmed screen. Its message text and a vertical RecyclerView
 * scroll together inside one ScrollView, between a centered title and a time line that sits above
 * a button row. initView creates the background, title, button container, time line and scroll
 * area and stores them in inherited fields. createCloseButton anchors a close icon to the title,
 * so it needs tv_title to exist. The two button-background overrides ignore the URL passed in and
 * use bundled assets instead.
 */
package com.lorlabex.privacy.impl.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.privacy.view.BasePrivacyPopView;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

public class KGLocalPrivacyPopView extends BasePrivacyPopView {

    @Override
    protected void initView() {
        // A translucent black fill over the whole view dims what lies behind the 608 x 370 dialog.
        setBackgroundColor(Color.parseColor("#96000000"));
        ImageView bg = new ImageView(getContext());
        bg.setId(VTools.getId());
        bg.setScaleType(ImageView.ScaleType.FIT_XY);
        final RelativeLayout.LayoutParams bg_lp = new RelativeLayout.LayoutParams(realSize(608f), realSize(370f));
        bg_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(bg, bg_lp);

        ImgLoader.load("android_asset://sdk-privacy-policy/sdk__privacy_bg.png")
                .skipMemoryCache()
                .size(bg_lp.width, bg_lp.height)
                .into(bg);

        // Spacings in design units: margin (5) is the title's top gap and enters the
        // message-height sum, margin2 (20) trims widths at each side, and margin3 (10) plus 10
        // more lifts the button row.
        final int margin = realSize(5f);
        final int margin2 = realSize(20f);
        final int margin3 = realSize(10f);

        int titleRealHeight = getTitleHeight();
        tv_title = new TextView(getContext());
        tv_title.setId(VTools.getId());
        tv_title.setSingleLine();
        tv_title.setTextColor(Color.rgb(230, 216, 188));
        tv_title.setGravity(Gravity.CENTER);
        // Padding equal to the title height at each end keeps the centered text off both corners;
        // createCloseButton later places the close icon at the right end.
        tv_title.setPadding(titleRealHeight, 0, titleRealHeight, 0);

        RelativeLayout.LayoutParams tv_title_lp = new RelativeLayout.LayoutParams(bg_lp.width, titleRealHeight);
        tv_title_lp.addRule(RelativeLayout.ALIGN_LEFT, bg.getId());
        tv_title_lp.addRule(RelativeLayout.ALIGN_TOP, bg.getId());
        tv_title_lp.topMargin = margin;
        addView(tv_title, tv_title_lp);

        int rl_btns_h = realSize(54f);
        int tv_h = realSize(40f);
        int tv_time_margin = realSize(10f);

        rl_btns = new RelativeLayout(getContext());
        rl_btns.setId(VTools.getId());

        // The button row spans the background width and sits 20 units (margin3 plus 10) above its
        // bottom edge.
        final RelativeLayout.LayoutParams sdk_rl_btnsLp = new RelativeLayout.LayoutParams(bg_lp.width, rl_btns_h);
        sdk_rl_btnsLp.addRule(RelativeLayout.ALIGN_BOTTOM, bg.getId());
        sdk_rl_btnsLp.addRule(RelativeLayout.ALIGN_LEFT, bg.getId());
        sdk_rl_btnsLp.bottomMargin = margin3 + realSize(10f);
        addView(rl_btns, sdk_rl_btnsLp);

        tv_time = new TextView(getContext());
        tv_time.setId(VTools.getId());
        tv_time.setSingleLine();
        tv_time.setGravity(Gravity.CENTER);
        tv_time.setTextColor(Color.WHITE);
        // 608 - 4 * 20 = 528 units wide, centered, 10 units above the button row.
        final RelativeLayout.LayoutParams sdk_tv_timeLp = new RelativeLayout.LayoutParams(bg_lp.width - margin2 * 4, tv_h);
        sdk_tv_timeLp.addRule(RelativeLayout.ABOVE, rl_btns.getId());
        sdk_tv_timeLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        sdk_tv_timeLp.bottomMargin = tv_time_margin;
        addView(tv_time, sdk_tv_timeLp);

        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setVerticalScrollBarEnabled(true);
        scrollView.setScrollBarFadeDuration(0);

        // setVerticalScrollbarThumbDrawable exists only from API 29 (Q), so older devices keep the
        // default thumb.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            scrollView.setVerticalScrollbarThumbDrawable(new ColorDrawable(Color.parseColor("#f0f0eb")));
        }

        // Example in design units: 370 - 5 - 10 - 54 - 0 - 20 - titleHeight - 5 - 0 = 276 -
        // titleHeight. The time line's height is not subtracted here: the BELOW and ABOVE rules
        // below set the area's real height, from the title down to the time line.
        int message_h = bg_lp.height - margin - margin3
                - sdk_rl_btnsLp.height
                - sdk_rl_btnsLp.topMargin - sdk_rl_btnsLp.bottomMargin
                - tv_title_lp.height
                - tv_title_lp.topMargin - tv_title_lp.bottomMargin;
        // 568 units wide (608 - 2 * 20), the same width the message and the list use inside it.
        scrollLp = new RelativeLayout.LayoutParams(bg_lp.width - margin2 * 2, message_h);
        scrollLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        scrollLp.addRule(RelativeLayout.BELOW, tv_title.getId());
        scrollLp.addRule(RelativeLayout.ABOVE, tv_time.getId());
        addView(scrollView, scrollLp);

        RelativeLayout sub = new RelativeLayout(getContext());
        // A ScrollView holds a single direct child, so the message and list share this
        // RelativeLayout and scroll as one block.
        scrollView.addView(sub, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));


        /* 正文文本 */
        tv_message = new TextView(getContext());
        tv_message.setId(VTools.getId());
        tv_message.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // LinkMovementMethod makes clickable spans in the message text respond to taps.
        tv_message.setMovementMethod(LinkMovementMethod.getInstance());
        tv_message.setTextColor(Color.rgb(173, 164, 147));
        int px = realSize(20f);
        tv_message.setPadding(px, px, px, px);

        RelativeLayout.LayoutParams tvMessageLP = new RelativeLayout.LayoutParams(bg_lp.width - margin2 * 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvMessageLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvMessageLP.addRule(RelativeLayout.BELOW, tv_title.getId());
        sub.addView(tv_message, tvMessageLP);

        privacyRv = new RecyclerView(getContext());
        privacyRv.setId(VTools.getId());
        // With nested scrolling off, the list leaves scrolling to the outer ScrollView, so the
        // message and list move together.
        privacyRv.setNestedScrollingEnabled(false);
        privacyRv.setPadding(px, 0, px, 0);
        privacyRv.setItemAnimator(null);
        privacyRv.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        privacyRv.setLayoutManager(linearLayoutManager);
        RelativeLayout.LayoutParams privacyRvLP = new RelativeLayout.LayoutParams(bg_lp.width - margin2 * 2,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        privacyRvLP.addRule(RelativeLayout.BELOW, tv_message.getId());
        privacyRvLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Starts 10 units below the message's padded bottom edge.
        privacyRvLP.topMargin = realSize(10f);
        sub.addView(privacyRv, privacyRvLP);
    }

    @Override
    protected void createCloseButton() {

        // The rules below read tv_title's id, so the title has to exist before this runs.
        iv_close = new ImageView(getContext());
        iv_close.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(realSize(40f), realSize(40f));

        layoutParams.addRule(RelativeLayout.ALIGN_TOP, tv_title.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, tv_title.getId());
        layoutParams.topMargin = realSize(10f);
        // The title spans the background width from its left edge, so the icon sits 10 units below
        // the title top and 15 in from the background's right edge.
        layoutParams.rightMargin = realSize(15f);
        addView(iv_close, layoutParams);

        // This close icon comes from the kg-common-view asset folder, unlike the background and
        // button images.
        ImgLoader.load("android_asset://kg-common-view/sdk__pop_close.png")
                .skipMemoryCache()
                .size(layoutParams.width, layoutParams.height)
                .into(iv_close);
    }

    @Override
    public float calculateScale() {
        // Same design canvas as the other popup: 1136 x 640 in landscape, 640 x 1136 in portrait.
        return UIUtil.calculateScale(isLandscape ? new int[]{1136, 640} : new int[]{640, 1136});
    }

    @Override
    public KGHintView setFirstBtnBackground(String imgUrl) {
        // The imgUrl argument is ignored: windowType 0 gets the light orange asset, and any other
        // value gets the common pop button asset.
        return super.setFirstBtnBackground(windowType == 0 ? "android_asset://sdk-privacy-policy/sdk__light_orange_btn.png"
                : "android_asset://kg-common-view/sdk__pop_btn_3.png");
    }

    @Override
    public KGHintView setSecondBtnBackground(String imgUrl) {
        // Always uses the green asset, whatever imgUrl is passed.
        return super.setSecondBtnBackground("android_asset://sdk-privacy-policy/sdk__green_btn.png");
    }
}
