/*
 * Alarm receiver that opens NotificationForHtmlActivity for a snippet unless its end time has
 * passed or a phone call blocks it. onReceive unmarshals the SnippetDetailsPojo from the
 * "courseDetails" byte extra, reads the course's first snippet settings row to build endDateTime,
 * and records now. It continues only when an end time was obtained. With a SIM present, it waits
 * for call-state callbacks and launches when the phone is idle; without one, it tries at once. The
 * fields carry state from onReceive into the listener and showNotificationIfIdle, notably
 * notifyAllowed, which ringing or an active call clears.
 */
package com.telvero.ml.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.telvero.ml.activities.NotificationForHtmlActivity;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.pojo.SnippetDetailsPojo;
import com.telvero.ml.pojo.SnippetSettingsPojo;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.CourseDatabase;
import com.telvero.ml.utils.ParcelHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SnippetAlarmReceiver extends BroadcastReceiver {
    private String endDate;
    private String endTime;
    private Date endDateTime;
    private Date now;
    private String htmlLink;
    private Context context;
    /**
     * Stays 0 when the course id string is not valid, and that 0 is then used for the settings
     * lookup.
     */
    private int courseId;
    private SnippetDetailsPojo courseDetails;
    private TelephonyManager telephonyManager;
    private boolean notifyAllowed = true;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        courseDetails = ParcelHelper.unmarshall( intent.getByteArrayExtra( "courseDetails" ), SnippetDetailsPojo.CREATOR );
        htmlLink = courseDetails.getHtmlLink();

        if(AppHelper.isValidString( courseDetails.getCourseid() )){
            courseId = Integer.parseInt( courseDetails.getCourseid() );
        }

        CourseDatabase courseDatabase = new CourseDatabase( context );
        try {
            courseDatabase.openWritableDatabase();
            ArrayList<SnippetSettingsPojo> settings = courseDatabase.getSnippetSettings( courseId );
            if (settings != null && settings.size() > 0) {

                // Only the first settings row counts. Its end date and end time are joined with a
                // space and parsed by CourseDatabase.parseDate.
                endDate = settings.get( 0 ).getEndDate();
                endTime = settings.get( 0 ).getEndtime();
                endDateTime = CourseDatabase.parseDate( endDate + " " + endTime );

                now = new Date();

            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        finally {
            // Runs even when the lookup throws, so the database transaction is always finished.
            courseDatabase.finishTransaction();
        }

        final SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        final SimpleDateFormat format = new SimpleDateFormat("HH:mm",Locale.US);

        // When no settings row was found or the lookup failed, endDateTime stays null and nothing
        // further happens.
        if (endDateTime != null && AppHelper.isValidString( endDateTime.toString() )) {
            if (hasSim( context )) {
                listenForCallState();
            } else {
                showNotificationIfIdle();
            }
        }
    }

    private void listenForCallState() {
        try {
            final TelephonyManager manager = (TelephonyManager)
                    context.getSystemService( Context.TELEPHONY_SERVICE );
            manager.listen(new PhoneStateListener() {
                                        @Override
                                        public void onCallStateChanged(int state, String incomingNumber) {

                                            // The raw states 1, 2 and 0 are TelephonyManager's
                                            // CALL_STATE_RINGING, CALL_STATE_OFFHOOK and
                                            // CALL_STATE_IDLE.
                                            if (state == 1) {

                                                AppPreferences.logInfo( "Phone Is Riging@@@@@@@@@@@@@","Phone Is Riging" );
                                                notifyAllowed = false;
                                            }
                                            if (state == 2) {
                                                AppPreferences.logInfo( "Phone is Currently in A call","Phone is Currently in A call"  );
                                                notifyAllowed = false;
                                            }

                                            // Trace: idle with notifyAllowed true tries the launch
                                            // and unregisters. After ringing, the first idle only
                                            // resets notifyAllowed to true and keeps listening, so
                                            // the next idle callback launches and unregisters.
                                            if (state == 0) {
                                                boolean wasAllowed = notifyAllowed;
                                                showNotificationIfIdle();
                                                if (wasAllowed) {
                                                    manager.listen( this, PhoneStateListener.LISTEN_NONE );
                                                }

                                            }
                                        }
                                    },
                    PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNotificationIfIdle() {

        AppPreferences.logInfo( "Phone Is idle@@@@@@@@@@@@@","Phone Is idle" );
        if (notifyAllowed) {
            // Compares the end time with the moment captured in onReceive, not with the time of
            // the idle callback.
            if (endDateTime.compareTo( now ) > 0) {

                Intent intent = new Intent( context, NotificationForHtmlActivity.class );
                intent.putExtra( "HTML_LINK", htmlLink );
                intent.putExtra( "fromRepository", false );
                Bundle bundle  = new Bundle();
                bundle.putParcelable( "courseDetails", courseDetails );
                intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's
                // non-activity context.
                intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                intent.putExtras(bundle);
                context.startActivity( intent );
            }
        }

        else {
            notifyAllowed = true;
        }
    }


    /**
     * Any SIM state other than SIM_STATE_ABSENT counts as present, including unknown or locked
     * states. An exception yields false.
     */
    public boolean hasSim(Context context){
        boolean hasActiveSim = false;
        try {

            telephonyManager = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
            if (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT){
                hasActiveSim = true;
            }
        }catch (Exception e){
            e.printStackTrace();

        }
        return hasActiveSim;
    }

}
