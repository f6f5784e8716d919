/*
 * Holds the fun store module's constant name and version; name() serves Java callers as a static
 * method.
 */
package com.obterex.sdk.pay.fun_store

import android.util.Log

/**
 * The fun store module's name, also the window group of its views, and its version line.
 */
object SdkInfo {

    /**
     * FunStoreView uses this as its window group.
     */
    private const val SDK_NAME = "sdk-pay-fun-store"
    private const val SDK_VERSION = "1.0.0"

    @JvmStatic
    fun name(): String = SDK_NAME

    /**
     * Logs one debug line, e.g. "module: sdk-pay-fun-store; sdkVersion: 1.0.0".
     */
    @JvmStatic
    fun print() {
        Log.d("sdk-log-version", "module: $SDK_NAME; sdkVersion: $SDK_VERSION")
    }
}
