/*
 * Computes, once per process, the scale for the privacy views, and measures the display cutout.
 */
package com.lorlabex.privacy.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;

/**
 * Scale of the privacy views: a 1136x640 design in landscape, 640x1136 in portrait, computed once.
 */
public class ScaleUtil implements ICalRealScale {

    private static ScaleUtil instance;
    private float scale;

    /**
     * The first call computes the scale from the orientation at that moment; later calls return
     * the same instance and scale. Its calculation needs the host's activity.
     */
    public static ScaleUtil INSTANCE() {
        if (instance == null) {
            instance = new ScaleUtil();
            instance.calculateScale();
        }
        return instance;
    }

    /**
     * The widest inset of the window's display cutout, 0 without one.
     */
    public static int getMaxNotchWidth() {
        Activity activity = KGTools.getActivity();
        // The root window insets are null while the decor view is not attached, and in that case
        // the width is 0.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            return 0;
        }
        // The largest of the four safe insets is returned. For left 0, right 0, top 80 and bottom
        // 0 it gives 80, whichever side the cutout is on.
        return Math.max(Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()),
                Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()));
    }

    @Override
    public float calculateScale() {
        boolean landscape = KGTools.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Only the order of the design size changes with the orientation; UIUtil.calculateScale
        // does the fitting to the screen.
        scale = UIUtil.calculateScale(landscape ? new int[]{1136, 640} : new int[]{640, 1136});
        return scale;
    }

    @Override
    public float currentScale() {
        return scale;
    }
}
