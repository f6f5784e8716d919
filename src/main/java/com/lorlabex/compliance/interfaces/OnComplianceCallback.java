/*
 * Receives JSON messages, such as analytics events, from the compliance module.
 */
package com.lorlabex.compliance.interfaces;

import org.json.JSONObject;

public interface OnComplianceCallback {

    void onComplianceCallback(JSONObject object);
}
