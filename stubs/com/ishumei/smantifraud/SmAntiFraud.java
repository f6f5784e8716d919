// Stand-in for the anti-fraud SDK (not served here): set up from the organization and app id of
// the config, it gives one id per process and keeps each tracked event.
package com.ishumei.smantifraud;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SmAntiFraud {

    public interface IDeviceIdCallback {
        void onResult(String deviceId);
    }

    /**
     * Each tracked event as {eventId, viewId}, oldest first.
     */
    public static final List<String[]> EVENTS = new ArrayList<>();
    private static final String DEVICE_ID = "sm-" + UUID.randomUUID();
    private static boolean ready;

    /**
     * A config without an organization or app id leaves the SDK not set up.
     */
    public static synchronized void create(Context context, String organization, String appId) {
        ready = false;
        if (context == null || organization == null || organization.isEmpty() || appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("SmAntiFraud needs a context, an organization and an appId");
        }
        ready = true;
    }

    public static synchronized void getDeviceId(IDeviceIdCallback callback) {
        if (!ready) {
            throw new IllegalStateException("SmAntiFraud is not set up");
        }
        callback.onResult(DEVICE_ID);
    }

    public static void track(String eventId, String viewId, Map<String, Object> extra) {
        Log.i("SmAntiFraud", "track " + eventId + " " + viewId + " " + extra);
        synchronized (EVENTS) {
            EVENTS.add(new String[]{eventId, viewId});
        }
    }
}
