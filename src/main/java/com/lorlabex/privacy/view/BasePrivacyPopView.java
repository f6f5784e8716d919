/*
 * Builds the privacy pop-ups on top of KGHintView. The constructor sets the window group, lets the
 * subclass make its views, then wires the close button and makes the two buttons in rl_btns. Each
 * button click reads its listener field at click time. show() calls layoutViews(), which sizes and
 * fills the texts by the scale and gives privacyRv a new LinkAdapter with one underlined row per
 * non-empty link. Clicking a row calls mClickLinkListener, which by default opens the link's url
 * in a new web view window.
 */
package com.lorlabex.privacy.view;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.impl.view.KGPrivacyWebView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.VTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the privacy pop-ups, in the KGPrivacy window group. A subclass makes its views in
 * initView() (and its close button in createCloseButton()); where it gives rl_btns, privacyRv and
 * tv_time, this base puts the two buttons, a row for each link and the time line into them. A link
 * left without a listener opens KGPrivacyWebView on its url.
 */
public abstract class BasePrivacyPopView extends KGHintView {

    public interface OnLinkClickListener {
        /**
         * Receives the pop-up and the clicked link.
         */
        void onClick(KGHintView view, LinkData link);
    }

    /**
     * A link: the text shown and the url it leads to.
     */
    public static class LinkData {
        private final String value;
        private final String url;

        public LinkData(String value, String url) {
            this.value = value;
            this.url = url;
        }

        public String getValue() {
            return value;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * The web view is added through KGWindowManager, so it lies above the pop-up; it does not
     * close the pop-up.
     */
    private static final OnLinkClickListener OPEN_URL =
            (view, link) -> KGTools.showKGView(new KGPrivacyWebView(KGTools.getActivity(), link.getUrl()));

    /**
     * Both links start with an empty text, which layoutViews() drops, so no link rows show until
     * setLinks() is called.
     */
    protected LinkData mUseTermsData = new LinkData("", "");
    protected LinkData mPrivacyPolicyData = new LinkData("", "");
    protected OnLinkClickListener mClickLinkListener = OPEN_URL;
    protected String mTimeText = "";
    /**
     * 0 gives the first button the orange background, any other type the common one.
     */
    protected int windowType;

    protected RelativeLayout rl_btns;
    protected RecyclerView privacyRv;
    protected TextView tv_time;
    protected RelativeLayout.LayoutParams scrollLp;

    public BasePrivacyPopView() {
        // The group is set before initView(), so a single KGWindowManager.closeWindowsByGroup call
        // with the KGPrivacy name closes the pop-up.
        setWindowGroup(KGPrivacy.class.getName());
        initView();
        createCloseButton();
        if (iv_close != null) {
            // The lambda reads mCloseBtnListener when clicked, so a listener set after
            // construction still applies.
            iv_close.setOnClickListener(v -> mCloseBtnListener.onClick(self(), v));
        }
        // The buttons are made only when initView() gave rl_btns. Otherwise the subclass must set
        // tv_first_btn and tv_second_btn itself, because layoutViews() uses both.
        if (rl_btns != null) {
            tv_first_btn = createButton(RelativeLayout.ALIGN_PARENT_LEFT);
            tv_first_btn.setOnClickListener(v -> mFirstBtnListener.onClick(self(), v));
            tv_second_btn = createButton(RelativeLayout.ALIGN_PARENT_RIGHT);
            tv_second_btn.setOnClickListener(v -> mSecondBtnListener.onClick(self(), v));
        }
    }

    /**
     * The close button of a subclass that does not make it in initView().
     */
    protected void createCloseButton() {
    }

    protected int getTitleHeight() {
        // 50 design units, for example 75 px at a scale of 1.5.
        return realSize(50f);
    }

    /**
     * side is ALIGN_PARENT_LEFT or ALIGN_PARENT_RIGHT. At a scale of 0.5 the button is 110 px wide
     * with 30 px margins and 12 px text, and it takes the full height of rl_btns.
     */
    private TextView createButton(int side) {
        TextView button = new TextView(getContext());
        button.setSingleLine();
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.rgb(235, 229, 217));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(24f));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(realSize(220f), ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(side);
        lp.leftMargin = realSize(60f);
        lp.rightMargin = realSize(60f);
        rl_btns.addView(button, lp);
        return button;
    }

    public BasePrivacyPopView setLinks(LinkData useTerms, LinkData privacyPolicy) {
        // Neither link may be null, because layoutViews() calls getValue() on both.
        mUseTermsData = useTerms;
        mPrivacyPolicyData = privacyPolicy;
        return this;
    }

    public BasePrivacyPopView setClickLinkListener(OnLinkClickListener listener) {
        // null restores opening the url in a web view.
        mClickLinkListener = listener != null ? listener : OPEN_URL;
        return this;
    }

    public BasePrivacyPopView setTime(String time) {
        mTimeText = time;
        return this;
    }

    public BasePrivacyPopView setWindowType(int windowType) {
        this.windowType = windowType;
        return this;
    }

    @Override
    protected void layoutViews() {
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(28f));
        tv_title.setText(mTitleText);
        tv_message.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(20f));
        tv_message.setText(mContent);
        tv_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(18f));
        tv_time.setText(mTimeText);
        tv_first_btn.setText(mFirstBtnText);
        tv_second_btn.setText(mSecondBtnText);
        setFirstBtnBackground(null);
        setSecondBtnBackground(null);
        // The order is terms, then policy, and links with an empty text are left out, so setting
        // only the policy gives one row.
        List<LinkData> links = new ArrayList<>();
        for (LinkData link : new LinkData[]{mUseTermsData, mPrivacyPolicyData}) {
            if (!link.getValue().isEmpty()) {
                links.add(link);
            }
        }
        // A new adapter replaces any rows from an earlier show().
        privacyRv.setAdapter(new LinkAdapter(links));
    }

    /**
     * One single-line, underlined TextView row per link, sized by the pop-up's scale.
     */
    private class LinkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<LinkData> links;

        LinkAdapter(List<LinkData> links) {
            this.links = links;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            row.setId(VTools.getId());
            row.setSingleLine();
            row.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(22f));
            row.setTextColor(Color.rgb(239, 173, 108));
            row.setPadding(0, realSize(6f), 0, realSize(6f));
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LinkData link = links.get(position);
            SpannableString text = new SpannableString(link.getValue());
            text.setSpan(new UnderlineSpan(), 0, text.length(), 0);
            ((TextView) holder.itemView).setText(text);
            // The listener field is read on click, so setClickLinkListener() after show() still
            // applies.
            holder.itemView.setOnClickListener(v -> mClickLinkListener.onClick(self(), link));
        }

        @Override
        public int getItemCount() {
            return links.size();
        }
    }
}
