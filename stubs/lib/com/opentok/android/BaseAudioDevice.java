/*
 * Stand-in for OpenTok's com.opentok.android.BaseAudioDevice (the SDK's native audio part cannot
 * be had here): a device with its audio bus; nothing is played or recorded.
 */
package com.opentok.android;

/**
 * Declares none of the SDK's abstract capture and render methods, such as initCapturer or
 * startRenderer, so subclasses need implement none.
 */
public abstract class BaseAudioDevice {

    public static class AudioBus {
        private final BaseAudioDevice audioDevice;

        AudioBus(BaseAudioDevice audioDevice) {
            this.audioDevice = audioDevice;
        }
    }

    private AudioBus audioBus;

    void initNative() {
    }

    public AudioBus getAudioBus() {
        return audioBus;
    }

    void setAudioBus(AudioBus audioBus) {
        this.audioBus = audioBus;
    }
}
