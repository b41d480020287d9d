/*
 * Stand-in for the Zendesk Support SDK's ZendeskConfig (the Zendesk SDK is not served):
 * the single configuration that holds the identity of the help-centre user.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.access.Identity;

public enum ZendeskConfig {
    INSTANCE;

    private Identity identity;

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public Identity getIdentity() {
        return identity;
    }
}
