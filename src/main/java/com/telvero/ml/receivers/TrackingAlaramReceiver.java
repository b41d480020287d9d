/*
 * Daily reminder alarm per course. Each firing for a "course_id" extra asks the application's
 * session manager whether the course is completed, cancelling the alarm if so, and otherwise
 * re-arms it for the user's learning hour. That hour comes from AppPreferences.getLearningHour as
 * minutes after midnight, with -1 meaning unset, which stops rescheduling. cancelAlarm and
 * scheduleAlarm build matching PendingIntents keyed by the parsed course id, so the id must be an
 * integer string and each course has a single alarm slot.
 */
package com.telvero.ml.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.utils.AppPreferences;

import java.util.Calendar;
import java.util.Date;

public class TrackingAlaramReceiver extends BroadcastReceiver {
    String courseId;
    MlearningApplication app;
    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.e("TrackingAlaramReceiver","TrackingAlaramReceiver");
        app = (MlearningApplication) context.getApplicationContext();

        if(intent!=null){
            courseId = intent.getStringExtra("course_id");

            if (AppHelper.isValidString(courseId)) {
                if (!isCourseDone(courseId,context)) {
                    long time = AppPreferences.getLearningHour(context);

                    if (time != -1) {
                        Date currentTime = new Date();
                        Calendar calendar = Calendar.getInstance();
                        // Minutes split into hour and minute: 570 gives 570 / 60 = 9 and 570 % 60
                        // = 30, that is 9:30 today. Milliseconds are left at the current value.
                        calendar.set(Calendar.HOUR_OF_DAY, (int) (time / 60));
                        calendar.set(Calendar.MINUTE, (int) (time % 60));
                        calendar.set(Calendar.SECOND, 0);
                        Date settingTime = calendar.getTime();
                        Date now = new Date();
                        Calendar compareTime = Calendar.getInstance();
                        compareTime.setTime(now);
                        compareTime.set(Calendar.SECOND, 0);
                        // Milliseconds from today's setting time to now. The value is negative
                        // while the setting time is still ahead.
                        long timeDif = now.getTime() - settingTime.getTime();
                        // An alarm firing at or after the setting time re-arms for the next day.
                        if (settingTime.after(now)) {

                            cancelAlarm(context,courseId);
                            scheduleAlarm(context, courseId, settingTime.getTime() - now.getTime());

                        } else {//schedule for next day;
                            cancelAlarm(context,courseId);
                            // Example: now 9:45:00.200 and setting time 9:30:00.200 give timeDif
                            // 900000, so the delay is 86400000 - 900000 = 85500000 ms, which lands
                            // on 9:30 the next day.
                            scheduleAlarm(context, courseId, (24 * 60 * 60 * 1000L) - timeDif);

                        }
                    }
                }
            }
        }
    }

    /**
     * A completed course also has its alarm cancelled. An exception counts as not completed, so
     * rescheduling goes ahead.
     */
    private boolean isCourseDone(String courseId,Context context) {
        boolean isCourseDone = false;
        try {
           app.getSessionManager().openWritableDatabase();
               isCourseDone = app.getSessionManager().isCourseCompleted(courseId);
               if (isCourseDone) {
                cancelAlarm(context,courseId);
               }

        } catch (Exception e) {
            e.printStackTrace();

        }
        return isCourseDone;
    }

    private void cancelAlarm(Context context, String courseId) {
        Intent intent = new Intent(context, TrackingAlaramReceiver.class);
        // Intent matching ignores extras, so this intent with the same request code finds the
        // PendingIntent built in scheduleAlarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(courseId), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null && pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }


    /**
     * millis is an offset from now. RTC does not wake a sleeping device, and setExact is used from
     * KitKat onward because set became inexact there.
     */
    public static void scheduleAlarm(Context context, String courseId, long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(calendar.getTimeInMillis() + millis);

        Intent intent = new Intent(context, TrackingAlaramReceiver.class);
        intent.putExtra("course_id", courseId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(courseId), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
        }
    }
}
