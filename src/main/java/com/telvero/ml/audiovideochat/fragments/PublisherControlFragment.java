/*
 * Keeps two local flags: enabled gates the microphone button and muted sets its icon. Clicks go to
 * the attached activity through PublisherListener, which is set in onAttach and cleared in
 * onDetach, so every call checks it for null. setEnabled(true) must come before toggleMute can do
 * anything, and the first switch from off to on also calls startPublishing.
 */
package com.telvero.ml.audiovideochat.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.comviva.palmleaf.R;

/**
 * The caller's own controls on the video call screen: mute the microphone and end the call. The
 * hosting activity is the listener. The controls work once the screen enables them, which also
 * starts publishing.
 */
public class PublisherControlFragment extends Fragment {

    /**
     * Implemented by the hosting activity. onMutePublisher takes no argument, and the new state
     * can be read from isMuted.
     */
    public interface PublisherListener {
        void onMutePublisher();

        void startPublishing();

        void onEndCall();
    }

    private PublisherListener listener;
    private ImageButton muteButton;
    private ImageButton endCallButton;
    private boolean muted;
    private boolean enabled;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the hosting activity does not implement
        // PublisherListener.
        listener = (PublisherListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that clicks arriving after detach reach no activity.
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_publisher_control, container, false);
        muteButton = (ImageButton) view.findViewById(R.id.btn_mute_publisher);
        endCallButton = (ImageButton) view.findViewById(R.id.btn_end_call);
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMute();
            }
        });
        endCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEndCall();
                }
            }
        });
        // Shows the current flags, so a recreated view matches the state kept in the fragment.
        refreshView();
        return view;
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * Flips the microphone state, tells the screen to apply it to the publisher and shows it.
     */
    public void toggleMute() {
        // Ignored until setEnabled(true), so the state cannot change before publishing starts.
        if (!enabled) {
            return;
        }
        // Flipped before the listener runs, so isMuted already returns the new state inside
        // onMutePublisher.
        muted = !muted;
        if (listener != null) {
            listener.onMutePublisher();
        }
        refreshView();
    }

    /**
     * Enabling the controls for the first time starts publishing.
     */
    public void setEnabled(boolean enabled) {
        // Only a change from off to on counts: false then true calls startPublishing, true then
        // true does not, and true, false, true calls it a second time.
        boolean starting = enabled && !this.enabled;
        // Does not redraw; refreshView shows the new state on the button.
        this.enabled = enabled;
        if (starting && listener != null) {
            listener.startPublishing();
        }
    }

    public void refreshView() {
        // Before onCreateView there are no buttons, so there is nothing to update.
        if (muteButton == null) {
            return;
        }
        muteButton.setEnabled(enabled);
        // The silent icon shows while muted.
        muteButton.setImageResource(muted ? android.R.drawable.ic_lock_silent_mode
                : android.R.drawable.ic_lock_silent_mode_off);
    }
}
