/*
 * Adds two fields to the request body when it is encoded: ts, the time in seconds, and sign, the
 * MD5 of all the other fields.
 */
package com.lorlabex.compliance.net;

import com.lorlabex.tools.http.KGRequestBody;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Also sends ts (seconds) and sign: the MD5 hex of every other field, sorted by key, as k=v
 * joined with &amp;.
 */
public class KGRequestSignBody extends KGRequestBody {

    @Override
    public String encode() {
        TreeMap<String, String> fields = new TreeMap<>(params);
        // ts is set before signing, so it is part of the signed string; every encode() call
        // produces a new ts and a new sign.
        fields.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
        fields.put("sign", sign(fields));
        return encode(fields);
    }

    /**
     * For {b=2, a=1, ts=100} the signed string is "a=1&b=2&ts=100". A "sign" entry in the input is
     * skipped, and a null value appears as "null".
     */
    public static String sign(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        // The copy into a TreeMap sorts the keys, so the caller's map order does not matter; a
        // null key makes it throw.
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
            if (!"sign".equals(e.getKey())) {
                sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            // The positive BigInteger with %032x gives 32 lowercase hex digits, with leading zeros
            // kept.
            return String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            // MD5 must be present on the platform, so its absence is turned into an unchecked
            // error.
            throw new IllegalStateException(e);
        }
    }
}
