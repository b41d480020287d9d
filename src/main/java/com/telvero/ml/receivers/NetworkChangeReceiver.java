/*
 * On a connectivity broadcast, checks whether Wi-Fi or mobile data is connected and, if so,
 * uploads queued redo events before starting SynchronizeDataService. getRedoData reads every
 * queued event through AppHelper.queryAllEvents, merges the rows per course id into InfoBundles
 * and builds a JSON array, recording each id in the static courseIds set along the way. The array
 * is posted to ApiConstants.courseRedoUrl. A successful response deletes the events for the ids in
 * courseIds, and any response then starts the sync service, while onFailure does neither. With
 * nothing queued, the service is started directly, but only when the app's process is in the
 * foreground.
 */
package com.telvero.ml.receivers;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.dbpojo.InfoBundle;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.services.SynchronizeDataService;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Static and only ever added to in this class, so ids gathered by earlier getRedoData calls
     * stay in the set and are included in the delete after a later successful upload.
     */
    private static HashSet<String> courseIds = new HashSet<String>();
    private JsonArray redoData;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo networkInfo = connectivityManager
                .getNetworkInfo( ConnectivityManager.TYPE_WIFI );

        final NetworkInfo mobileNwInfo = connectivityManager
                .getNetworkInfo( ConnectivityManager.TYPE_MOBILE );

        // Only the Wi-Fi and mobile network types are consulted. Any other transport counts as
        // disconnected and just logs.
        if ((networkInfo != null && networkInfo.isConnected()) || (mobileNwInfo != null && mobileNwInfo.isConnected())) {

            redoData = getRedoData( context );
            if (redoData.size() > 0) {
                String url = ApiConstants.courseRedoUrl;
                try {
                    Retrofit retrofitClient = RetrofitClient.createRetrofit();
                    ApiInterface jsonUrl = retrofitClient.create( ApiInterface.class );
                    //Defining the Call object
                    Call<JsonObject> call = jsonUrl.getDataCommon( url,redoData );
                    // enqueue runs asynchronously, so the log call below executes before the
                    // response callback.
                    call.clone().enqueue( new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                            // A successful HTTP response deletes the queued events for the
                            // collected ids. On an error status or failure the events stay queued
                            // for the next connectivity change.
                            if (response.isSuccessful()) {
                                // Ids are comma-joined, for example {"12","15"} becomes "12,15" or
                                // "15,12", because HashSet iteration order is not fixed.
                                AppHelper.deleteEventsByIds( context,TextUtils.join( ",",courseIds ) );
                            }
                            startSyncService( context );
                        }
                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                        }
                    } );

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else{
                startSyncService( context );
            }
            AppPreferences.logInfo( "Netowk Available ","Flag No 1" );
        }
        else {
            AppPreferences.logInfo( "Netowk  Not Available ","Flag No 1" );
        }
    }

    private void startSyncService(final Context context) {

        final Intent intentToStart = new Intent(context,SynchronizeDataService.class);
        intentToStart.putExtra( "internet_key","OFF" );
        try{

            // On Android 8 and later, startService from a background app throws
            // IllegalStateException. The foreground check avoids that case, and the catch covers
            // the rest.
            if(!isAppInBackground( context )){
                context.startService( intentToStart );
            }
        }catch(Exception e){
            e.printStackTrace();

        }
    }

    /**
     * Starts from true, so an exception or the absence of a matching process reports background.
     * Above KITKAT_WATCH it looks for a foreground-importance process whose package list contains
     * this package. On older versions it compares the top activity of the most recent task.
     */
    private boolean isAppInBackground(final Context context) {
        boolean isInBackground = true;
        try{

            ActivityManager am = (ActivityManager) context
                    .getSystemService( Context.ACTIVITY_SERVICE );
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                List<ActivityManager.RunningAppProcessInfo> runningProcesses = am
                        .getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : processInfo.pkgList) {
                            if (activeProcess.equals( context.getPackageName() )) {
                                isInBackground = false;
                            }
                        }
                    }
                }
            } else {
                List<ActivityManager.RunningTaskInfo> taskInfo = am
                        .getRunningTasks( 1 );
                ComponentName componentInfo = taskInfo.get( 0 ).topActivity;
                if (componentInfo.getPackageName().equals( context.getPackageName() )) {
                    isInBackground = false;
                }
            }
        }catch(Exception e){
            e.printStackTrace();

        }

        return isInBackground;
    }


    public static JsonArray getRedoData(Context context) {

        JsonArray jsonArray = new JsonArray();
        // LinkedHashMap keeps course ids in first-seen order, so the JSON array follows cursor
        // order.
        LinkedHashMap<String, InfoBundle> listMap = new LinkedHashMap<String, InfoBundle>();
        Cursor cursor = AppHelper.queryAllEvents( context );
        int cursorCount = cursor.getCount();
        if (cursor != null && cursorCount > 0) {
            while (cursor.moveToNext()) {

                String courseId = cursor.getString( cursor.getColumnIndex( "c_id" ) );
                String redoType = cursor.getString( cursor.getColumnIndex( "redo_type" ) );
                String redoTime = cursor.getString( cursor.getColumnIndex( "time" ) );
                String moduleId = cursor.getString( cursor.getColumnIndex( "modules_id" ) );
                String progress = cursor.getString( cursor.getColumnIndex( "course_progress" ) );
                // For a course id seen before, the row's time is appended, progress is overwritten
                // with this row's value, and a "course" row also replaces the type and module. For
                // example, rows (c1, module, t1, m1, p1) then (c1, course, t2, m2, p2) merge to
                // type course, code m2, note p2 and items [t1, t2].
                if (listMap.get( courseId ) != null) {
                    InfoBundle newBundle = listMap.get( courseId );
                    newBundle.getItems().add( redoTime );
                    newBundle.setNote( progress );
                    if (redoType.equals( "course" )) {
                        newBundle.setType( redoType );
                        newBundle.setCode( moduleId );
                    }
                } else {
                    InfoBundle newBundle = new InfoBundle();
                    newBundle.setName( courseId );
                    newBundle.setType( redoType );
                    // Only the first row of a course has its time split on commas. Later rows
                    // append their time string whole.
                    newBundle.setItems( new ArrayList<String>( Arrays.asList( redoTime.split( "," ) ) ));
                    newBundle.setCode( moduleId );
                    newBundle.setNote( progress );
                    listMap.put( courseId, newBundle );
                }
            }
        }

        // Each merged bundle becomes one object with courseId, moduleNumber, redoType, progress
        // and a redoTime array built from the collected times.
        for (InfoBundle infoBundle : listMap.values() ) {

            JsonObject redoObj = new JsonObject();
            courseIds.add( infoBundle.getName() );

            redoObj.addProperty( "courseId",infoBundle.getName() );
            redoObj.addProperty( "moduleNumber",infoBundle.getCode() );
            redoObj.addProperty( "redoType",infoBundle.getType() );
            redoObj.addProperty( "progress",infoBundle.getNote() );

            redoObj.add( "redoTime",  new Gson().toJsonTree(infoBundle.getItems().toArray()));
            jsonArray.add( redoObj );
        }

        return jsonArray;
    }
}
