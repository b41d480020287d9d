/*
 * Stand-in for the Zendesk Support SDK's help centre screen (the Zendesk SDK is not served).
 * The help centre itself is a hosted service; show() only records the request it would open.
 */
package com.zendesk.sdk.support;

import android.content.Context;
import android.util.Log;

import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;

public class SupportActivity {

    public static class Builder {
        private ZendeskFeedbackConfiguration contactConfiguration;

        public Builder withContactConfiguration(ZendeskFeedbackConfiguration configuration) {
            this.contactConfiguration = configuration;
            return this;
        }

        public void show(Context context) {
            String subject = contactConfiguration != null ? contactConfiguration.getRequestSubject() : "";
            Log.i("SupportActivity", "help centre requested: " + subject);
        }
    }
}
