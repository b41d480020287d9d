/*
 * Keeps the chat server settings in one shared instance and turns them into socket.io sockets.
 * setConnectionParams must run before build, because build reads deviceId and chatUrl as they are
 * at that moment. The authorization header is fetched again on every build, so each socket carries
 * the session's current credentials.
 */
package com.telvero.ml.listeners2;

import android.net.Uri;

import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * Builds the chat server's socket.io client. The device id and the session's authorization go in
 * the connection query, so the server knows which user and device connect. Every build makes a
 * new, unconnected socket.
 */
public class ChatClientBuilder {

    private static final ChatClientBuilder instance = new ChatClientBuilder();

    private String deviceId;
    private String chatUrl;

    private ChatClientBuilder() {
    }

    public static ChatClientBuilder getInstance() {
        return instance;
    }

    public void setConnectionParams(String deviceId, String chatUrl) {
        this.deviceId = deviceId;
        this.chatUrl = chatUrl;
    }

    public Socket build() {
        IO.Options options = new IO.Options();
        // forceNew makes socket.io create a fresh manager each time instead of reusing a cached
        // one for the same URL.
        options.forceNew = true;
        // Both values are URL-encoded so that an & or = inside them cannot break the query string.
        options.query = "deviceId=" + Uri.encode(deviceId)
                + "&authorization=" + Uri.encode(AppHelper.getAuthHeader(MlearningApplication.getAppContext()));
        try {
            return IO.socket(chatUrl, options);
        } catch (URISyntaxException e) {
            // The checked URISyntaxException is rethrown unchecked, so a malformed chatUrl fails
            // at build time with the bad value in the message.
            throw new IllegalArgumentException("Bad CHAT_URL: " + chatUrl, e);
        }
    }
}
