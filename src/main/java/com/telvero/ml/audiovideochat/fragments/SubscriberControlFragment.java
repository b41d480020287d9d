/*
 * Keeps one flag, audioEnabled, for whether the other party's sound plays, shows it on a button,
 * and asks the attached activity to switch the audio through SubscriberListener. The listener
 * lives between onAttach and onDetach, so the click checks it for null. The shown name comes from
 * the host only when it is a VideoChatScreen.
 */
package com.telvero.ml.audiovideochat.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.audiovideochat.VideoChatScreen;

/**
 * The other party's controls on the video call screen: their name and a button that turns their
 * sound on or off. The hosting activity is the listener.
 */
public class SubscriberControlFragment extends Fragment {

    public interface SubscriberListener {
        void toggleSubscriberAudio();
    }

    private SubscriberListener listener;
    private ImageButton audioButton;
    private TextView nameText;
    /**
     * Starts as true, so the sound is on until the user or the host turns it off.
     */
    private boolean audioEnabled = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the hosting activity does not implement
        // SubscriberListener.
        listener = (SubscriberListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscriber_control, container, false);
        audioButton = (ImageButton) view.findViewById(R.id.btn_subscriber_audio);
        nameText = (TextView) view.findViewById(R.id.tv_subscriber_name);
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips before the listener is called; the listener gets no argument and
                // is only told to toggle.
                audioEnabled = !audioEnabled;
                if (listener != null) {
                    listener.toggleSubscriberAudio();
                }
                refreshView();
            }
        });
        refreshView();
        return view;
    }

    /**
     * Does not redraw; call refreshView afterwards to update the icon.
     */
    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public void refreshView() {
        // Before onCreateView there are no views to update.
        if (audioButton == null) {
            return;
        }
        audioButton.setImageResource(audioEnabled ? android.R.drawable.ic_lock_silent_mode_off
                : android.R.drawable.ic_lock_silent_mode);
        // Any other host leaves the name as the layout sets it.
        if (getActivity() instanceof VideoChatScreen) {
            nameText.setText(((VideoChatScreen) getActivity()).getUserName());
        }
    }
}
