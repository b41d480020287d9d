/*
 * Stand-in for OpenTok's com.opentok.android.PublisherKit (no media engine here): it holds the
 * publisher's settings and its view; nothing is captured or sent.
 */
package com.opentok.android;

import android.content.Context;
import android.view.View;

public class PublisherKit {

    public interface PublisherListener {
        void onError(PublisherKit publisher, OpentokError error);
    }

    private final View view;
    /**
     * Stored but never called, so onError never fires.
     */
    private PublisherListener publisherListener;
    private boolean publishAudio = true;
    private boolean publishVideo = true;
    private Session session;

    protected PublisherKit(Context context, String name) {
        this.view = new View(context);
    }

    public View getView() {
        return view;
    }

    /**
     * Both arguments are ignored, while the SDK applies the style, such as video scaling, to its
     * view.
     */
    public void setStyle(String key, String value) {
    }

    public void setPublisherListener(PublisherListener listener) {
        this.publisherListener = listener;
    }

    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
    }

    public boolean getPublishAudio() {
        return publishAudio;
    }

    public void setPublishVideo(boolean publishVideo) {
        this.publishVideo = publishVideo;
    }

    /** The session this publisher publishes to, or null while it does not publish. */
    public Session getSession() {
        return session;
    }

    void startPublishing(Session session) {
        this.session = session;
    }

    void stopPublishing() {
        session = null;
    }
}
