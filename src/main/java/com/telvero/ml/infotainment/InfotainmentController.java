/*
 * Drives a dismissable banner that shows one not-yet-seen infotainment item at a time and opens
 * its downloaded HTML content when tapped. Items come from the session manager's local store.
 * refreshItems decides whether to re-fetch the list, on a new day or after more than 120 minutes.
 * fetchFromServer stores the response, then chains downloadNextItem to fetch each item's zip
 * through ZipDownloadTask one after another. The shared syncing flag stops showIfDue from starting
 * another refresh mid-sync. showIfDue and onItemClicked share lastShownMinute and
 * minIntervalMinutes to space out showings, and view and click events are counted in preferences
 * and sent when online.
 */
package com.telvero.ml.infotainment;

import android.app.PendingIntent;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.activities.NotificationForHtmlActivity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.pojo.SnippetDetailsPojo;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class InfotainmentController {

    private ViewGroup container;
    /**
     * Minimum number of minutes, as counted by minutesSinceDayStart, between two showings of the
     * banner.
     */
    int minIntervalMinutes;
    /**
     * Minute of the day of the last showing or click; set at construction, so nothing shows during
     * the first minIntervalMinutes.
     */
    int lastShownMinute;
    private MainDrawerActivity activity;
    private MlearningApplication application;
    private List<InfotainmentItem> items = new ArrayList<>();
    /**
     * Set when fetchFromServer starts a request. Cleared when the request ends with nothing to
     * store, or when the download chain finishes or loses the network.
     */
    private Boolean syncing = false;
    final int defaultInterval = 5;
    final int fallbackInterval = 5;

    public InfotainmentController(MainDrawerActivity activity, ViewGroup container) {
        this.activity = activity;
        this.minIntervalMinutes = defaultInterval;
        this.lastShownMinute = minutesSinceDayStart();
        this.container = container;
        application = (MlearningApplication) activity.getApplication();
        // Seeds items with the same "N" query that showIfDue and fetchFromServer use, so the
        // banner has data before any network result arrives.
        items = application.getSessionManager().getInfotainmentItems("N",false);
        // May start a server fetch; if no fetch starts, it reloads the same list.
        refreshItems(true);

        TextView close = (TextView) container.findViewById(R.id.cross);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding without marking the item shown means the same item comes back at the next
                // due showIfDue.
                InfotainmentController.this.container.setVisibility(View.GONE);
            }
        });

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InfotainmentController.this.onItemClicked();
            }
        });

    }

    /**
     * A fetch is needed when no sync date is stored or it differs from today's dd-MM-yyyy. On the
     * same day, a fetch happens only when more than 120 minutes have passed since
     * INFOTAINMENT_SYNC_TIME_KEY, e.g. a sync at minute 600 and now 721 gives 121 and a fetch.
     * When no fetch starts and refreshItems is true, items is reloaded from the store.
     */
    void refreshItems(Boolean refreshItems) {
        String savedDate = AppPreferences.getPrefOrEmpty("INFOTAINMENT_SYNC_DATE_KEY");
        String currentDate = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
        Boolean call = false;
        int now = minutesSinceDayStart();
        if (savedDate.equalsIgnoreCase("") || !currentDate.equalsIgnoreCase(savedDate)) {
            call = true;
            // Runs synchronously before the asynchronous fetch, so old rows and folders are gone
            // before saveInfotainments writes the new list.
            clearCache();
            fetchFromServer();
        } else {
            int inter = now - AppPreferences.getPrefInt("INFOTAINMENT_SYNC_TIME_KEY");
            if (inter > 120) {
                call = true;
                fetchFromServer();
            }
        }
        if (!call) {
            if (refreshItems) {
                List<InfotainmentItem> items = application.getSessionManager().getInfotainmentItems("N",false);
                this.items = items;
            }
        }
    }

    /**
     * Failed download count per detailsId, stored as a decimal string and kept only in memory, so
     * counts start over with each new controller.
     */
    private Map<String, String> downloadAttempts = new HashMap<>();

    // Downloads missing items one at a time; an item is skipped after three failed attempts.
    private void downloadNextItem() {
        // Going offline ends the sync; the chain is not resumed until a later fetchFromServer.
        if (!AppHelper.isNetworkAvailable(activity)) {
            syncing = false;
            return;
        }

        for (InfotainmentItem item : items) {
            String name = item.getDocumentName().split("\\.")[0];
            String localPath = AppHelper.getLearningContentDir(activity).getAbsolutePath() + "/" + item.getCourseCode() + "/" + name;
            File file = new File(localPath);
            if (downloadAttempts.get(item.getDetailsId()) != null && Integer.parseInt(downloadAttempts.get(item.getDetailsId())) > 2) {
                continue;
            }
            if (file.exists()) {
                continue;
            }
            ZipDownloadTask task = new ZipDownloadTask(item, activity, application);
            task.setListener(new ZipDownloadTask.DownloadCallback() {
                @Override
                public void onResult(String result) {
                    // Any result other than "File Downloaded" counts as a failure, including
                    // empty, "Course Expired" and cancelled results.
                    if (!result.equalsIgnoreCase("File Downloaded")) {
                        if (downloadAttempts.get(item.getDetailsId()) == null) {
                            downloadAttempts.put(item.getDetailsId(), "1");
                        } else {
                            int currentCount = Integer.parseInt(downloadAttempts.get(item.getDetailsId()));
                            downloadAttempts.put(item.getDetailsId(), (currentCount + 1) + "");
                        }
                    }
                    // Recursing from the callback keeps downloads strictly sequential; each pass
                    // rescans items from the top and skips present or exhausted ones.
                    downloadNextItem();
                }
            });
            task.execute();
            // Returning here ensures that only one task is in flight at a time.
            return;
        }

        // Reached when every item's folder exists or its attempts are used up.
        syncing = false;
    }

    /**
     * Loads items with the ("", true) query and deletes each one's unpacked folder, then empties
     * the whole infotainment table.
     */
    void clearCache() {
        List<InfotainmentItem> items = application.getSessionManager().getInfotainmentItems("",true);
        for (InfotainmentItem item : items) {

            String name = item.getDocumentName().split("\\.")[0];
            String localPath = AppHelper.getLearningContentDir(activity).getAbsolutePath() + "/" + item.getCourseCode() + "/" + name;
            File file = new File(localPath);
            // isWithin rejects course codes or names containing .. that would resolve outside the
            // content directory.
            if (isWithin(AppHelper.getLearningContentDir(activity), file) && file.exists()) {
                deleteRecursively(file);
            }
        }
        application.getSessionManager().executeSql("DELETE FROM infotainment");
    }

    /**
     * Compares canonical paths, so .. segments and links are resolved. The trailing separator
     * stops a sibling such as content2 from matching base content, and the base itself does not
     * count as within. An IOException counts as outside.
     */
    private static boolean isWithin(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            return target.getCanonicalPath().startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Children are deleted before their directory because File.delete removes only empty
     * directories; delete results are not checked.
     */
    void deleteRecursively(File f) {
        if (f.isDirectory()) {
            for (File c : f.listFiles())
                deleteRecursively(c);
        }
        f.delete();
    }

    /**
     * Shows the first item whose isShown equals N, but only while the banner is hidden and the
     * interval since lastShownMinute has passed.
     */
    public void showIfDue() {
        if (container.getVisibility() == View.VISIBLE) {
            return;
        }
        if (!syncing) {
            refreshItems(false);
        }
        int now = minutesSinceDayStart();
        // With lastShownMinute 600 and an interval of 5, minutes 600 to 604 return early and 605
        // shows. When now is below lastShownMinute, as after midnight, the check passes at once.
        if (now >= lastShownMinute && now - lastShownMinute < minIntervalMinutes) {
            return;
        }
        // The in-memory list is only a gate here; it is reloaded from the store below before an
        // item is chosen.
        if (items == null || items.size() == 0) {
            return;
        }
        if(minIntervalMinutes == defaultInterval){
            minIntervalMinutes = fallbackInterval;
        }
        // Stamping before the loop restarts the interval even if no unseen item is found.
        lastShownMinute = now;
        List<InfotainmentItem> items = application.getSessionManager().getInfotainmentItems("N",false);
        this.items = items;
        for (InfotainmentItem item : items) {
            if (item.getIsShown().equalsIgnoreCase("N")) {


                // The view is counted once per showing, before the banner becomes visible.
                recordViewEvent();
                MlearningApplication.getInstance().trackEvent("INFOTAINMENT_SCREEN","VIEW_EVENT");


                container.setVisibility(View.VISIBLE);
                TextView textView = (TextView) container.findViewById(R.id.moodResponseView);
                textView.setText(item.getMessage());
                AppCompatImageView mood_emoji_bg = (AppCompatImageView) container.findViewById(R.id.emoji);
                mood_emoji_bg.setVisibility(View.GONE);

                break;

            }
        }
    }


    float swipeStartX = 0;
    float swipeStartY = 0;
    boolean hasPendingView = false;

    /**
     * Acts on the first unseen item in items, which matches the one showIfDue displayed. It marks
     * the item shown in the table and in memory, records the click, and opens
     * NotificationForHtmlActivity on the item's local start page.
     */
    void onItemClicked() {
        for (InfotainmentItem item : items) {
            if (item.getIsShown().equalsIgnoreCase("N")) {
                int now = minutesSinceDayStart();
                if(minIntervalMinutes == defaultInterval){
                    minIntervalMinutes = fallbackInterval;
                }
                lastShownMinute = now;
                String detailsId = item.getDetailsId();
                // sqlEscapeString quotes and escapes the id; a null id becomes SQL null, which
                // matches no row under =.
                application.getSessionManager().executeSql("UPDATE infotainment set isShown='Y' where details_id = "
                        + (detailsId == null ? "null" : DatabaseUtils.sqlEscapeString(detailsId)));
                item.setIsShown("Y");

                String name = AppHelper.getBaseName(item.getDocumentName());
                String snippetJsonPath = AppHelper.buildSnippetJsonUrl(
                        activity, item.getCourseCode(), name);
                // Turns the file URL from buildSnippetJsonUrl into a path to test whether the
                // snippet manifest is on disk.
                boolean hasManifest = new File(URI.create(snippetJsonPath).getPath()).exists();
                String startPageName = item.getDocumentName();
                // With a manifest, a document intro.zip gives start page intro and a URL ending
                // <name>/intro.html; without one, it stays intro.zip and the URL ends
                // <name>/intro.zip.html.
                if (hasManifest) {
                    startPageName = startPageName.split("\\.")[0];
                }

                MlearningApplication.getInstance().trackEvent("INFOTAINMENT_SCREEN","CLICK_EVENT");

                recordClickEvent();

                SnippetDetailsPojo snippetDetailsPojo = new SnippetDetailsPojo();
                snippetDetailsPojo.setCourseid(item.getCourseId());
                snippetDetailsPojo.setSnippetId(item.getDetailsId());
                snippetDetailsPojo.setDocumentpath(item.getDocumentName());
                snippetDetailsPojo.setOrderid(item.getDisplayOrder());
                snippetDetailsPojo.setSnippet_ZipFileSize(item.getZipFileSize());
                snippetDetailsPojo.setSnippet_UnzipFileSize(item.getUnzipFileSize());
                snippetDetailsPojo.setCoursecode(item.getCourseCode());
                snippetDetailsPojo.setCoursetitle(item.getCourseTitle());
                snippetDetailsPojo.setLike_status("F");

                String  url = "file:///" + AppHelper.getLearningContentDir(activity)
                        .getAbsolutePath() + "/" + snippetDetailsPojo.getCoursecode() + "/" +
                        name + "/" + startPageName + ".html";
                Intent intent = new Intent(activity, NotificationForHtmlActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The banner is hidden before the activity starts, so it is not still visible when
                // the user comes back.
                container.setVisibility(View.GONE);
                intent.putExtra("HTML_LINK", url);
                intent.putExtra("isFromInfotainment", true);
                intent.putExtra("title", "Learning Byte");
                intent.putExtra("fromRepository", false);
                Bundle args = new Bundle();
                args.putParcelable("courseDetails", snippetDetailsPojo);
                intent.putExtras(args);
                activity.startActivity(intent);
                item.setIsShown("Y");
                return;
            }
        }
    }

    /**
     * Whole minutes since DateUtils.startOfDay of now; the integer division drops partial minutes,
     * e.g. 10:15:59 after a midnight start gives 615.
     */
    int minutesSinceDayStart() {
        Date date = DateUtils.startOfDay(new Date());
        int mins = (int) ((new Date().getTime() - date.getTime()) / (60 * 1000));
        return mins;
    }

    /**
     * Does nothing when offline. Otherwise syncing stays true until the request fails or yields
     * nothing to store, or downloadNextItem finds nothing left to fetch or loses the network.
     */
    void fetchFromServer() {
        if (!AppHelper.isNetworkAvailable(activity)) {
            return;
        }
        syncing = true;

        String url = ApiConstants.infotainmentListUrl;

        Retrofit retrofit = RetrofitClient.createRetrofit();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        Call<InfotainmentResponse> appDetails = apiInterface.getInfotainments(url);

        appDetails.clone().enqueue(new Callback<InfotainmentResponse>() {
            @Override
            public void onResponse(Call<InfotainmentResponse> call, Response<InfotainmentResponse> response) {

                if (response != null && response.isSuccessful()) {
                    int code = response.code();
                    // isSuccessful accepts any 2xx status, so this turns away the other 2xx codes,
                    // such as 204, as nothing to store.
                    if (code != 200) {
                        syncing = false;
                        return;
                    }
                    InfotainmentResponse content = response.body();
                    List<InfotainmentItem> mCourses = content.getItems();

                    if (mCourses == null) {
                        syncing = false;
                        return;
                    }
                    if (mCourses.size() == 0) {
                        syncing = false;
                        return;
                    }

                    // The sync date and minute are written only after a non-empty list is stored,
                    // so empty or failed responses leave the next refreshItems free to fetch
                    // again.
                    application.getSessionManager().saveInfotainments(mCourses);

                    List<InfotainmentItem> items = application.getSessionManager().getInfotainmentItems("N",false);
                    InfotainmentController.this.items = items;

                    AppPreferences.setPrefValue("INFOTAINMENT_SYNC_DATE_KEY",
                        new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()));
                    AppPreferences.setPrefInt("INFOTAINMENT_SYNC_TIME_KEY", minutesSinceDayStart());
                    // Starts the sequential zip downloads; syncing stays true until that chain
                    // ends.
                    downloadNextItem();
                } else {
                    syncing = false;
                }
            }

            @Override
            public void onFailure(Call<InfotainmentResponse> call, Throwable t) {
                syncing = false;
            }
        });

    }

    /**
     * Keeps a pending count in INFOTAINMENT_CLICK_SYNC. Offline, each click adds one. Online, the
     * count plus this click is appended to trackClickUrl and the pref is reset to 0 before
     * sending. E.g. two offline clicks store 2, and the next online click sends 3.
     */
    void recordClickEvent() {
        int prefInt = AppPreferences.getPrefInt("INFOTAINMENT_CLICK_SYNC");
        int newIntPref = prefInt == 0 ? 1 : prefInt + 1;
        final String trackUrl = ApiConstants.trackClickUrl + newIntPref;
        if (AppHelper.isNetworkAvailable(activity)) {
            AppPreferences.setPrefInt("INFOTAINMENT_CLICK_SYNC", 0);
            sendTrackingEvent(trackUrl);
        } else {
            AppPreferences.setPrefInt("INFOTAINMENT_CLICK_SYNC", newIntPref);
        }
    }

    /**
     * Uses the same pending-count scheme as recordClickEvent, with INFOTAINMENT_VIEW_SYNC and
     * trackViewUrl.
     */
    void recordViewEvent() {
        int prefInt = AppPreferences.getPrefInt("INFOTAINMENT_VIEW_SYNC");
        int newIntPref = prefInt == 0 ? 1 : prefInt + 1;
        final String trackUrl = ApiConstants.trackViewUrl + newIntPref;
        if (AppHelper.isNetworkAvailable(activity)) {
            AppPreferences.setPrefInt("INFOTAINMENT_VIEW_SYNC", 0);
            sendTrackingEvent(trackUrl);
        } else {
            AppPreferences.setPrefInt("INFOTAINMENT_VIEW_SYNC", newIntPref);
        }
    }

    /**
     * Sends a request for the given URL and only logs the outcome; nothing is retried or written
     * back to preferences.
     */
    void sendTrackingEvent(final String trackUrl) {
        Retrofit retrofit = RetrofitClient.createRetrofit();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        Call<Void> call = apiInterface.updateRequest1(trackUrl);
        Log.e("track_notification-", trackUrl);
        call.clone().enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Log.e("track_notification-", trackUrl+"@@@@ "+response.toString());
                try {
                    if (response != null && response.isSuccessful()) {
                        Log.e("track_notification-", "1");
                    } else {
                        Log.e("track_notification-", "2");
                    }
                } catch (Exception e) {
                    Log.e("track_notification-", "3");

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

                Log.e("track_notification-", "4---Throwable  "+t.getLocalizedMessage()+"---call--"+call.toString());
            }
        });
    }
}
