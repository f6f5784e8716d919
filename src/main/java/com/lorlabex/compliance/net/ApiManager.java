/*
 * Sends signed requests to the compliance server to read and to submit a user's age authorisation.
 * Both calls take the base URL, game id, fpid and SDK version from the singleton's config. That
 * config and its userInfo must therefore be set before either call is made.
 */
package com.lorlabex.compliance.net;

import com.lorlabex.compliance.KGConfig;
import com.lorlabex.compliance.KGPolicyCompliance;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;

public class ApiManager {
    public static final String AUTH_INFO_PATH = "/user/authinfo";
    public static final String AUTH_PATH = "/user/auth";

    public static void getAuthInfo(Callback callback) {
        KGConfig config = KGPolicyCompliance.getInstance().getConfig();
        KGRequestBody body = new KGRequestSignBody().add("game_id", config.userInfo.gameId)
                .add("fpid", config.userInfo.fpid)
                .add("sdk_ver", config.getSdkVersion());
        // A GET to the base URL plus the auth-info path, carrying the signed body. The result goes
        // to the caller's callback.
        new KGRequest().url(config.baseUrl + AUTH_INFO_PATH).get().body(body).callback(callback).start();
    }

    /**
     * This sends the same fields as getAuthInfo plus the birthday string, posted to the auth path.
     */
    public static void submitAuthInfo(String birthday, Callback callback) {
        KGConfig config = KGPolicyCompliance.getInstance().getConfig();
        KGRequestBody body = new KGRequestSignBody().add("game_id", config.userInfo.gameId)
                .add("fpid", config.userInfo.fpid)
                .add("sdk_ver", config.getSdkVersion())
                .add("birthday", birthday);
        new KGRequest().url(config.baseUrl + AUTH_PATH).post().body(body).callback(callback).start();
    }
}
