/*
 * Closes SDK windows by group from any thread.
 */
package com.fun.sdk.base.utils;

import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.ThreadUtil;

public final class FunViewManager {

    /**
     * Closes, on the UI thread, every window of the group.
     */
    public static void closeAllView(String group) {
        // The close is posted, so windows can still be attached right after this call returns.
        ThreadUtil.runOnUI(() -> KGWindowManager.closeWindowsByGroup(group));
    }
}
