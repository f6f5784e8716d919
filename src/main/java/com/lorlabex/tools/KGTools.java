package com.lorlabex.tools;

import android.app.Activity;

import com.lorlabex.tools.widget.KGViewGroup;
import com.unity3d.player.UnityPlayer;

/**
 * Entry points the SDK modules share: the host's activity and showing a view as a window.
 */
public final class KGTools {

    /**
     * The activity that the host (Unity) has set; read on each call.
     */
    public static Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    public static void showKGView(KGViewGroup view) {
        KGWindowManager.addWindow(view);
    }
}
