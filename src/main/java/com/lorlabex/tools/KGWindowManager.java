/*
 * Tracks SDK windows in one static list and attaches them to the activity's content view.
 * addWindow and closeWindow keep the list and the view tree in step, and group closing selects
 * windows by the group each view carries.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorlabex.tools.widget.KGViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the shown KGViewGroups. Each is added full size over the content of its activity, the
 * newest on top. Call from the UI thread.
 */
public final class KGWindowManager {

    /**
     * The order in which windows were added; it is not synchronized, which is one reason the calls
     * belong on the UI thread.
     */
    private static final List<KGViewGroup> WINDOWS = new ArrayList<>();

    public static void addWindow(KGViewGroup view) {
        // The cast requires an Activity context, and adding a view that already has a parent
        // throws, so each view is shown once until it is closed.
        ViewGroup content = ((Activity) view.getContext()).findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WINDOWS.add(view);
    }

    public static void closeWindow(KGViewGroup view) {
        // Works for a view that was never added: the removal from the list does nothing and the
        // parent check skips it.
        WINDOWS.remove(view);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Closes every shown window whose group equals the given one.
     */
    public static void closeWindowsByGroup(String group) {
        // The loop runs over a copy, because closeWindow removes from WINDOWS during the loop. A
        // null group closes nothing.
        for (KGViewGroup view : new ArrayList<>(WINDOWS)) {
            if (group != null && group.equals(view.getWindowGroup())) {
                closeWindow(view);
            }
        }
    }

}
