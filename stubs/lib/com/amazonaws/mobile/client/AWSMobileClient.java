/*
 * Stand-in for AWS Mobile Client's com.amazonaws.mobile.client.AWSMobileClient (not served). The
 * app never initializes it, so it holds no configuration and TransferUtility is built from the
 * S3 client alone.
 */
package com.amazonaws.mobile.client;

import com.amazonaws.mobile.config.AWSConfiguration;

public class AWSMobileClient {

    private static AWSMobileClient instance;
    private AWSConfiguration awsConfiguration;

    public static synchronized AWSMobileClient getInstance() {
        if (instance == null) {
            instance = new AWSMobileClient();
        }
        return instance;
    }

    /**
     * Always null in this stub, which has no initialize() to set it.
     */
    public AWSConfiguration getConfiguration() {
        return awsConfiguration;
    }
}
