/*
 * Looks up resources on the activity that FunSdk gives and hands out new view ids.
 */
package com.fun.sdk.base.utils;

import com.fun.sdk.base.FunSdk;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;

public final class FunResUtil {

    public static String getString(String name) {
        // The string is found by its resource name, not by its id.
        return UIUtil.getString(FunSdk.getActivity(), name);
    }

    public static int generateViewId() {
        return VTools.getId();
    }
}
