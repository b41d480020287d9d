package com.telvero.ml.eventstream;

public class ApiUrls {


    public static String baseUrl = "http://www.stream-server.example:8096/PalmStream/";

    public static String separator = " ";

    public static final String generateOtpUrl = baseUrl + "AppRequest1?method=generateotp";

    public static final String validateOtpUrl = baseUrl + "AppRequest1?method=validateotp";

    public static final String isThereAnyStreamUrl = baseUrl + "AppRequest1?method=isThereAnyStream";

    public static final String isThereAnyStreamNewUrl = baseUrl + "AppRequest1?method=isThereAnyStreamNew";

    public static final String isStreamAliveUrl = baseUrl + "AppRequest1?method=isStreamAlive";

    public static final String submitQuestionUrl = baseUrl + "AppRequest1?method=submitQuestion";

    public static final String tickerUrl = baseUrl + "AppRequest1?method=ticker";


}
