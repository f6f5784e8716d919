/*
 * Shows a birthday picker anchored to the bottom of the screen: a calendar strip with a bar above
 * it that holds cancel, a title and confirm. The constructor stores the OnSelectBirthday callback
 * and then builds the views once through initView. On confirm, the callback receives the array
 * from calendarView.getValue before the window closes; cancel closes the window without calling
 * it. It uses the same window group key as KGAuthInfoView.
 */
package com.lorlabex.compliance.impl.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.compliance.KGPolicyCompliance;
import com.lorlabex.compliance.interfaces.OnSelectBirthday;
import com.lorlabex.compliance.util.ScaleUtil;
import com.lorlabex.compliance.view.KGCalendarView;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.transform.TransformTo9Patch;
import com.lorlabex.tools.widget.KGViewGroup;

public class KGNumberPickerView extends KGViewGroup implements View.OnClickListener {

    private TextView tvCancel;
    private KGCalendarView calendarView;
    /**
     * Must not be null, because onClick calls it without a check.
     */
    private OnSelectBirthday selectBirthday;
    private TextView tvConfirm;

    public KGNumberPickerView(Activity activity, OnSelectBirthday selectBirthday) {
        super(activity);

        setWindowGroup(KGPolicyCompliance.class.getName());

        this.selectBirthday = selectBirthday;

        initView();
    }

    private void initView() {
        Context context = getContext();

        RelativeLayout rlContainer = new RelativeLayout(context);
        // Container height of 304 units, which is 252 for the calendar plus 52 for the bar stacked
        // above it.
        RelativeLayout.LayoutParams rlContainerLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realSize(294 + 10));
        rlContainerLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(rlContainer, rlContainerLp);

        calendarView = new KGCalendarView(context);
        calendarView.setId(VTools.getId());
        RelativeLayout.LayoutParams calendarViewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realSize(252));
        calendarViewLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlContainer.addView(calendarView, calendarViewLp);
        {
            ImgLoader.load("android_asset://sdk-policy-compliance/sdk__calendar_bg.png").asDrawable().into(calendarView);
        }

        LinearLayout llAction = new LinearLayout(context);
        llAction.setId(VTools.getId());
        llAction.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams llActionLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realSize(52));
        // The bar is placed above the calendar by id, which is why the calendar is given a VTools
        // id.
        llActionLp.addRule(RelativeLayout.ABOVE, calendarView.getId());
        rlContainer.addView(llAction, llActionLp);
        {
            // stretch only the centre pixel of the background
            ImgLoader.load("android_asset://sdk-policy-compliance/sdk__pay_privacy_pick_bg.png")
                    .asDrawable()
                    .transformDrawable(new TransformTo9Patch(ScaleUtil.INSTANCE().currentScale()) {
                        @Override
                        public int[] getDivX(int i) {
                            // For a 101-pixel-wide image this returns {50, 51}, marking a
                            // one-pixel stretchable band; getDivY does the same vertically.
                            return new int[]{i / 2, i / 2 + 1};
                        }

                        @Override
                        public int[] getDivY(int i) {
                            return new int[]{i / 2, i / 2 + 1};
                        }
                    })
                    .into(llAction);
        }

        tvCancel = new TextView(context);
        tvCancel.setId(VTools.getId());
        RelativeLayout.LayoutParams tvCancelLp = new RelativeLayout.LayoutParams(realSize(200), realSize(52));
        tvCancel.setGravity(Gravity.CENTER);
        tvCancel.setTextColor(Color.parseColor("#B9B29F"));
        tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(26f));
        llAction.addView(tvCancel, tvCancelLp);
        tvCancel.setOnClickListener(this);
        {
            tvCancel.setText(UIUtil.getString(context, "kg_pay_privacy_cancel"));
        }
        //-------------------------------------------------------------------
        ImageView divider_1 = new ImageView(context);
        LinearLayout.LayoutParams divider_1Lp = new LinearLayout.LayoutParams(realSize(2), realSize(44));
        divider_1Lp.gravity = Gravity.CENTER_VERTICAL;
        llAction.addView(divider_1, divider_1Lp);
        {
            ImgLoader.load("android_asset://sdk-policy-compliance/sdk__pay_privacy_divider.png")
                    .size(realSize(2), realSize(44))
                    .into(divider_1);
        }
        //--------------------------------------------------------------------
        TextView tvTitle = new TextView(context);
        // Zero width with weight 1 lets the title take the width left over between the two
        // 200-unit buttons and the 2-unit dividers.
        LinearLayout.LayoutParams tvTitleLp = new LinearLayout.LayoutParams(0, realSize(52));
        tvTitleLp.weight = 1.0f;
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextColor(Color.parseColor("#B9B29F"));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(26f));
        llAction.addView(tvTitle, tvTitleLp);
        {
            tvTitle.setText(UIUtil.getString(context, "kg_pay_privacy_birthday_title"));
        }
        //-------------------------------------------------------------------
        ImageView divider_2 = new ImageView(context);
        // The second divider reuses the first divider's params, so both have the same 2x44 size
        // and vertical centring.
        llAction.addView(divider_2, divider_1Lp);
        {
            ImgLoader.load("android_asset://sdk-policy-compliance/sdk__pay_privacy_divider.png")
                    .size(realSize(2), realSize(44))
                    .into(divider_2);
        }

        //--------------------------------------------------------------------
        tvConfirm = new TextView(context);
        tvConfirm.setId(VTools.getId());
        RelativeLayout.LayoutParams tvConfirmLp = new RelativeLayout.LayoutParams(realSize(200), realSize(52));
        tvConfirm.setGravity(Gravity.CENTER);
        tvConfirm.setTextColor(Color.parseColor("#D9B657"));
        tvConfirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(26f));
        llAction.addView(tvConfirm, tvConfirmLp);
        tvConfirm.setOnClickListener(this);
        {
            tvConfirm.setText(UIUtil.getString(context, "kg_pay_privacy_ok"));
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel closes the window without calling the callback, so no date is delivered.
        if (v == tvCancel) {
            closeCurrentWindow();
        } else if (v == tvConfirm) {
            if (calendarView != null) {
                // The value is passed to the callback before the window closes.
                int[] calendar = calendarView.getValue();
                selectBirthday.onSelected(calendar);
                closeCurrentWindow();
            }
        }
    }

    /**
     * Design-unit to pixel conversion, the same as the helpers in KGAuthInfoView.
     */
    private int realSize(float v) {
        return ScaleUtil.INSTANCE().realSize(v);
    }

    private float realSizeF(float v) {
        return ScaleUtil.INSTANCE().realSizeF(v);
    }
}
