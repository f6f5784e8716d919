/*
 * Collects form fields and encodes them as key=value pairs joined by '&'.
 */
package com.lorlabex.tools.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields, sent form-encoded in the order they were added.
 */
public class KGRequestBody {

    protected final Map<String, String> params = new LinkedHashMap<>();

    public KGRequestBody add(String key, String value) {
        // Null becomes an empty value; adding a key again replaces its value but keeps its first
        // place.
        params.put(key, value == null ? "" : value);
        return this;
    }

    public String encode() {
        return encode(params);
    }

    protected static String encode(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Both sides are URL-encoded in UTF-8: add("a b", "x&y").add("c", null) encodes to
            // "a+b=x%26y&c=", and no fields give an empty string.
            sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8))
                    .append('=')
                    .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }
}
