/*
 * Gives the SDK modules the host's activity and a way to show views as windows and to get rid of
 * web views.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.view.ViewGroup;

import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;
import com.unity3d.player.UnityPlayer;

/**
 * Entry points the SDK modules share: the host's activity and showing a view as a window.
 */
public final class KGTools {

    /**
     * The activity that the host (Unity) has set; read on each call.
     */
    public static Activity getActivity() {
        // null until the host sets UnityPlayer.currentActivity.
        return UnityPlayer.currentActivity;
    }

    public static void showKGView(KGViewGroup view) {
        // The view must have been built on an Activity, because KGWindowManager finds the content
        // view through the view's context.
        KGWindowManager.addWindow(view);
    }

    /**
     * Removes the web view from its parent and destroys it; returns null for the caller's field.
     */
    public static KGWebView destroyWebView(ViewGroup parent, KGWebView webView) {
        if (webView != null) {
            parent.removeView(webView);
            webView.destroy();
        }
        return null;
    }
}
