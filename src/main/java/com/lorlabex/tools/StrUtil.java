/*
 * Replaces numbered placeholders with arguments, one placeholder number at a time.
 */
package com.lorlabex.tools;

public final class StrUtil {

    /**
     * Replaces {0}, {1} ... with the arguments in order, e.g. ("{0} days", 3) gives "3 days".
     */
    public static String formatStr(String pattern, Object... args) {
        if (pattern == null) {
            return null;
        }
        String result = pattern;
        for (int i = 0; i < args.length; i++) {
            // Every occurrence is replaced, one index after another, so an argument that holds a
            // later placeholder is replaced too: formatStr("{0}-{1}", "{1}", "x") gives "x-x". A
            // null argument becomes "null".
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }
}
