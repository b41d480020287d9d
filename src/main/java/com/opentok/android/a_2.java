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
            f.a("AUDIO_DEVICE creating default device");
            a = new c_2(context);
            a.initNative();
        }
        if (a.d() == null) {
            a.a(new BaseAudioDevice.AudioBus(a));
        }
    }
}
