/*
 * A spinner overlay whose visibility controls its own window. Making it VISIBLE while it has no
 * parent adds it through KGWindowManager, and any other visibility closes it there, unless the
 * caller has turned that off.
 */
package com.lorlabex.common.view;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.widget.KGViewGroup;

/**
 * A full-size loading overlay: a spinner over a black background of the given darkness (0 to 1).
 * By default making it visible shows it as a window of its own; a caller that adds it to a parent
 * turns that off with setIsAddToWindowManager(false).
 */
public class KGLoadingView extends KGViewGroup {

    private boolean isAddToWindowManager = true;

    private KGLoadingView(Activity activity, float dim) {
        super(activity);
        // dim is scaled to an alpha from 0 to 255, so 0.5 gives Math.round(127.5) = 128, a
        // half-dark background.
        setBackgroundColor(Color.argb(Math.round(dim * 255), 0, 0, 0));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The spinner is centered in the full-size overlay.
        lp.addRule(CENTER_IN_PARENT);
        addView(new ProgressBar(activity), lp);
    }

    public static KGLoadingView create(float dim) {
        return new KGLoadingView(KGTools.getActivity(), dim);
    }

    public void setIsAddToWindowManager(boolean isAddToWindowManager) {
        this.isAddToWindowManager = isAddToWindowManager;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (isAddToWindowManager) {
            // The parent check keeps the view from being added a second time, because adding a
            // view that already has a parent throws.
            if (visibility == VISIBLE && getParent() == null) {
                KGWindowManager.addWindow(this);
            } else if (visibility != VISIBLE) {
                // INVISIBLE and GONE both remove the view from its window.
                KGWindowManager.closeWindow(this);
            }
        }
    }
}
