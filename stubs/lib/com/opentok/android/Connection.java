/*
 * Stand-in for OpenTok's com.opentok.android.Connection: a peer's connection to a session, which
 * this stand-in never reports.
 */
package com.opentok.android;

/**
 * Has none of the SDK's accessors, such as getConnectionId or getData.
 */
public class Connection {
}
