/*
 * Stand-in for OpenTok's com.opentok.android.OpentokError: an error with its message.
 */
package com.opentok.android;

/**
 * Carries only the message, without the SDK's error domain and code.
 */
public class OpentokError {

    private final String message;

    OpentokError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
