/*
 * Holds the keys under which values are put into and read back from intents, so the sender and the
 * receiving screen use one spelling. The analytics and randomisation flags use camel-case values
 * beginning with "is", while the rest are snake_case.
 */
package com.telvero.ml.common;

/**
 * This class contains all intent keys.
 */

public class IntentKeys {

    public static String courseId = "course_id";
    public static String courseName = "course_name";
    public static String lessonName = "lesson_name";
    public static String lessonId = "lesson_id";
    public static String lessonNo = "lesson_no";
    public static String showAssessmentAnalytics = "isShowAssessmentAnalytics";
    public static String showRightAssessmentAnalytics = "isShowRightAssessmentAnalytics";
    public static String assessmentRandomisation = "isAssessmentRandomisation";
    public static String showModuleAnalytics = "isShowModuleAnalytics";
    public static String showCourseAnalytics = "isShowCourseAnalytics";

    public static String cardData = "card_data";
    public static String noOfCards = "no_of_cards";
    public static String cardPos = "card_pos";
    /**
     * Holds a file name rather than a key name like the rest of the class.
     */
    public static String indexHtml = "index.html";
}
