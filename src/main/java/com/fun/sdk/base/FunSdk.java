/*
 * Holds an activity that the SDK modules can set in place of the host's; getActivity() falls back
 * to the host's current activity whenever none is set.
 */
package com.fun.sdk.base;

import android.app.Activity;

import com.lorlabex.tools.KGTools;

/**
 * The activity the SDK modules work on.
 */
public final class FunSdk {

    private static Activity sActivity;

    public static void setActivity(Activity activity) {
        // Passing null goes back to using the host's activity.
        sActivity = activity;
    }

    /**
     * The activity set last, else the host's current one.
     */
    public static Activity getActivity() {
        return sActivity != null ? sActivity : KGTools.getActivity();
    }
}
