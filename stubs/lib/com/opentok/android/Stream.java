/*
 * Stand-in for OpenTok's com.opentok.android.Stream: a remote stream, which this stand-in never
 * delivers.
 */
package com.opentok.android;

/**
 * Has no members, unlike the SDK's Stream, which carries its stream id.
 */
public class Stream {
}
