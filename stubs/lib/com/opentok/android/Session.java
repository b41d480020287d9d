/*
 * Stand-in for OpenTok's com.opentok.android.Session (the SDK's media engine and its native part
 * cannot be had here). It keeps the calls the app makes and reports a connection to the session
 * listener; no media flows and no remote streams ever arrive. The listener interfaces hold only
 * the callbacks the app implements; those of remote streams and connections are never made.
 */
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Session {

    public interface SessionListener {
        void onConnected(Session session);

        void onError(Session session, OpentokError error);

        default void onDisconnected(Session session) {
        }

        default void onStreamReceived(Session session, Stream stream) {
        }

        default void onStreamDropped(Session session, Stream stream) {
        }
    }

    public interface ConnectionListener {
        default void onConnectionCreated(Session session, Connection connection) {
        }

        default void onConnectionDestroyed(Session session, Connection connection) {
        }
    }

    public interface StreamPropertiesListener {
    }

    private final String sessionId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SessionListener sessionListener;
    private ConnectionListener connectionListener;
    private StreamPropertiesListener streamPropertiesListener;
    private PublisherKit publisher;
    private boolean connected;

    public Session(Context context, String apiKey, String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionListener(SessionListener listener) {
        this.sessionListener = listener;
    }

    public void setConnectionListener(ConnectionListener listener) {
        this.connectionListener = listener;
    }

    public void setStreamPropertiesListener(StreamPropertiesListener listener) {
        this.streamPropertiesListener = listener;
    }

    /**
     * Reports onConnected on the main thread, or onError when the session id or token is missing.
     */
    public void connect(final String token) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (sessionListener == null) {
                    return;
                }
                if (sessionId == null || sessionId.isEmpty() || token == null || token.isEmpty()) {
                    sessionListener.onError(Session.this, new OpentokError("Invalid session id or token"));
                } else {
                    connected = true;
                    sessionListener.onConnected(Session.this);
                }
            }
        });
    }

    /**
     * Unlike the OpenTok SDK, which reports onDisconnected to the session listener after a
     * disconnect, this stub never calls any listener here; it only drops the publisher.
     */
    public void disconnect() {
        connected = false;
        if (publisher != null) {
            publisher.stopPublishing();
            publisher = null;
        }
    }

    public void publish(PublisherKit publisher) {
        if (connected) {
            this.publisher = publisher;
            publisher.startPublishing(this);
        }
    }

    public void subscribe(SubscriberKit subscriber) {
    }

    public void unsubscribe(SubscriberKit subscriber) {
    }

    public String getSessionId() {
        return sessionId;
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
