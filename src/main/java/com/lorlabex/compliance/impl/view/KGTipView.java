/*
 * Shows a modal tip window that dims the screen behind a fixed-size centred panel. The panel holds
 * a background image, a close icon, a title, a centred message and a green confirm button. Every
 * size is a design-unit value passed through ScaleUtil, so the layout scales with the scale factor
 * set there. Both the close icon and the confirm button dismiss the window and report an analytics
 * event through BiUtil. The constructor stores the title and message before building the views,
 * because initView reads them.
 */
package com.lorlabex.compliance.impl.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.compliance.KGPolicyCompliance;
import com.lorlabex.compliance.util.BiUtil;
import com.lorlabex.compliance.util.ScaleUtil;
import com.lorlabex.compliance.view.StrokeTextView;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;

public class KGTipView extends KGViewGroup implements View.OnClickListener {
    private ImageView ivClose;
    private RelativeLayout rlConfirm;
    private CharSequence mMessage = "";
    private String mTitle = "";

    /**
     * The window is grouped under the compliance entry class name and given a translucent dark
     * backdrop over the whole area. Title and message must be assigned before initView runs, or
     * the text views would receive the empty defaults.
     */
    public KGTipView(Activity activity, String title, CharSequence message) {
        super(activity);
        setWindowGroup(KGPolicyCompliance.class.getName());
        setBackgroundColor(Color.parseColor("#7F040404"));
        mMessage = message;
        mTitle = title;
        initView();
    }

    private void initView() {
        Context context = getContext();
        // A shared horizontal inset of 32 design units is used by the close icon, the title and
        // both sides of the message; at scale 1.5 it becomes 48 px.
        int ml = realSize(32);

        RelativeLayout rlContent = new RelativeLayout(context);
        // The panel is 688 by 440 design units and centred. It gets a generated id like the other
        // children that take part in relative rules.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(realSize(688), realSize(440));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlContent.setId(VTools.getId());
        rlContent.setBackgroundColor(Color.BLACK);
        addView(rlContent, params);

        // The background image is decoded at the panel's scaled pixel size from the layout params,
        // so it matches the panel exactly.
        ImgLoader.load("android_asset://sdk-policy-compliance/sdk__pay_privacy_tip_bg.png").asDrawable().size(params.width, params.height).into(rlContent);

        ivClose = new ImageView(context);
        ivClose.setId(VTools.getId());
        ivClose.setOnClickListener(this);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(realSize(36), realSize(36));
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params1.topMargin = realSize(25);
        // On API 17 and above, start/end rules and margins keep the icon at the trailing edge in
        // right-to-left layouts. Older versions only support right alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            params1.addRule(RelativeLayout.ALIGN_PARENT_END);
            params1.setMarginEnd(ml);
        } else {
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params1.rightMargin = ml;
        }
        rlContent.addView(ivClose, params1);
        ImgLoader.load("android_asset://sdk-policy-compliance/sdk__pay_privacy_close.png").into(ivClose);

        StrokeTextView tvTitle = new StrokeTextView(context, 2);
        tvTitle.setId(VTools.getId());
        // The title is 64 design units tall and vertically centred, so a single line sits level
        // with the close icon row.
        params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, realSize(64));
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params1.topMargin = realSize(10);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            params1.addRule(RelativeLayout.ALIGN_PARENT_START);
            params1.setMarginStart(ml);
        } else {
            params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params1.leftMargin = ml;
        }
        tvTitle.setGravity(Gravity.CENTER_VERTICAL);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(44));
        tvTitle.setTextColor(Color.parseColor("#D2C7B5"));
        tvTitle.setText(mTitle);
        rlContent.addView(tvTitle, params1);

        // A plain full-width strip, 120 units high, is anchored to the panel bottom behind the
        // button. Its drawable is looked up by resource name at runtime.
        View view = new View(context);
        params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realSize(120));
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params1.setMargins(realSize(9), 0, realSize(7), realSize(15));
        rlContent.addView(view, params1);
        view.setBackgroundResource(UIUtil.getDrawableId(context, "kg_button_cover"));

        // The button's id is required because the message view is laid out above it.
        rlConfirm = new RelativeLayout(context);
        rlConfirm.setId(VTools.getId());
        params1 = new RelativeLayout.LayoutParams(realSize(368), realSize(72));
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params1.bottomMargin = realSize(34);
        rlContent.addView(rlConfirm, params1);
        ImgLoader.load("android_asset://sdk-policy-compliance/sdk__btn_green.png").asDrawable().into(rlConfirm);
        rlConfirm.setOnClickListener(this);

        TextView tvValue = new StrokeTextView(context, 2);
        tvValue.setTextColor(Color.parseColor("#E4F2CC"));
        tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(36));
        tvValue.setText(UIUtil.getString(context, "kg_pay_privacy_close"));
        tvValue.setGravity(Gravity.CENTER);
        // The label fills the button with a 4-unit bottom margin, which lifts the centred text
        // slightly.
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params2.setMargins(0, 0, 0, realSize(4));
        rlConfirm.addView(tvValue, params2);

        TextView tvContent = new TextView(context);
        tvContent.setId(VTools.getId());
        params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The message stretches between the title and the confirm button, so its height is
        // whatever those two leave free inside the 440-unit panel.
        params1.addRule(RelativeLayout.BELOW, tvTitle.getId());
        params1.addRule(RelativeLayout.ABOVE, rlConfirm.getId());
        params1.setMargins(ml, 0, ml, 0);
        tvContent.setGravity(Gravity.CENTER);
        tvContent.setTextColor(Color.parseColor("#B9B29F"));
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(26));
        rlContent.addView(tvContent, params1);
        tvContent.setText(mMessage);
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view identity. Close dismisses the window and then reports
        // closePaymentLimit. Confirm reports showPaymentLimit first and then dismisses.
        if (v == ivClose) {
            closeCurrentWindow();
            BiUtil.get().closePaymentLimit();
        } else if (v == rlConfirm) {
            BiUtil.get().showPaymentLimit();
            closeCurrentWindow();
        }
    }

    /**
     * The cast truncates, so 36 units at scale 0.9 gives 32.4, which becomes 32 px; realSizeF
     * keeps the fraction for text sizes.
     */
    private int realSize(float value) {
        return ScaleUtil.INSTANCE().realSize(value);
    }

    private float realSizeF(float value) {
        return ScaleUtil.INSTANCE().realSizeF(value);
    }
}
