/*
 * Categories for SDK log messages, passed first to SdkHelper logging.
 */
package com.syleza.sdk;

public enum LogCategory {
    INCLUDE_LOCAL_DEBUG,
    GCM,
    DEVELOPER_ERRORS,
    REQUESTS,
    IN_APP
}
