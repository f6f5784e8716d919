/*
 * Builds and runs one HTTP request: the fluent setters fill the fields, start() runs execute() on
 * a new thread, and the result is posted back through ThreadUtil. execute() turns every outcome
 * into a KGResponse, so callers never see an exception, and read() drains the answer stream as
 * UTF-8.
 */
package com.lorlabex.tools.http;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One HTTP call on a thread of its own; the callback runs on the main thread. A GET sends the body
 * as the query string, a POST as a form.
 */
public class KGRequest {

    private String url;
    private boolean post;
    /**
     * Starts empty so execute() can always encode it; a GET with no fields keeps the URL
     * unchanged.
     */
    private KGRequestBody body = new KGRequestBody();
    private Callback callback;

    public KGRequest url(String url) {
        this.url = url;
        return this;
    }

    public KGRequest get() {
        post = false;
        return this;
    }

    public KGRequest post() {
        post = true;
        return this;
    }

    public KGRequest body(KGRequestBody body) {
        this.body = body;
        return this;
    }

    public KGRequest callback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public void start() {
        new Thread(() -> {
            KGResponse response = execute();
            if (callback != null) {
                ThreadUtil.runOnUI(() -> {
                    // Only 200 counts as success; a 201, a 404 or the -1 of a failed connection
                    // all go to onError.
                    if (response.code == HttpURLConnection.HTTP_OK) {
                        callback.onResponse(response);
                    } else {
                        callback.onError(response);
                    }
                });
            }
        }, "KGRequest").start();
    }

    private KGResponse execute() {
        String form = body.encode();
        HttpURLConnection conn = null;
        try {
            String target = post || form.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + form;
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (post) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The stream is closed before getResponseCode, which then reads the answer.
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            // Codes of 400 and up are read from the error stream, which can be null; read() then
            // gives an empty body.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            return new KGResponse(code, read(in));
        } catch (IOException e) {
            KGLog.w("[sdk-log]", "[KGRequest|execute]==> ", url, e);
            // Any IOException, a malformed URL included, becomes code -1 with the exception text
            // as body.
            return new KGResponse(-1, e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = is.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            // Decoding once at the end keeps multi-byte characters intact when they span two
            // 4096-byte reads.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
