/*
 * Shows a web page in a full-screen KGViewGroup, with a close icon in the top-right corner that
 * closes the current window. The constructor builds the views and starts loading at once. It adds
 * a timestamp query parameter, so each open requests a distinct URL. onDetached hands the web view
 * to KGTools for destruction.
 */
package com.lorlabex.privacy.impl.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.util.ScaleUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;

public class KGPrivacyWebView extends KGViewGroup {

    private KGWebView mWebView;

    public KGPrivacyWebView(Activity activity, String url) {
        super(activity);
        setWindowGroup(KGPrivacy.class.getName());
        /*-----------------------------刘海屏适配-----------------------------*/
        int notchWidth = ScaleUtil.getMaxNotchWidth();
        //刘海屏横向影响的padding
        int ipRight = !isLandscape ? 0 : notchWidth;
        //刘海屏纵向影响的padding
        int ipUp = isLandscape ? 0 : notchWidth;
        /*-----------------------------刘海屏适配-----------------------------*/
        mWebView = new KGWebView(activity);
        RelativeLayout.LayoutParams webview_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The web view is added first and fills the group, so the close icon added next draws on
        // top of it.
        addView(mWebView, webview_lp);
        ImageView close = new ImageView(activity);
        close.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams close_lp = new RelativeLayout.LayoutParams(realSize(30f), realSize(30f));
        close_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        close_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Each margin is 30 units plus the notch offset for the current orientation. In portrait,
        // for example, the top margin is 30 units + notchWidth and the right margin stays 30
        // units.
        close_lp.setMargins(0, realSize(30f) + ipUp, realSize(30f) + ipRight, 0);
        addView(close, close_lp);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });
        ImgLoader.load("android_asset://sdk-privacy-policy/sdk__close_web.png")
                .asDrawable()
                .into(close);

        // A URL that already has a "?" gets "&ts=<millis>" and any other gets "?ts=<millis>", so
        // the parameter joins an existing query instead of starting a second one.
        String webUrl = url;
        if (webUrl.contains("?")) {
            webUrl += "&ts=" + System.currentTimeMillis();
        } else {
            webUrl += "?ts=" + System.currentTimeMillis();
        }
        mWebView.loadUrl(webUrl);
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // The field is replaced by whatever destroyWebView returns.
        mWebView = KGTools.destroyWebView(this, mWebView);
    }

    /**
     * Converts design units through the shared ScaleUtil instance; every size in the constructor
     * goes through it.
     */
    private int realSize(float size) {
        return ScaleUtil.INSTANCE().realSize(size);
    }

    private float realSizeF(float size) {
        return ScaleUtil.INSTANCE().realSizeF(size);
    }
}
