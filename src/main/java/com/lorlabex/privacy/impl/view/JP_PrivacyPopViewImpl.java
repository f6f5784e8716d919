/*
 * Builds a fixed-layout privacy dialog. It has a centered background image, a title, a close
 * button, an auto-splitting message, two underlined link lines and two side-by-side buttons, all
 * sized in design units through realSize. initView creates and positions the views and wires each
 * click to an inherited listener or link-data field. layoutViews later fills in the title, message
 * and link texts. It dereferences the four text fields that only initView assigns, so initView has
 * to run first. Each click handler reads its field when tapped, not when wired, so those fields
 * can be set after initView.
 */
package com.lorlabex.privacy.impl.view;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.privacy.view.AutoSplitTextView;
import com.lorlabex.privacy.view.JP_PrivacyPopView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

public class JP_PrivacyPopViewImpl extends JP_PrivacyPopView {

    /**
     * Assigned only in initView and filled with text in layoutViews.
     */
    private TextView tvTitle;
    private TextView tvMessage;
    private TextView tvUseTerms;
    private TextView tvPrivacyPolicy;

    @Override
    protected int getTitleHeight() {
        // This is 50 design units through realSize. initView uses it both as the title row's
        // height and, plus 3 units, as the title's side padding.
        return realSize(50f);
    }

    @Override
    protected void initView() {
        ImageView bg = new ImageView(getContext());
        bg.setId(VTools.getId());
        bg.setScaleType(ImageView.ScaleType.FIT_XY);
        // The 670 x 440 unit background is the anchor: the title and both buttons align to its
        // edges by id. It therefore gets an id and is added before them.
        final RelativeLayout.LayoutParams bg_lp = new RelativeLayout.LayoutParams(realSize(670f), realSize(440f));
        bg_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(bg, bg_lp);

        // Loaded at exactly the layout's pixel size and kept out of the memory cache.
        ImgLoader.load("android_asset://sdk-privacy-policy/sdk__privacy_bg.png")
                .skipMemoryCache()
                .size(bg_lp.width, bg_lp.height)
                .into(bg);

        /* 标题 */
        int titleRealHeight = getTitleHeight();
        tvTitle = new TextView(getContext());
        tvTitle.setId(VTools.getId());
        tvTitle.setSingleLine();
        // Setting the size on the paint gives a raw pixel size, unlike the unit-based setTextSize
        // calls used for the message and links.
        tvTitle.getPaint().setTextSize(realSize(28f));
        tvTitle.setTextColor(Color.rgb(230, 216, 188));
        tvTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // With the 50-unit title height, the padding is 53 units on each side, leaving 670 - 106 =
        // 564 units for the single left-aligned line.
        int padding = titleRealHeight + realSize(3f);
        tvTitle.setPadding(padding, 0, padding, 0);

        // Same width as the background and pinned to its top-left corner, 17 units down. The close
        // button then aligns to the title's top-right.
        RelativeLayout.LayoutParams tv_title_lp = new RelativeLayout.LayoutParams(bg_lp.width, titleRealHeight);
        tv_title_lp.addRule(RelativeLayout.ALIGN_LEFT, bg.getId());
        tv_title_lp.addRule(RelativeLayout.ALIGN_TOP, bg.getId());
        tv_title_lp.topMargin = realSize(17f);
        addView(tvTitle, tv_title_lp);

        /* 关闭 */
        final int closeSize = realSize(40f);
        ImageView closeBtn = new ImageView(getContext());
        closeBtn.setId(VTools.getId());
        closeBtn.setScaleType(ImageView.ScaleType.FIT_XY);
        final RelativeLayout.LayoutParams sdk_closeLp = new RelativeLayout.LayoutParams(closeSize, closeSize);
        sdk_closeLp.topMargin = realSize(6f);
        sdk_closeLp.rightMargin = realSize(20f);
        // Because the title spans the background width, its right edge is the background's. The
        // 40-unit button therefore sits 6 units below the title top and 20 units in from that
        // edge.
        sdk_closeLp.addRule(RelativeLayout.ALIGN_TOP, tvTitle.getId());
        sdk_closeLp.addRule(RelativeLayout.ALIGN_RIGHT, tvTitle.getId());
        addView(closeBtn, sdk_closeLp);

        // The listener receives this view and the tapped view.
        closeBtn.setOnClickListener(v -> mCloseBtnListener.onClick(self(), v));

        ImgLoader.load("android_asset://sdk-privacy-policy/sdk__pop_close.png")
                .skipMemoryCache()
                .size(closeSize)
                .into(closeBtn);

        /* 正文文本 */
        tvMessage = new AutoSplitTextView(getContext());
        tvMessage.setId(VTools.getId());
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(19f));
        tvMessage.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tvMessage.setTextColor(Color.rgb(203, 193, 173));
        tvMessage.setPadding(0, 0, 0, 0);

        // A fixed 540 x 130 unit box, centered under the title with a 20-unit gap. Both link lines
        // reuse its width.
        RelativeLayout.LayoutParams tvMessageLP = new RelativeLayout.LayoutParams(realSize(540f), realSize(130f));
        tvMessageLP.addRule(RelativeLayout.BELOW, tvTitle.getId());
        tvMessageLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvMessageLP.topMargin = realSize(20f);
        addView(tvMessage, tvMessageLP);

        /* 使用条款 */
        tvUseTerms = new TextView(getContext());
        tvUseTerms.setId(VTools.getId());
        tvUseTerms.setSingleLine();
        tvUseTerms.setGravity(Gravity.CENTER_HORIZONTAL);
        tvUseTerms.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(22f));
        tvUseTerms.setTextColor(Color.rgb(239, 173, 108));

        // The link lines stack: terms 15 units below the message, then policy 15 units below the
        // terms, each 30 units tall.
        RelativeLayout.LayoutParams tvUseTermsLP = new RelativeLayout.LayoutParams(tvMessageLP.width, realSize(30f));
        tvUseTermsLP.addRule(RelativeLayout.BELOW, tvMessage.getId());
        tvUseTermsLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvUseTermsLP.topMargin = realSize(15f);
        addView(tvUseTerms, tvUseTermsLP);

        // The click passes the terms data object, not the shown text; layoutViews takes the
        // visible string from the same object's getValue.
        tvUseTerms.setOnClickListener(v -> mClickLinkListener.onClick(self(), mUseTermsData));

        /* 隐私规范 */
        tvPrivacyPolicy = new TextView(getContext());
        tvPrivacyPolicy.setId(VTools.getId());
        tvPrivacyPolicy.setSingleLine();
        tvPrivacyPolicy.setGravity(Gravity.CENTER_HORIZONTAL);
        tvPrivacyPolicy.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(22f));
        // Copies the terms line's color list, so both links stay the same color.
        tvPrivacyPolicy.setTextColor(tvUseTerms.getTextColors());

        RelativeLayout.LayoutParams tvPrivacyPolicyLP = new RelativeLayout.LayoutParams(tvUseTermsLP.width, tvUseTermsLP.height);
        tvPrivacyPolicyLP.addRule(RelativeLayout.BELOW, tvUseTerms.getId());
        tvPrivacyPolicyLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvPrivacyPolicyLP.topMargin = realSize(15f);
        addView(tvPrivacyPolicy, tvPrivacyPolicyLP);

        tvPrivacyPolicy.setOnClickListener(v -> mClickLinkListener.onClick(self(), mPrivacyPolicyData));

        /* 第一个按钮 */
        final int btnWidth = realSize(240f);
        final int btnHeight = realSize(60f);
        TextView tvFirst = new TextView(getContext());
        tvFirst.setId(VTools.getId());
        tvFirst.setSingleLine();
        tvFirst.setGravity(Gravity.CENTER);
        tvFirst.getPaint().setTextSize(realSize(28f));
        tvFirst.setTextColor(Color.rgb(235, 229, 217));

        RelativeLayout.LayoutParams tvFirstLP = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
        tvFirstLP.addRule(RelativeLayout.ALIGN_LEFT, bg.getId());
        tvFirstLP.addRule(RelativeLayout.ALIGN_BOTTOM, bg.getId());
        // The second button copies these margins from tvFirstLP, so changing them here moves both
        // buttons.
        tvFirstLP.leftMargin = realSize(70f);
        tvFirstLP.bottomMargin = realSize(20f);
        addView(tvFirst, tvFirstLP);

        tvFirst.setOnClickListener(v -> mFirstBtnListener.onClick(self(), v));

        ImgLoader.load("android_asset://sdk-privacy-policy/sdk__light_orange_btn.png")
                .skipMemoryCache()
                .asDrawable()
                .size(tvFirstLP.width, tvFirstLP.height)
                .into(tvFirst);

        // Fit first, so the second button takes over the fitted text size
        TvUtil.autoFitText(tvFirst, UIUtil.getString(getContext(), "kg_privacy_police_jp_disagree"), btnWidth, btnHeight);

        /* 第二个按钮 */
        TextView tvSecond = new TextView(getContext());
        tvSecond.setId(VTools.getId());
        tvSecond.setSingleLine();
        tvSecond.setGravity(Gravity.CENTER);
        // Reads the size autoFitText left on the first button and applies it before the second
        // button's own fit call below.
        tvSecond.getPaint().setTextSize(tvFirst.getTextSize());
        tvSecond.setTextColor(tvFirst.getTextColors());

        RelativeLayout.LayoutParams tvSecondLP = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
        tvSecondLP.addRule(RelativeLayout.ALIGN_RIGHT, bg.getId());
        tvSecondLP.addRule(RelativeLayout.ALIGN_BOTTOM, bg.getId());
        // Mirrors the first button's margins, so the two sit symmetrically at the background's
        // bottom corners.
        tvSecondLP.rightMargin = tvFirstLP.leftMargin;
        tvSecondLP.bottomMargin = tvFirstLP.bottomMargin;
        addView(tvSecond, tvSecondLP);

        tvSecond.setOnClickListener(v -> mSecondBtnListener.onClick(self(), v));

        TvUtil.autoFitText(tvSecond, UIUtil.getString(getContext(), "kg_privacy_police_jp_agree"), btnWidth, btnHeight);

        ImgLoader.load("android_asset://sdk-privacy-policy/sdk__green_btn.png")
                .skipMemoryCache()
                .asDrawable()
                .size(tvSecondLP.width, tvSecondLP.height)
                .into(tvSecond);
    }

    @Override
    public float calculateScale() {
        // The design canvas is 1136 x 640 in landscape and 640 x 1136 in portrait, so its long
        // side follows the screen orientation.
        return UIUtil.calculateScale(isLandscape ? new int[]{1136, 640} : new int[]{640, 1136});
    }

    @Override
    protected void layoutViews() {
        tvTitle.setText(mTitleText);
        tvMessage.setText(mContent);
        // Each link text gets one UnderlineSpan from 0 to length(), so the whole label is
        // underlined; the privacy policy line below is built the same way.
        SpannableString spannableString = new SpannableString(mUseTermsData.getValue());
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        tvUseTerms.setText(spannableString);
        SpannableString spannableString2 = new SpannableString(mPrivacyPolicyData.getValue());
        spannableString2.setSpan(new UnderlineSpan(), 0, spannableString2.length(), 0);
        tvPrivacyPolicy.setText(spannableString2);
    }
}
