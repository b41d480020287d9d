/*
 * Carries the outcome of HttpRequest.execute: the status code, with 0 meaning the send failed
 * before a status arrived, plus the request itself, so a handler can reach its callback.
 */
package com.syleza.sdk.network;

/**
 * The status of a sent HttpRequest; 0 when no status arrived.
 */
public class HttpResponse {
    private final HttpRequest request;
    private final int statusCode;

    HttpResponse(HttpRequest request, int statusCode) {
        this.request = request;
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        // Only 2xx counts as success, so a 0 from a failed send, a 3xx or an error status all give
        // false.
        return statusCode >= 200 && statusCode < 300;
    }

    public HttpRequest getRequest() {
        return request;
    }
}
