/*
 * Receives the two device ids that FPDeviceFinger produces, or a message when it fails.
 */
package com.obterex.device.fingerprint;

public interface DeviceFingerCallback {

    /**
     * The device id, a SHA-256 hex of the device's identifiers.
     */
    void onDeviceId(String deviceId);

    /**
     * The anti-fraud SDK's id of the device.
     */
    void onDeviceToken(String token);

    void onError(String message);
}
