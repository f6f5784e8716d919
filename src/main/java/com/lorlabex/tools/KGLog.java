/*
 * Logging front end; each level passes its parts or its formatted pattern to log().
 */
package com.lorlabex.tools;

import android.util.Log;

/**
 * The parts of a message are joined; a Throwable part goes to Log as the throwable.
 */
public final class KGLog {

    public static void d(String tag, Object... parts) {
        log(Log.DEBUG, tag, parts);
    }

    public static void i(String tag, Object... parts) {
        log(Log.INFO, tag, parts);
    }

    public static void w(String tag, Object... parts) {
        log(Log.WARN, tag, parts);
    }

    public static void e(String tag, Object... parts) {
        log(Log.ERROR, tag, parts);
    }

    public static void i_F(String tag, String pattern, Object... args) {
        // The pattern goes through StrUtil.formatStr, so {0} is the first argument.
        log(Log.INFO, tag, StrUtil.formatStr(pattern, args));
    }

    public static void e_F(String tag, String pattern, Object... args) {
        log(Log.ERROR, tag, StrUtil.formatStr(pattern, args));
    }

    private static void log(int priority, String tag, Object... parts) {
        StringBuilder sb = new StringBuilder();
        Throwable t = null;
        // Non-throwable parts are joined with no separator. If several Throwables are passed, only
        // the last one's stack trace is logged.
        for (Object part : parts) {
            if (part instanceof Throwable) {
                t = (Throwable) part;
            } else {
                sb.append(part);
            }
        }
        // The stack trace follows the text on a new line, so w(tag, "put==> ", "k", e) logs
        // "put==> k" followed by e's trace.
        String msg = t == null ? sb.toString() : sb + "\n" + Log.getStackTraceString(t);
        Log.println(priority, tag, msg);
    }
}
