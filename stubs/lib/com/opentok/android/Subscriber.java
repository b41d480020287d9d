/*
 * Stand-in for OpenTok's com.opentok.android.Subscriber (no media engine here); see SubscriberKit.
 */
package com.opentok.android;

import android.content.Context;

public class Subscriber extends SubscriberKit {

    /**
     * Both arguments are ignored; the SDK's Subscriber binds to this stream's media.
     */
    public Subscriber(Context context, Stream stream) {
    }
}
