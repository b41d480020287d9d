/*
 * Each of pause, start and stopPlayback runs the VideoView behavior first and only then calls the
 * matching listener method, so the listener sees the state after the change. One listener is held
 * at a time: setPlayPauseListener replaces it, and passing null silences the callbacks. Calls made
 * before a listener is set are not replayed to it.
 */
package com.telvero.ml.bookaudiovideo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that reports play, pause and stop to a listener.
 */
public class CustomVideoView extends VideoView {
    private PlaybackListener listener;

    public CustomVideoView(final Context context) {
        super(context);
    }

    public CustomVideoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(final Context context, final AttributeSet attrs, final int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlayPauseListener(final PlaybackListener listener) {
        this.listener = listener;
    }

    @Override
    public void pause() {
        super.pause();
        if (listener != null) {
            listener.onPause();
        }
    }

    @Override
    public void start() {
        super.start();
        if (listener != null) {
            listener.onPlay();
        }
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        if (listener != null) {
            listener.onStop();
        }
    }

    public interface PlaybackListener {
        void onPlay();

        void onPause();

        void onStop();
    }
}
