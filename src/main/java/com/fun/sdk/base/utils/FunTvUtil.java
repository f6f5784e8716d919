/*
 * Adapts float bounds to TvUtil's int-based text fitting.
 */
package com.fun.sdk.base.utils;

import android.widget.TextView;

import com.lorlabex.tools.TvUtil;

public final class FunTvUtil {

    public static void autoFitText(TextView tv, String text, float maxWidth, float maxHeight) {
        // The casts truncate, so a maximum width of 300.9 becomes 300.
        TvUtil.autoFitText(tv, text, (int) maxWidth, (int) maxHeight);
    }
}
