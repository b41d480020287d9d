/*
 * Stand-in for the Zendesk Support SDK's AnonymousIdentity (the Zendesk SDK is not served):
 * an identity known only by the e-mail address the user typed.
 */
package com.zendesk.sdk.model.access;

public class AnonymousIdentity implements Identity {
    private final String email;

    private AnonymousIdentity(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public static class Builder {
        private String email;

        public Builder withEmailIdentifier(String email) {
            this.email = email;
            return this;
        }

        public Identity build() {
            return new AnonymousIdentity(email);
        }
    }
}
