/*
 * Parses the config, answers a hash of the device's identifiers, then starts the anti-fraud SDK
 * and asks it for its own id.
 */
package com.obterex.device.fingerprint;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.fun.sdk.base.FunSdk;
import com.ishumei.smantifraud.SmAntiFraud;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Device ids for the guard. The config is JSON: {"organization", "appId"} set up the anti-fraud
 * SDK.
 */
public final class FPDeviceFinger {

    /**
     * Answers the device id, then sets up the anti-fraud SDK and answers its id. Config that is
     * not JSON, or that the anti-fraud SDK cannot use, goes to onError.
     */
    public static void initDeviceFinger(String config, DeviceFingerCallback callback) {
        JSONObject jo;
        try {
            jo = new JSONObject(config);
        } catch (JSONException | NullPointerException e) {
            callback.onError("bad config: " + e.getMessage());
            return;
        }
        Context context = FunSdk.getActivity();
        // Answered before setup, so the device id arrives even when the anti-fraud SDK then fails.
        callback.onDeviceId(deviceId(context));
        try {
            // Missing keys come through as empty strings from optString.
            SmAntiFraud.create(context, jo.optString("organization"), jo.optString("appId"));
            SmAntiFraud.getDeviceId(callback::onDeviceToken);
        } catch (RuntimeException e) {
            callback.onError(e.getMessage());
        }
    }

    private static String deviceId(Context context) {
        // A null ANDROID_ID joins as the text "null", so a hash still comes out.
        String source = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                + "|" + Build.MANUFACTURER + "|" + Build.BRAND + "|" + Build.MODEL + "|" + Build.FINGERPRINT;
        try {
            byte[] sha = MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the number positive, and the zero padding restores leading zero
            // digits that BigInteger drops, so the id is always 64 hex digits.
            return String.format("%064x", new BigInteger(1, sha));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
