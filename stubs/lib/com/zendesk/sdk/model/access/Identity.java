/*
 * Stand-in for the Zendesk Support SDK's Identity (the Zendesk SDK is not served): who asks for help.
 */
package com.zendesk.sdk.model.access;

public interface Identity {
}
