// Stand-in for Unity's UnityPlayer (the host engine, not served here): only what the SDK calls.
// The host sets currentActivity; UnitySendMessage logs each message and keeps it, in order, so that
// the host example can print them.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    /**
     * Each message as {gameObject, method, message}, oldest first.
     */
    public static final List<String[]> MESSAGES = new ArrayList<>();

    /**
     * Unlike Unity, which calls the named method on the GameObject, this stub delivers nothing.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
        synchronized (MESSAGES) {
            MESSAGES.add(new String[]{gameObject, method, message});
        }
    }
}
