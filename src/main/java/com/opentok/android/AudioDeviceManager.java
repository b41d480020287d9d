/*
 * Holds one process-wide audio device in a static field. initializeDefaultDevice creates it lazily
 * and makes sure it has an audio bus, and getAudioDevice hands out whatever is set.
 */
package com.opentok.android;

import android.content.Context;

public class AudioDeviceManager {
    static BaseAudioDevice audioDevice;

    /**
     * This may be null before initializeDefaultDevice(Context) runs.
     */
    public static BaseAudioDevice getAudioDevice() {
        return audioDevice;
    }

    /**
     * The device is created and initialised only once, but the bus check runs on every call.
     */
    static void initializeDefaultDevice(Context context) {
        if (audioDevice == null) {
            OtLog.d("AUDIO_DEVICE creating default device");
            audioDevice = new DefaultAudioDevice(context);
            // initNative runs once, right after the device is created.
            audioDevice.initNative();
        }
        if (audioDevice.getAudioBus() == null) {
            // A device that was set elsewhere without a bus also gets one here.
            audioDevice.setAudioBus(new BaseAudioDevice.AudioBus(audioDevice));
        }
    }
}
