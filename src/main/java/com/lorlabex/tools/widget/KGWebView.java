/*
 * Setting any WebViewClient keeps page navigation in this view; the default one adds no other
 * handling.
 */
package com.lorlabex.tools.widget;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView whose links open in itself, not in a browser.
 */
public class KGWebView extends WebView {

    public KGWebView(Activity activity) {
        super(activity);
        setWebViewClient(new WebViewClient());
    }
}
