/*
 * Gives each Robolectric test a started activity registered as Unity's current one, a fresh stub
 * server, and helpers to run main-thread tasks and to find windows and views by text. After each
 * test the server stops and every open window is closed, so tests don't see each other's windows.
 */
package com.lorlabex;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlabex.stubs.StubServer;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.widget.KGViewGroup;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests: a real activity as Unity's current one and the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected Activity activity;
    protected StubServer server;

    @Before
    public void startHost() throws Exception {
        // setup() takes the activity through create, start and resume, so it has a content view
        // for windows.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // Cleared so a test sees only the messages it caused.
        UnityPlayer.MESSAGES.clear();
        server = StubServer.start();
    }

    @After
    public void stopHost() {
        server.stop();
        // windows() returns a new list, so closing windows does not disturb this loop.
        for (KGViewGroup window : windows()) {
            KGWindowManager.closeWindow(window);
        }
    }

    protected static void idle() {
        // Runs every task queued on the main looper, such as callbacks posted by
        // ThreadUtil.runOnUI.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the UI thread's tasks until the condition holds; fails after 10 s.
     */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            // Gives request threads a chance to post their callbacks before the next check.
            Thread.yield();
        }
    }

    /**
     * The windows shown over the activity's content, oldest first.
     */
    protected List<KGViewGroup> windows() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        List<KGViewGroup> list = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            // Every child of the content view must be a KGViewGroup, or the cast fails.
            list.add((KGViewGroup) content.getChildAt(i));
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    protected <T extends KGViewGroup> T window(Class<T> type) {
        for (KGViewGroup window : windows()) {
            if (type.isInstance(window)) {
                return (T) window;
            }
        }
        // Null when no window of that type is shown.
        return null;
    }

    /**
     * The first TextView below root whose text is the given one.
     */
    protected static TextView text(View root, String text) {
        List<View> all = new ArrayList<>();
        // Views are collected depth first, parent before children, so the first match is the
        // earliest in that order.
        collect(root, all);
        for (View v : all) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return (TextView) v;
            }
        }
        return null;
    }

    /**
     * Clicks the view that handles taps on the text: the TextView or its nearest clickable parent.
     */
    protected static void click(View root, String text) {
        View v = text(root, text);
        // The text must exist, and some view from it upward must have a listener; a pay button's
        // TextView has its own, so it is clicked itself.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    protected static void collect(View root, List<View> into) {
        into.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), into);
            }
        }
    }

    protected String string(String name) {
        // Same lookup by name as UIUtil.getString.
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }
}
