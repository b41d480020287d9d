/*
 * Builds the intents that open the bot screens. Both launchBot overloads hand off to
 * startBotActivity, which puts the bot extras on the intent and adds the JSON payload only when
 * one is given. launchBotList opens the bot list screen for a given URL.
 */
package com.telvero.ml.ui;

import android.content.Context;
import android.content.Intent;

import com.telvero.ml.activities.BotActionActivity;
import com.telvero.ml.activities.BotSubListActivity;

import org.json.JSONObject;

/**
 * BotLauncher starts the bot screens with their intent extras.
 */
public class BotLauncher {

    /**
     * Opens the bot with no auto-populate data, so the "autoPopulateData" extra is left out.
     */
    public static void launchBot(Context context, String courseId, String courseCategoryId,
            String applicationFullName, boolean isFromCreateTask, String Bot) {
        startBotActivity(context, courseId, courseCategoryId, applicationFullName, isFromCreateTask, Bot, null);
    }

    public static void launchBot(Context context, String courseId, String courseCategoryId,
            String applicationFullName, boolean isFromCreateTask, String Bot, JSONObject jsonObject) {
        startBotActivity(context, courseId, courseCategoryId, applicationFullName, isFromCreateTask, Bot, jsonObject);
    }

    /**
     * The course id goes in as "BOT_ID", the category id as "COLOR_ID" and the Bot argument as
     * "jumpTo"; "is_survey_poll" is always false on this path.
     */
    static void startBotActivity(Context context, String courseId, String courseCategoryId,
            String applicationFullName, boolean isFromCreateTask, String Bot, JSONObject jsonObject) {
        Intent intent = new Intent(context, BotActionActivity.class);
        intent.putExtra("BOT_ID", courseId);
        intent.putExtra("is_survey_poll", false);
        intent.putExtra("COLOR_ID", courseCategoryId);
        intent.putExtra("Application", applicationFullName);
        intent.putExtra("IS_CREATE_TASK", isFromCreateTask);
        intent.putExtra("jumpTo", Bot);
        if (jsonObject != null) {
            // The JSON is sent as its string form, so the receiving screen has to parse it back.
            intent.putExtra("autoPopulateData", jsonObject.toString());
        }
        context.startActivity(intent);
    }

    /**
     * Only the application name and the list URL are passed; no bot id is set.
     */
    public static void launchBotList(Context context, String applicationFullName, String url) {
        Intent launchBotList = new Intent(context, BotSubListActivity.class);
        launchBotList.putExtra("Application", applicationFullName);
        launchBotList.putExtra("BOT_LIST_URL", url);
        context.startActivity(launchBotList);
    }
}
