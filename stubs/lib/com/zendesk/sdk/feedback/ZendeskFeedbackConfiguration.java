/*
 * Stand-in for the Zendesk Support SDK's ZendeskFeedbackConfiguration (the Zendesk SDK is not
 * served): the tags, extra text and subject of a support request.
 */
package com.zendesk.sdk.feedback;

import java.util.List;

public interface ZendeskFeedbackConfiguration {
    List<String> getTags();

    String getAdditionalInfo();

    String getRequestSubject();
}
