/*
 * Stand-in for OpenTok's com.opentok.android.DefaultAudioDevice: the device the SDK makes when the
 * app sets none; nothing is played or recorded.
 */
package com.opentok.android;

import android.content.Context;

class DefaultAudioDevice extends BaseAudioDevice {

    /**
     * The context is ignored, while the SDK's device uses it to reach the system audio service.
     */
    DefaultAudioDevice(Context context) {
    }
}
