/*
 * Builds the stream server's request URLs from one base address: the host property, or its
 * default, plus "PalmStream/". Each endpoint then appends a fixed AppRequest1 method query.
 */
package com.telvero.ml.eventstream;

public class ApiUrls {


    /**
     * The system property com.telvero.ml.eventstream.host (ending in "/") points the stream server's calls at
     * another server, such as a test's stand-in; it is read once, when this class is first used.
     */
    public static String baseUrl =
            System.getProperty("com.telvero.ml.eventstream.host", "http://www.stream-server.example:8096/") + "PalmStream/";

    public static String separator = " ";

    /**
     * These finals are built from baseUrl when the class initializes, so assigning baseUrl later
     * changes none of them.
     */
    public static final String generateOtpUrl = baseUrl + "AppRequest1?method=generateotp";

    public static final String validateOtpUrl = baseUrl + "AppRequest1?method=validateotp";

    public static final String isThereAnyStreamUrl = baseUrl + "AppRequest1?method=isThereAnyStream";

    public static final String isThereAnyStreamNewUrl = baseUrl + "AppRequest1?method=isThereAnyStreamNew";

    public static final String isStreamAliveUrl = baseUrl + "AppRequest1?method=isStreamAlive";

    public static final String submitQuestionUrl = baseUrl + "AppRequest1?method=submitQuestion";

    public static final String tickerUrl = baseUrl + "AppRequest1?method=ticker";


}
