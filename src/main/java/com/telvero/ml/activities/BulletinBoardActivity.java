/*
 * Shows a paged list of bulletin notifications fetched with Retrofit and opens downloaded bulletin
 * PDFs. onCreate chooses the first content from the launch intent: a single pushed or seen
 * notification, or page one of the feed. Scrolling to the end appends a null loading row and
 * fetches the next page, and pull-to-refresh resets paging and reloads. offset, notificationsCount
 * and canLoadMore together gate paging between calls. Download progress and cancel broadcasts,
 * received only between onResume and onPause, drive a progress dialog and open the PDF once a
 * download reports 100.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.BulletinPdfOpener;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.customviews.CustomSwipeRefreshLayout;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.services.DownloadingService;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.vo.homenotification.AuthenticationStatus;
import com.telvero.ml.vo.homenotification.Notification;
import com.telvero.ml.vo.homenotification.NotificationHome;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BulletinBoardActivity extends BaseActivity {

    private RecyclerView bulletinRecyclerView;

    private LinearLayout backLayout;

    private com.telvero.ml.adapters.BulletinAdapter adapter;

    private LinearLayoutManager layoutManager;

    /**
     * Backs the adapter; besides notifications it may hold one null entry at the end while a next
     * page is loading.
     */
    private List<Notification> notifications = new ArrayList<>();

    /**
     * Refreshed on each downward scroll from the layout manager and compared to decide whether the
     * list end is reached.
     */
    private int firstVisiblePosition, visibleItemCount, totalItemCount;

    /**
     * Cleared before a page request starts and set again in both onResponse and onFailure, so only
     * one page request runs at a time.
     */
    private boolean canLoadMore = true;

    /**
     * Page size sent as the limit in the feed URL and the amount offset grows by after each
     * non-empty page.
     */
    private int pageSize = 10;

    /**
     * offset is the skip value for the next page; notificationsCount is the total the server
     * reports, and paging stops once offset reaches it.
     */
    private int offset, notificationsCount;

    private Activity activity;

    /**
     * Created on the main thread, so refreshRunnable runs on the UI thread.
     */
    private Handler handler = new Handler();

    private CustomSwipeRefreshLayout swipeRefreshLayout;

    /**
     * Keeps the progress dialog from being shown again for every progress broadcast of one
     * download.
     */
    private boolean progressShowing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Intent intent = getIntent();
        setContentView(R.layout.activity_bulletin_actvity);
        setupToolbar();
        initViews();
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CALLED_FROM_FCM is set when this screen was opened from a push message; in that
                // case the main drawer screen is started first so back does not leave the app.
                if (!AppPreferences.getPrefBoolean("CALLED_FROM_FCM")) {
                    finish();
                } else {
                    startActivity(new Intent(activity, MainDrawerActivity.class));
                    AppPreferences.setPrefBoolean("CALLED_FROM_FCM", false);
                    finish();
                }
            }
        });
        layoutManager = new LinearLayoutManager(activity);
        bulletinRecyclerView.setLayoutManager(layoutManager);
        bulletinRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();

                // Only downward scrolls (dy > 0) can trigger loading more.
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();


                    if (canLoadMore && AppHelper.isNetworkAvailable(activity)) {
                        // Fires when the last item is in view; for example 10 items, first fully
                        // visible at 6 and 4 children gives 6 + 4 >= 10.
                        if (visibleItemCount + firstVisiblePosition >= totalItemCount) {
                            // Cleared even when no page is left, so once offset reaches
                            // notificationsCount loading stays off until a refresh sets it back to
                            // true.
                            canLoadMore = false;
                            if (offset < notificationsCount) {
                                if (adapter != null) {
                                    // a null item stands for the loading row at the end of the list
                                    notifications.add(null);
                                    adapter.notifyItemInserted(notifications.size() - 1);
                                    loadNotifications(offset, true, null);
                                }
                            }
                        }
                    }
                }
            }
        });
        // IS_FROM_PUSH is checked before IS_FROM_CARD_SEEN, so an intent carrying both takes this
        // branch.
        if (intent.getBooleanExtra("IS_FROM_PUSH", false)) {
            swipeRefreshLayout.setEnabled(false);
            if (AppHelper.isNetworkAvailable(activity)) {
                // With a notification given, loadNotifications requests that notification's
                // campaign URL instead of a feed page, and its result replaces the list.
                loadNotifications(offset, false, (Notification) intent.getSerializableExtra("pojo_data"));
            } else {
                // Offline, only the notification carried in the intent is shown.
                notifications = new ArrayList<>();
                notifications.add((Notification) intent.getSerializableExtra("pojo_data"));
                setupAdapter();
            }
        } else if (intent.getBooleanExtra("IS_FROM_CARD_SEEN", false)) {
            // Pull-to-refresh is turned off for single-notification views.
            swipeRefreshLayout.setEnabled(false);
            notifications = new ArrayList<>();
            notifications.add((Notification) intent.getSerializableExtra("pojo_data"));
            setupAdapter();
        } else {
            // offset is still 0 here, so this loads the first page.
            loadNotifications(offset, false, null);
        }
        // Runs on every launch, whichever branch above was taken.
        clearOldBulletins();
    }

    private void initViews() {
        bulletinRecyclerView = (RecyclerView) findViewById(R.id.bulletin_view);
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        swipeRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        applyThemeColors(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh work is posted to the handler, not run inside the listener.
                handler.post(refreshRunnable);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupToolbar();
        // Receivers are registered here and removed in onPause, so broadcasts that arrive while
        // the screen is paused are not seen.
        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, new IntentFilter(DownloadingService.progressAction));
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter(DownloadingService.cancelAction));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        super.onPause();
    }

    /**
     * Shows the progress dialog on the first progress broadcast and opens each item whose progress
     * reaches 100.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (!progressShowing) {
                    AppPreferences.showProgressDialog(activity, "");
                    progressShowing = true;
                }
                // ITEM_POSITION and ITEM_PROGRESS are parallel arrays; index i in one matches
                // index i in the other, and any exception while reading them is caught below.
                int[] positions = intent.getIntArrayExtra("ITEM_POSITION");
                int[] progress = intent.getIntArrayExtra("ITEM_PROGRESS");
                for (int i = 0; i < positions.length; i++) {
                    int position = positions[i];
                    Log.d("DownLoadTask", "" + position);
                    // Progress of 100 or more counts as finished; the dialog is hidden and the
                    // flag cleared before the PDF opens.
                    if (progress[i] >= 100) {
                        AppPreferences.hideProgressDialog(activity);
                        progressShowing = false;
                        openBulletin(position);
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    };

    /**
     * pos is used as an index into notifications, so it must match the list order; the file path
     * is built from the notification's payload id.
     */
    void openBulletin(int pos) {
        Intent intent = new Intent(this, BulletinPdfOpener.class);
        // The path is under the app's files directory in bulletinDir, the same folder
        // clearOldBulletins empties.
        String FILEPATH = getApplicationContext().getFilesDir().getPath().toString() + "/bulletinDir/" + "bulletin" + notifications.get(pos).getPayload().getId() + ".pdf";
        intent.putExtra("file", FILEPATH);
        startActivity(intent);
    }

    /**
     * Handles the cancel action broadcast from the downloading service.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int m = intent.getIntExtra("ITEM_POSITION", 0);
                // Received on the cancel action. The dialog is hidden and the flag is cleared, so
                // the next progress broadcast shows the dialog again.
                int position = intent.getIntExtra("ITEM_PROGRESS", 0);
                Log.d("DownLoadTask", "" + position);
                AppPreferences.hideProgressDialog(activity);
                progressShowing = false;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

        }
    };

    // Deletes the downloaded bulletin files when the saved date is more than two days old
    private void clearOldBulletins() {

        // The current date is formatted to dd/MM/yyyy and parsed back, so the comparison below
        // counts whole days with the time of day dropped.
        Date currentDate = new Date();

        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        String currentDatastring = format.format(currentDate);

        String pref = AppPreferences.getBulletinSaveDate(activity);
        // On first run nothing is deleted; today's date is only stored as the starting point.
        if (pref == null) {
            AppPreferences.setBulletinSaveDate(activity, currentDatastring);
        } else {
            String savedDate = pref;
            SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");
            try {

                Date date1 = myFormat.parse(savedDate);
                Date date2 = myFormat.parse(currentDatastring);
                // Example: a saved date three days before today gives a difference of 3 days, so
                // files are deleted; two days gives 2 and they are kept.
                long diff = date2.getTime() - date1.getTime();
                long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);


                // The saved date is only moved forward when files are deleted, so the window
                // counts from the last cleanup and not from the last visit.
                if (days > 2) {
                    AppPreferences.setBulletinSaveDate(activity, currentDatastring);

                    // Only files directly inside bulletinDir are deleted; the directory itself
                    // stays.
                    File yourAppDir = new File(getApplicationContext().getFilesDir().getPath().toString() + "/bulletinDir/");

                    if (yourAppDir.isDirectory()) {
                        String[] children = yourAppDir.list();
                        for (int i = 0; i < children.length; i++) {
                            new File(yourAppDir, children[i]).delete();
                        }
                    }
                }

            } catch (ParseException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }


    }


    /**
     * Called from both onCreate and onResume; it sets the action bar, the tinted back arrow, the
     * title and a one-letter badge with its background colours.
     */
    private void setupToolbar() {
        String bulletin = this.getString(R.string.bulletin_board);
        // For either of these two company identifiers the title reads ComUpdate instead of the
        // bulletin_board string.
        if (AppPreferences.getCompIdentifier(activity).equalsIgnoreCase("COM322FA96")||
                AppPreferences.getCompIdentifier(activity).equalsIgnoreCase("COM819VZ9C"))
            bulletin = "ComUpdate";
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageView faborite = (ImageView) toolbar.findViewById(R.id.back);
        Drawable backidFavorite = getResources().getDrawable(R.drawable.ic_arrow_left);
        backidFavorite.setColorFilter(this.getResources().getColor(R.color.white_two), PorterDuff.Mode.SRC_IN);
        faborite.setImageDrawable(backidFavorite);
        Drawable filterIcon = getResources().getDrawable(R.drawable.search);
        filterIcon.setColorFilter(this.getResources().getColor(R.color.white_two), PorterDuff.Mode.SRC_IN);
        final MCTextView chatHeader = (MCTextView) toolbar.findViewById(R.id.leavesHeaderChar);
        MCTextView header = (MCTextView) toolbar.findViewById(R.id.leavesHeaderText);
        header.setText(bulletin);
        // The badge shows the title's first letter in upper case, so the title must not be empty.
        chatHeader.setText(Character.toUpperCase(bulletin.charAt(0)) + "");
        // The casts assume the toolbar and badge backgrounds in the layout are GradientDrawables,
        // or a ClassCastException is thrown.
        GradientDrawable drawable = (GradientDrawable) toolbar.getBackground();
        drawable.setColor(DateUtils.getCompatColor(activity, R.color.dark_sky_blue_two));
        GradientDrawable unwrappedDrawable = (GradientDrawable) chatHeader.getBackground();
        unwrappedDrawable.setColor(DateUtils.getCompatColor(activity, R.color.white_two));
        unwrappedDrawable.setAlpha(getResources().getInteger(R.integer.alpha_20));
    }

    /**
     * Fetches either a feed page (skip, pageSize) or, when notification is not null, that
     * notification's campaign URL. isFromMore tells the callback to remove the trailing loading
     * row and append results instead of replacing the list.
     */
    private void loadNotifications(int skip, final boolean isFromMore, Notification notification) {

        String notificationUrl = ApiConstants.engagementUpdatesUrl;
        if(notification == null){
            // The feed URL is a template whose skip, limit and search placeholders are replaced;
            // for example skip 10 with pageSize 10 asks for items 11 to 20.
            notificationUrl = notificationUrl.replace(ApiConstants.skipKey, "" + skip);
            notificationUrl = notificationUrl.replace(ApiConstants.limitKey, "" + pageSize);
            AppLog.logDebug("urlbearer " + AppHelper.getDeviceId(activity));
            notificationUrl = notificationUrl.replace(ApiConstants.searchParamKey, "HOME_BUZZ");
            notificationUrl += "&sub_category=Bulletin";
        }
        else {
            notificationUrl = notification.getPayload().getcampaignByIdUrl();
        }


        ApiInterface apiInterface = RetrofitClient.createRetrofit().create(ApiInterface.class);
        // clone() sends a fresh copy of the call, since a Retrofit Call can be executed only once.
        apiInterface.getHomeNotificationListData(notificationUrl).clone().enqueue(new Callback<NotificationHome>() {
            @Override
            public void onResponse(Call<NotificationHome> call, Response<NotificationHome> response) {
                AppHelper.stopRefreshing(swipeRefreshLayout);
                // Paging is re-enabled before the result is checked, so a failed or empty answer
                // still lets the next scroll try again.
                canLoadMore = true;

                // The last entry is the null loading row added by the scroll listener, so it is
                // removed before new items are added.
                if (isFromMore) {
                    int size = notifications.size();
                    notifications.remove(size - 1);
                    if (adapter != null) {
                        adapter.notifyItemRemoved(size - 1);
                    }
                }
                AppPreferences.hideProgressDialog(activity);


                if (response != null && response.isSuccessful()) {
                    if (response.code() == 200) {

                        NotificationHome notificationHome = response.body();
                        if (notificationHome != null) {
                            // Only an authentication status of Success is treated as data; any
                            // other status text is shown to the user in a dialog.
                            if (notificationHome.getAuthenticationStatus().getStatus().equalsIgnoreCase("Success")) {
                                List<Notification> notificationList = notificationHome.getNotifications();
                                if (notificationList != null && notificationList.size() > 0) {
                                    // offset only grows on a non-empty page, so an empty answer
                                    // leaves paging where it was.
                                    offset += pageSize;
                                    notificationsCount = notificationHome.getNotificationsCount();
                                    // A first page, refresh or campaign result replaces the list
                                    // and builds a new adapter.
                                    if (!isFromMore) {
                                        notifications = new ArrayList<>();
                                        notifications.addAll(notificationList);
                                        setupAdapter();
                                    } else {
                                        // More results are appended to the same list and the
                                        // adapter is told the whole data set changed.
                                        notifications.addAll(notificationList);
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }else {
                                try {
                                    AuthenticationStatus authenticationStatus = notificationHome.getAuthenticationStatus();
                                    if (authenticationStatus != null) {
                                        String errorMessage = authenticationStatus.getStatus();
                                        if (errorMessage != null) {
                                            AppHelper.showUserStatusDialog(activity, errorMessage);
                                        }
                                    }
                                } catch (Exception ex) {
                                    ThrowableExtension.printStackTrace(ex);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<NotificationHome> call, Throwable t) {
                AppPreferences.hideProgressDialog(activity);
                AppHelper.stopRefreshing(swipeRefreshLayout);
                // Both the dialog and the refresh spinner are cleared on failure so the screen is
                // not left waiting.
                canLoadMore = true;
            }
        });
    }
    /**
     * Runs when a pull-to-refresh starts. It resets paging and reloads page one when online, or
     * stops the spinner and shows a toast when offline.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (swipeRefreshLayout.isRefreshing()) {
                    if (AppHelper.isNetworkAvailable(activity)) {
                        AppPreferences.showProgressDialog(activity,"");
                        swipeRefreshLayout.setRefreshing(false);
                        // Resetting offset makes the reload start from the first page again.
                        offset = 0;
                        canLoadMore = true;
                        loadNotifications(offset, false, null);
                    } else {
                        AppHelper.stopRefreshing(swipeRefreshLayout);
                        Toast.makeText(activity, activity.getString(R.string.internet_connect_error), Toast.LENGTH_SHORT).show();
                    }
                    // Re-posts itself after one second; on that run the spinner is no longer
                    // refreshing, so the else branch runs and the repeat stops.
                    handler.postDelayed(this, 1000);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }catch(Exception e){
                ThrowableExtension.printStackTrace(e);
            }
        }
    };


    /**
     * Same CALLED_FROM_FCM handling as the back button in the toolbar.
     */
    @Override
    public void onBackPressed() {
        if (AppPreferences.getPrefBoolean("CALLED_FROM_FCM")) {
            startActivity(new Intent(activity, MainDrawerActivity.class));
            AppPreferences.setPrefBoolean("CALLED_FROM_FCM", false);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * An empty list builds no adapter, so the screen keeps whatever adapter it had, or none.
     */
    private void setupAdapter() {
        if (notifications != null && notifications.size() > 0) {
            adapter = new com.telvero.ml.adapters.BulletinAdapter(notifications, activity);
            bulletinRecyclerView.setAdapter(adapter);
        }
    }
}
