/*
 * Holds the compliance settings that KGPolicyCompliance.initWithConfig fills in: the server base
 * URL and the player's UserInfo.
 */
package com.lorlabex.compliance;

import com.lorlabex.compliance.user.UserInfo;

public final class KGConfig {

    public String baseUrl;
    public String sdkVersion;
    public UserInfo userInfo;

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getSdkVersion() {
        return "1.00";
    }
}
