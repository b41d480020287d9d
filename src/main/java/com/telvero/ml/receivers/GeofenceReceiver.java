/*
 * Receives geofence transition broadcasts, posts a notification naming the first triggering
 * geofence, and records the event in the local CourseDatabase. onReceive stores the context in a
 * field that showNotification and saveEvent both read, so the helpers only work after onReceive
 * has set it. saveEvent posts its own "DB ..." notification, so an enter, exit or dwell event
 * produces two notifications with id 0, and the second replaces the first. Events reported with an
 * error are dropped before anything is shown or saved.
 */
package com.telvero.ml.receivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.comviva.palmleaf.R;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.telvero.ml.dbpojo.AddressPojo;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.utils.CourseDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GeofenceReceiver extends BroadcastReceiver {
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context=context;
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            return;
        }
        int transition = geofencingEvent.getGeofenceTransition();
        // Dwell falls into the else branch below, so it is announced as "Exiting from". Only the
        // request id of the first triggering geofence is used, even when several fire together.
        if(transition == Geofence.GEOFENCE_TRANSITION_ENTER || transition == Geofence.GEOFENCE_TRANSITION_EXIT || transition == Geofence.GEOFENCE_TRANSITION_DWELL){
            String place = geofencingEvent.getTriggeringGeofences().get(0).getRequestId();
            if(transition == Geofence.GEOFENCE_TRANSITION_ENTER)
                showNotification("Entering to " + place);
            else
                showNotification("Exiting from " + place);
        }
        // Runs for every non-error event. For any other transition code the record gets only the
        // zip marker and timestamp, with no state or street.
        saveEvent(geofencingEvent);
    }
    void showNotification(String msg){
        String CHANNEL_ONE_ID = "notify_002";
        Intent intent = new Intent(context, MainDrawerActivity.class);
        // The current time truncated to int is used as the request code, so successive
        // notifications get separate PendingIntents.
        PendingIntent pending = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0);
        Notification notifyDetails = new NotificationCompat.Builder(context, CHANNEL_ONE_ID)
                .setContentTitle("New mail from Intent")
                .setContentText("" + msg)
                .setSmallIcon(R.drawable.app_icon)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O onward. Creating the same channel id again does not
        // duplicate it, so repeating this on every call is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Channel human readable title";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ONE_ID, name, importance);
            manager.createNotificationChannel(mChannel);
        }
        int notify_key = 0;
        manager.notify(notify_key, notifyDetails);
    }
    void saveEvent(GeofencingEvent geofencingEvent){
        AddressPojo addressPojo = new AddressPojo();
        int transition = geofencingEvent.getGeofenceTransition();
        if(transition == Geofence.GEOFENCE_TRANSITION_ENTER || transition == Geofence.GEOFENCE_TRANSITION_EXIT || transition == Geofence.GEOFENCE_TRANSITION_DWELL) {
            String place = geofencingEvent.getTriggeringGeofences().get(0).getRequestId();
            addressPojo.setState(place);
            if(transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                addressPojo.setStreet("ENTER");
                showNotification("DB Entering to " + place);
            }
            else {
                addressPojo.setStreet("EXIT");
                showNotification("DB Exiting from " + place);
            }
        }

         // AddressPojo fields are reused: state holds the geofence id, street holds ENTER or EXIT,
         // zip holds the fixed "F", and city holds a US-locale timestamp with milliseconds.
         addressPojo.setZip("F");
        addressPojo.setCity(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));

        // A new CourseDatabase is built for each event, and the record is passed to
        // insertGeofenceRecord.
        CourseDatabase database=new CourseDatabase(context);
        database.insertGeofenceRecord(addressPojo);
    }
}
