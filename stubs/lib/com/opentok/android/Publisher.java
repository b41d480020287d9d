/*
 * Stand-in for OpenTok's com.opentok.android.Publisher (no camera or media engine here): the
 * preview does not show a picture.
 */
package com.opentok.android;

import android.content.Context;

public class Publisher extends PublisherKit {

    public Publisher(Context context, String name) {
        super(context, name);
    }

    public void startPreview() {
    }
}
