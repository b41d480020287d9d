/*
 * Stand-in for OpenTok's com.opentok.android.SubscriberKit (no media engine here): it holds the
 * subscriber's settings and its view; nothing is received.
 */
package com.opentok.android;

import android.view.View;

public class SubscriberKit {

    public interface VideoListener {
    }

    private View view;
    private boolean subscribeToAudio = true;
    private VideoListener videoListener;

    /**
     * Always null here, since nothing sets view; the SDK returns the view that renders the video.
     */
    public View getView() {
        return view;
    }

    public void setStyle(String key, String value) {
    }

    public void setSubscribeToAudio(boolean subscribeToAudio) {
        this.subscribeToAudio = subscribeToAudio;
    }

    public boolean getSubscribeToAudio() {
        return subscribeToAudio;
    }

    public void setVideoListener(VideoListener listener) {
        this.videoListener = listener;
    }
}
