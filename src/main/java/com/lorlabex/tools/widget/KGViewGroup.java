/*
 * Base for SDK windows: it records orientation once, carries a group name, closes itself through
 * KGWindowManager and turns attach and detach into hooks.
 */
package com.lorlabex.tools.widget;

import android.app.Activity;
import android.content.res.Configuration;
import android.widget.RelativeLayout;

import com.lorlabex.tools.KGWindowManager;

/**
 * A window of the SDK, shown through KGTools.showKGView. It belongs to a group, so that a module
 * can close all of its windows at once.
 */
public class KGViewGroup extends RelativeLayout {

    /**
     * Read from the activity's orientation before any subclass code runs.
     */
    protected boolean isLandscape;
    /**
     * Null until setWindowGroup is called.
     */
    private String windowGroup;

    public KGViewGroup(Activity activity) {
        super(activity);
        isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Taps on the window stay in it instead of reaching the game below.
        setClickable(true);
    }

    public void setWindowGroup(String group) {
        windowGroup = group;
    }

    public String getWindowGroup() {
        return windowGroup;
    }

    public void closeCurrentWindow() {
        KGWindowManager.closeWindow(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs after the platform's attach work, so the view is already in the window when
        // onAttached runs.
        onAttached();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDetached();
    }

    /**
     * Empty hooks for subclasses; onDetached likewise runs after the platform's detach work.
     */
    protected void onAttached() {
    }

    protected void onDetached() {
    }
}
