/*
 * Hands work to the main thread through one Handler bound to the main Looper, created once when
 * the class loads.
 */
package com.lorlabex.tools;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Always posts, so the task runs later on the main thread even when called from it.
     */
    public static void runOnUI(Runnable task) {
        MAIN.post(task);
    }
}
