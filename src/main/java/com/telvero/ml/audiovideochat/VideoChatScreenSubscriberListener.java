/*
 * Keeps the VideoChatScreen it is built with, as a SubscriberKit.VideoListener for subscriber
 * video events.
 */
package com.telvero.ml.audiovideochat;

import com.opentok.android.SubscriberKit;

class VideoChatScreenSubscriberListener implements SubscriberKit.VideoListener{
    final VideoChatScreen screen;

    VideoChatScreenSubscriberListener(VideoChatScreen screen) {
        this.screen = screen;
    }
}
