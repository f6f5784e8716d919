/*
 * Looks up resources by name in the running package and fits design sizes to the current display.
 */
package com.lorlabex.tools;

import android.content.Context;
import android.util.DisplayMetrics;

public final class UIUtil {

    /**
     * The string resource of that name in the context's package.
     */
    public static String getString(Context context, String name) {
        // An unknown name gives id 0, which getString cannot resolve.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    /**
     * The id of the drawable of that name in the context's package, 0 when there is none.
     */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * The scale that fits a {width, height} design into the current activity's display.
     */
    public static float calculateScale(int[] designSize) {
        DisplayMetrics dm = KGTools.getActivity().getResources().getDisplayMetrics();
        // The smaller ratio wins so both sides fit: a 1920x1080 display with {1280, 720} gives
        // min(1.5, 1.5) = 1.5, and 2400x1080 gives min(1.875, 1.5) = 1.5.
        return Math.min((float) dm.widthPixels / designSize[0], (float) dm.heightPixels / designSize[1]);
    }
}
