/*
 * Builds a centred dialog that takes a birth date from the user and submits it to the server. The
 * constructor lays out a fixed panel in rlMain: text, a date field and a hidden row of two
 * buttons. Tapping the date field asks the controller for a day picker, whose callback runs
 * updateBirthday; that stores the date, shows the buttons and makes the panel taller. Confirm then
 * calls submitAuth, which sends the date through ApiManager, writes the returned values into the
 * shared config on success and closes the window. Cancel and the close icon close the dialog at
 * once, and cancel and confirm both report the click through BiUtil.
 */
package com.lorlabex.compliance.impl.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.common.view.KGLoadingView;
import com.lorlabex.compliance.KGPolicyCompliance;
import com.lorlabex.compliance.interfaces.OnSelectBirthday;
import com.lorlabex.compliance.net.ApiManager;
import com.lorlabex.compliance.util.BiUtil;
import com.lorlabex.compliance.util.ScaleUtil;
import com.lorlabex.compliance.util.StringUtil;
import com.lorlabex.compliance.view.StrokeTextView;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGResponse;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;

import org.json.JSONObject;

/**
 * 年龄授权界面
 */
public class KGAuthInfoView extends KGViewGroup implements View.OnClickListener {

    /**
     * These views are kept as fields because onClick finds the clicked view by comparing its
     * reference against them.
     */
    private final ImageView closeIv;
    private final TextView selectTv;
    private final RelativeLayout rlCancel;
    private final RelativeLayout rlConfirm;
    /**
     * rlMain is kept so updateBirthday can raise its height once the button row appears.
     */
    private final RelativeLayout rlMain;

    /**
     * Loading overlay inside rlMain, made visible only while submitAuth waits for a reply.
     */
    private final KGLoadingView kgLoadingView;

    /**
     * The year followed by a two-digit month and day, e.g. "19900703". It stays null until
     * updateBirthday runs, and confirm checks it before submitting.
     */
    private String birthday;
    /**
     * Button row; it is GONE from construction until a date has been picked.
     */
    private final LinearLayout llAction;

    public KGAuthInfoView(Activity activity) {
        super(activity);

        // Uses the same window group key as KGNumberPickerView.
        setWindowGroup(KGPolicyCompliance.class.getName());

        setBackgroundColor(Color.parseColor("#5A000000"));

        // Shared left and right inset in design units. Like every dimension here it goes through
        // realSize, so the layout scales with ScaleUtil.
        int hor = realSize(40f);

        rlMain = new RelativeLayout(activity);
        // The panel is 931x579 design units, centred on screen; updateBirthday later changes the
        // height to 659.
        RelativeLayout.LayoutParams rlMainLp = new RelativeLayout.LayoutParams(realSize(931 ), realSize(579));
        rlMainLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(rlMain, rlMainLp);
        // The background bitmap is sized to the initial scaled panel size, taken from rlMainLp at
        // this point.
        ImgLoader.load("android_asset://sdk-policy-compliance/sdk__pay_privacy_bg.png")
                .asDrawable()
                .size(rlMainLp.width, rlMainLp.height)
                .into(rlMain);

        int titleHeight = realSize(62f);
        TextView tvTitle = new StrokeTextView(activity, 2);
        // Ids from VTools.getId are required because later RelativeLayout rules such as BELOW
        // refer to views by id; without an id those rules cannot place the view.
        tvTitle.setId(VTools.getId());
        tvTitle.setGravity(Gravity.CENTER_VERTICAL);
        tvTitle.setTextColor(Color.rgb(212, 201, 183));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(44f));
        RelativeLayout.LayoutParams tvTitleLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, titleHeight);
        tvTitleLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tvTitleLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        tvTitleLp.leftMargin = hor;
        tvTitleLp.topMargin = realSize(8f);
        rlMain.addView(tvTitle, tvTitleLp);
        {
            tvTitle.setText(UIUtil.getString(activity, "kg_pay_privacy_rule_title"));
        }

        closeIv = new ImageView(activity);
        closeIv.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams closeIvLp = new RelativeLayout.LayoutParams(realSize(36f), realSize(36f));
        closeIvLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeIvLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeIvLp.rightMargin = hor;
        closeIvLp.topMargin = realSize(22f);
        rlMain.addView(closeIv, closeIvLp);
        closeIv.setOnClickListener(this);
        ImgLoader.load("android_asset://sdk-policy-compliance/sdk__pay_privacy_close.png")
                .into(closeIv);

        //---------------------------------------------------------------------------
        TextView tvDesc = new TextView(activity);
        tvDesc.setId(VTools.getId());
        tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(28f));
        RelativeLayout.LayoutParams tvDescLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each block below is stacked under the one before it by id: title, description, date
        // field, content title, subtitle row, then the rules.
        tvDescLp.addRule(RelativeLayout.BELOW, tvTitle.getId());
        tvDescLp.setMargins(hor, realSize(48), hor, 0);
        rlMain.addView(tvDesc, tvDescLp);
        {
            // The description string is parsed as HTML, so markup in the resource formats the
            // text.
            tvDesc.setText(Html.fromHtml(UIUtil.getString(activity, "kg_pay_privacy_describe")));
        }


        //---------------------------------------------------------------------------
        selectTv = new TextView(activity);
        selectTv.setId(VTools.getId());
        selectTv.setGravity(Gravity.CENTER);
        selectTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(40f));
        selectTv.setTextColor(Color.rgb(123, 121, 117));
        RelativeLayout.LayoutParams selectTvLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realSize(88f));
        selectTvLp.addRule(RelativeLayout.BELOW, tvDesc.getId());
        selectTvLp.leftMargin = hor;
        selectTvLp.rightMargin = hor;
        rlMain.addView(selectTv, selectTvLp);
        // The date field also acts as the button that opens the day picker.
        selectTv.setOnClickListener(this);
        ImgLoader.load("android_asset://sdk-policy-compliance/sdk__pay_privacy_select_bg.png")
                .asDrawable()
                .into(selectTv);
        {
            // The hint stays until updateBirthday replaces it with the picked date and a different
            // text colour.
            selectTv.setText(UIUtil.getString(activity, "kg_pay_privacy_content_hint"));
        }

        //---------------------------------------------------------------------------
        TextView tvContentTitle = new TextView(activity);
        tvContentTitle.setId(VTools.getId());
        tvContentTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        tvContentTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(24f));
        tvContentTitle.setTextColor(Color.rgb(217, 87, 87));
        RelativeLayout.LayoutParams tvContentTitleLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvContentTitleLp.addRule(RelativeLayout.BELOW, selectTv.getId());
        rlMain.addView(tvContentTitle, tvContentTitleLp);

        {
            tvContentTitle.setText(UIUtil.getString(activity, "kg_pay_privacy_content_title"));
        }


        //---------------------------------------------------------------------------
        ImageView ivSubtitleBg = new ImageView(activity);
        ivSubtitleBg.setId(VTools.getId());
        ivSubtitleBg.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams ivSubtitleBgLp = new RelativeLayout.LayoutParams(realSize(491), realSize(57));
        ivSubtitleBgLp.addRule(RelativeLayout.BELOW, tvContentTitle.getId());
        ivSubtitleBgLp.topMargin = realSize(33);
        ivSubtitleBgLp.leftMargin = hor;
        rlMain.addView(ivSubtitleBg, ivSubtitleBgLp);
        ImgLoader.load("android_asset://sdk-policy-compliance/sdk__pay_privacy_subtitle_bg.png")
                .asDrawable()
                .into(ivSubtitleBg);

        // A 19x19 mark over the left end of the subtitle background: it is inset 18 units beyond
        // hor and aligned to the background's bottom edge.
        ImageView ivSubtitleMark = new ImageView(activity);
        ivSubtitleMark.setId(VTools.getId());
        ivSubtitleMark.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams ivSubtitleMarkLp = new RelativeLayout.LayoutParams(realSize(19), realSize(19));
        ivSubtitleMarkLp.addRule(RelativeLayout.BELOW, tvContentTitle.getId());
        ivSubtitleMarkLp.addRule(RelativeLayout.ALIGN_BOTTOM, ivSubtitleBg.getId());
        ivSubtitleMarkLp.leftMargin = realSize(18) + hor;
        ivSubtitleMarkLp.topMargin = realSize(51);
        rlMain.addView(ivSubtitleMark, ivSubtitleMarkLp);
        ImgLoader.load("android_asset://sdk-policy-compliance/sdk__pay_privacy_subtitle_mark.png")
                .into(ivSubtitleMark);


        TextView tvSubtitle = new TextView(activity);
        tvSubtitle.setId(VTools.getId());
        tvSubtitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(28f));
        tvSubtitle.setTextColor(Color.rgb(215, 208, 189));
        // The subtitle text sits to the right of the mark, 5 units from it, over the 491x57
        // background.
        RelativeLayout.LayoutParams tvSubtitleLp = new RelativeLayout.LayoutParams(realSize(455), realSize(47));
        tvSubtitleLp.addRule(RelativeLayout.BELOW, tvContentTitle.getId());
        ivSubtitleMarkLp.addRule(RelativeLayout.ALIGN_BOTTOM, ivSubtitleBg.getId());
        tvSubtitleLp.addRule(RelativeLayout.RIGHT_OF, ivSubtitleMark.getId());
        tvSubtitleLp.leftMargin = realSize(5);
        tvSubtitleLp.topMargin = realSize(36);
        rlMain.addView(tvSubtitle, tvSubtitleLp);
        {
            tvSubtitle.setText(UIUtil.getString(activity, "kg_pay_privacy_subtitle"));
        }


        //---------------------------------------------------------------------------
        TextView tvRule1 = new TextView(activity);
        tvRule1.setId(VTools.getId());
        tvRule1.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tvRule1.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(26f));
        tvRule1.setTextColor(Color.parseColor("#a7a08d"));
        RelativeLayout.LayoutParams tvRule1Lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvRule1Lp.addRule(RelativeLayout.BELOW, ivSubtitleBg.getId());
        tvRule1Lp.topMargin = realSize(14);
        // The first rule line is indented 38 units beyond hor; the second line is placed on the
        // same row, 14 units to its right.
        tvRule1Lp.leftMargin = realSize(38) + hor;
        rlMain.addView(tvRule1, tvRule1Lp);
        {
            tvRule1.setText(UIUtil.getString(activity, "kg_pay_privacy_rule1"));
        }

        TextView tvRule2 = new TextView(activity);
        tvRule2.setId(VTools.getId());
        tvRule2.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tvRule2.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(26f));
        RelativeLayout.LayoutParams tvRule2Lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvRule2Lp.addRule(RelativeLayout.BELOW, ivSubtitleBg.getId());
        tvRule2Lp.addRule(RelativeLayout.RIGHT_OF, tvRule1.getId());
        tvRule2Lp.topMargin = realSize(14);
        tvRule2Lp.leftMargin = realSize(14);
        rlMain.addView(tvRule2, tvRule2Lp);
        {
            // This string goes through StringUtil.getHtml, whereas the description uses
            // Html.fromHtml.
            tvRule2.setText(StringUtil.getHtml(UIUtil.getString(activity, "kg_pay_privacy_rule2")));
        }

        //---------------------------------------------------------------------------
        llAction = new LinearLayout(activity);
        llAction.setId(VTools.getId());
        llAction.setOrientation(LinearLayout.HORIZONTAL);
        // Hidden so the panel first appears without buttons; updateBirthday sets it to VISIBLE.
        llAction.setVisibility(GONE);
        llAction.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams llActionLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realSize(120));
        llActionLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The row is pinned to the panel bottom and is 120 units tall, with small side and bottom
        // margins.
        llActionLp.setMargins(realSize(11), 0, realSize(9), realSize(13));
        rlMain.addView(llAction, llActionLp);
        {
            llAction.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_button_cover"));
        }


        // Bottom margin given to both button labels, so their text is centred in the button area
        // above its bottom 4 units.
        int elevation = realSize(4);
        rlCancel = new RelativeLayout(activity);
        rlCancel.setId(VTools.getId());
        LinearLayout.LayoutParams rlCancelLp = new LinearLayout.LayoutParams(
                realSize(368),
                realSize(72)
        );
        rlCancelLp.topMargin = realSize(7);
        {
            llAction.addView(rlCancel, rlCancelLp);
            rlCancel.setOnClickListener(this);
            ImgLoader.load("android_asset://sdk-policy-compliance/sdk__btn_brown.png").asDrawable().into(rlCancel);
        }

        TextView cancelTv = new StrokeTextView(activity, 2);
        cancelTv.setTextColor(Color.parseColor("#E4F2CC"));
        cancelTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(36f));
        cancelTv.setText(UIUtil.getString(activity, "kg_pay_privacy_cancel"));
        cancelTv.setGravity(Gravity.CENTER);
        {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.setMargins(0, 0, 0, elevation);
            rlCancel.addView(cancelTv, lp);
        }


        rlConfirm = new RelativeLayout(activity);
        rlConfirm.setId(VTools.getId());
        LinearLayout.LayoutParams rlConfirmLp = new LinearLayout.LayoutParams(
                realSize(368),
                realSize(72)
        );
        // setMarginStart exists only from API 17. Older devices fall back to a plain left margin;
        // either way there is a 20-unit gap between the buttons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            rlConfirmLp.setMarginStart(realSize(20));
        } else {
            rlConfirmLp.leftMargin = realSize(20);
        }
        rlConfirmLp.topMargin = realSize(7);
        {
            llAction.addView(rlConfirm, rlConfirmLp);
            rlConfirm.setOnClickListener(this);
            ImgLoader.load("android_asset://sdk-policy-compliance/sdk__btn_green.png").asDrawable().into(rlConfirm);
        }

        TextView okTv = new StrokeTextView(activity, 2);
        okTv.setTextColor(Color.parseColor("#E4F2CC"));
        okTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(36f));
        okTv.setText(UIUtil.getString(activity, "kg_pay_privacy_ok"));
        okTv.setGravity(Gravity.CENTER);
        {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.setMargins(0, 0, 0, elevation);
            rlConfirm.addView(okTv, lp);
        }

        // Added last so it draws above the other panel children and covers the whole panel while
        // visible.
        kgLoadingView = KGLoadingView.create(0.0F);
        kgLoadingView.setIsAddToWindowManager(false);
        rlMain.addView(kgLoadingView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        kgLoadingView.setVisibility(GONE);

    }

    @Override
    protected void onAttached() {
        super.onAttached();
        // Reports the display through BiUtil each time the view is attached, after the base class
        // has handled the attach.
        BiUtil.get().showPaymentAge();
    }

    @Override
    public void onClick(View v) {
        // Routes clicks by comparing the view reference with the stored fields.
        if (v == closeIv) {
            closeCurrentWindow();
        } else if (v == selectTv) {
            // The picked date comes back later through this callback into updateBirthday, which is
            // the only place in this class that sets birthday.
            KGPolicyCompliance.getInstance().mController.showDayPicker(new OnSelectBirthday() {
                @Override
                public void onSelected(int[] dates) {
                    KGAuthInfoView.this.updateBirthday(dates);
                }
            });
        } else if (v == rlCancel) {
            // The click is reported with the current birthday, which may still be null.
            BiUtil.get().paymentAgeClick(birthday, "cancel");
            closeCurrentWindow();
        } else if (v == rlConfirm) {
            BiUtil.get().paymentAgeClick(birthday, "confirm");
            // The confirm click is reported before this check, so an empty date still produces a
            // report but no request.
            if (TextUtils.isEmpty(birthday)) {
                return;
            }
            submitAuth();
        }
    }

    private void submitAuth() {
        // The overlay stays up until one of the two callbacks hides it.
        kgLoadingView.setVisibility(VISIBLE);
        ApiManager.submitAuthInfo(birthday, new Callback() {
            @Override
            public void onResponse(KGResponse resp) {
                kgLoadingView.setVisibility(GONE);
                JSONObject respJo = resp.toJSONObject();
                // Any non-zero code shows the server's msg under a note title. A missing code
                // reads as 0 through optInt and is handled as success.
                if (respJo.optInt("code") != 0) {
                    KGPolicyCompliance.getInstance().mController.showTipView(
                            UIUtil.getString(getContext(), "kg_pay_privacy_note")
                            , respJo.optString("msg")
                    );
                } else {
                    // On success ret supplies the user's values. next_month_day falls back to 30
                    // when absent, and isAuth is set only after the other three fields.
                    JSONObject jo = respJo.optJSONObject("ret");
                    KGPolicyCompliance.getInstance().getConfig().userInfo.ageLevel = jo.optInt("age_level");
                    KGPolicyCompliance.getInstance().getConfig().userInfo.monthPayLimit = jo.optInt("month_pay_limit");
                    KGPolicyCompliance.getInstance().getConfig().userInfo.leftDays = jo.optInt("next_month_day", 30);
                    KGPolicyCompliance.getInstance().getConfig().userInfo.isAuth = true;
                }
                // Both success and a server-reported failure close the dialog; only onError leaves
                // it open.
                closeCurrentWindow();
            }

            @Override
            public void onError(KGResponse resp) {
                // On a transport failure a fixed notice string is shown instead of a server
                // message, and the dialog and the chosen date stay as they are.
                kgLoadingView.setVisibility(GONE);
                KGPolicyCompliance.getInstance().mController.showTipView(
                        UIUtil.getString(getContext(), "kg_pay_privacy_note")
                        , UIUtil.getString(getContext(), "kg_pay_privacy_notice")
                );
            }
        });
    }

    /**
     * Expects the year, month and day at indices 0 to 2. For {1990, 7, 3}, birthday becomes
     * "19900703" and the field shows "1990/07/03".
     */
    private void updateBirthday(int[] date) {
        String m = formatDate(date[1]);
        String d = formatDate(date[2]);
        this.birthday = date[0] + m + d;
        String hint = String.format("%d/%s/%s", date[0], m, d);

        selectTv.setTextColor(Color.parseColor("#F0BF3B"));
        selectTv.setText(hint);

        // Reveals the buttons and raises the panel from 579 to 659 design units. Calling
        // setLayoutParams is needed for the new height to be laid out.
        llAction.setVisibility(VISIBLE);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlMain.getLayoutParams();
        lp.height = realSize(659);

        rlMain.setLayoutParams(lp);

    }

    /**
     * Pads to two digits: 7 gives "07", 12 gives "12".
     */
    private String formatDate(int v) {
        if (v < 10) {
            return "0" + v;
        } else {
            return v + "";
        }
    }

    /**
     * Converts a design-unit size to pixels through the ScaleUtil singleton; realSizeF keeps the
     * fractional result for text sizes.
     */
    private int realSize(float v) {
        return ScaleUtil.INSTANCE().realSize(v);
    }

    private float realSizeF(float v) {
        return ScaleUtil.INSTANCE().realSizeF(v);
    }

}
