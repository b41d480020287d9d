/*
 * Stand-in for OpenTok's com.opentok.android.Subscriber (no media engine here); see SubscriberKit.
 */
package com.opentok.android;

public class Subscriber extends SubscriberKit {
}
