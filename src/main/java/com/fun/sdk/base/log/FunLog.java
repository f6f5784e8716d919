/*
 * Logs debug messages under the "sdk-log-fun" tag, with numbered placeholders that start at one.
 */
package com.fun.sdk.base.log;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.StrUtil;

public final class FunLog {

    public static final String TAG = "sdk-log-fun";

    /**
     * {1} is the first argument, {2} the second, and so on.
     */
    public static void d(String pattern, Object... args) {
        // shifted[0] is the literal "{0}", so a {0} in the pattern is replaced by itself. The
        // arguments move one place up, so d("{1} of {2}", 3, 5) logs "3 of 5".
        Object[] shifted = new Object[args.length + 1];
        shifted[0] = "{0}";
        System.arraycopy(args, 0, shifted, 1, args.length);
        KGLog.d(TAG, StrUtil.formatStr(pattern, shifted));
    }
}
