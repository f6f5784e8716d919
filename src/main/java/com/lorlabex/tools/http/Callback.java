/*
 * Receives the result of a KGRequest; which method runs depends only on the status code.
 */
package com.lorlabex.tools.http;

/**
 * Called on the main thread: onResponse for HTTP 200, onError for any other status or a failed
 * connection.
 */
public interface Callback {

    void onResponse(KGResponse response);

    void onError(KGResponse response);
}
