/*
 * Logs one debug line under the tag "sdk-log-version" for the FCM push module, using the FCM
 * package's own BuildConfig. Any Throwable thrown while building or logging the line is swallowed.
 */
package com.kg.sdk.push.fcm;

import android.util.Log;

/**
 * util for SDKVersion.
 */
public final class Version {

    public static void print() {
        try {
            StringBuilder sb = new StringBuilder();

			sb.append("module: ").append(BuildConfig.SDK_NAME);
			sb.append("; ");
            sb.append("dwVersion: ").append(BuildConfig.KG_VERSION);
			sb.append("; ");
            sb.append("sdkVersion: ").append(BuildConfig.SDK_VERSION);
            sb.append("; ");
            sb.append("gcid: ").append(BuildConfig.GCID);
			// The same tag as the base push module lets both modules' lines be filtered together.
			Log.d("sdk-log-version", sb.toString());
        } catch (Throwable e) {
            
        }
    }
}
