/*
 * The result callback for KGGuard calls.
 */
package com.lorlabex.guard;

import org.json.JSONObject;

/**
 * Handed in by the game; receives every KGGuard result as {"code", "message", "type", ...}.
 */
public interface OnGuardCallback {

    void onCallback(JSONObject result);
}
