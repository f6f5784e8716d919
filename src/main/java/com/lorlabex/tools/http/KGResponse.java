/*
 * Holds the status and body text of one finished or failed request.
 */
package com.lorlabex.tools.http;

import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

public class KGResponse {

    /**
     * The HTTP status, or -1 when no answer came.
     */
    public final int code;
    /**
     * The answer text, or the exception text when code is -1.
     */
    public final String body;

    public KGResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    /**
     * The body as JSON, an empty object when it is not JSON.
     */
    public JSONObject toJSONObject() {
        return JsonUtil.buildJSONObject(body);
    }

    @Override
    public String toString() {
        // ApiUtil passes this text on as the error message.
        return "KGResponse{code=" + code + ", body=" + body + "}";
    }
}
