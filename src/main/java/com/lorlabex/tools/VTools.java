/*
 * Gives a fresh view id from the platform's generator.
 */
package com.lorlabex.tools;

import android.view.View;

public final class VTools {

    public static int getId() {
        return View.generateViewId();
    }
}
