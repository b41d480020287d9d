/*
 * Builds and sends one JSON POST on the calling thread. create wraps the body, and setUrl and
 * setHeader supply the target and the headers, so a URL must be set before execute. execute opens
 * an HttpURLConnection, writes the body as UTF-8, reads the status and drains the reply, then
 * returns an HttpResponse that refers back to this request. The stored callback is not invoked
 * here; whoever holds the HttpResponse reaches it through getRequest().getCallback().
 */
package com.syleza.sdk.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A JSON POST to the analytics server. execute() sends it on the calling thread; the callback is
 * kept here for whoever handles the response.
 */
public class HttpRequest {
    private final JSONObject body;
    /**
     * LinkedHashMap sends headers in the order they were first set; setting the same name again
     * replaces its value in place.
     */
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private String url;
    private ResponseCallback callback;

    private HttpRequest(JSONObject body) {
        this.body = body;
    }

    public static HttpRequest create(JSONObject body) {
        return new HttpRequest(body);
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    public ResponseCallback getCallback() {
        return callback;
    }

    /**
     * Sends the body and returns the status; a request that fails before a status arrives gives
     * status 0.
     */
    public HttpResponse execute() {
        HttpURLConnection connection = null;
        try {
            // Any IOException from here on, including a malformed URL or a failed write or read,
            // ends in the catch below as status 0.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            // For statuses of 400 and above the body comes on the error stream, where
            // getInputStream would throw; getErrorStream can be null when there is no body, hence
            // the null check.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                while (in.read(buffer) != -1) {
                    // the reply body is not used; it is read so that the connection can be reused
                }
                in.close();
            }
            return new HttpResponse(this, status);
        } catch (IOException e) {
            return new HttpResponse(this, 0);
        } finally {
            if (connection != null) {
                // disconnect runs on every path, both the normal return and the status-0 return.
                connection.disconnect();
            }
        }
    }

    public interface ResponseCallback {
        void onResponse(HttpResponse response);
    }
}
