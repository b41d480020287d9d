/*
 * Shared intent extra key names and a mutable static request mode.
 */
package com.telvero.ml.utils;

public class IntentExtraKeys {

    public static String titleExtra = "TITLE";
    public static int requestMode;

    public static String fromAddEditMemberExtra = "FROM_ADD_EDIT_MEMBER";
}
