package com.opentok.android;

import android.content.Context;

public class a_2 {
    static BaseAudioDevice a;

    /**
     * This may be null before a(Context) runs.
     */
    public static BaseAudioDevice a() {
        return a;
    }

    /**
     * The device is created and initialised only once, but the bus check runs on every call.
     */
    static void a(Context context) {
        if (a == null) {
            OtLog.d("AUDIO_DEVICE creating default device");
            a = new DefaultAudioDevice(context);
            a.initNative();
        }
        if (a.getAudioBus() == null) {
            a.setAudioBus(new BaseAudioDevice.AudioBus(a));
        }
    }
}
