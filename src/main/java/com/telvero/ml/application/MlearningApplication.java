/*
 * Android Application subclass that holds process-wide state: static flags, static handles to the
 * instance and context, a SharedPreferences wrapper, a CourseDatabase, Google Analytics tracking
 * helpers and a chat socket factory. onCreate sets up Stetho, installs activity lifecycle
 * callbacks that keep a connectivity receiver registered only while some activity is started,
 * loads the Lato font, then assigns preferences, the static instance and context, analytics and
 * the in-memory collections. The preference, tracker and session methods depend on onCreate having
 * run, because the editor, the static instance and context and the analytics singleton are only
 * assigned there.
 */
package com.telvero.ml.application;

import io.socket.client.Socket;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.facebook.stetho.Stetho;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.analytics.AnalyticsTrackers;
import com.telvero.ml.listeners2.ChatClientBuilder;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.dbpojo.LessonProgressPojo;
import com.telvero.ml.dbpojo.MessagePojo;
import com.telvero.ml.pojo.CourseDetailNew;
import com.telvero.ml.pojo.CourseLessonDetailsPojo;
import com.telvero.ml.pojo.EditProfileLocalDataPojo;
import com.telvero.ml.pojo.TeamMemberPojo;
import com.telvero.ml.pojo.UserProfileDetailsPojo;
import com.telvero.ml.receivers.NetworkChangeReceiver;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.CourseDatabase;
import com.telvero.ml.utils.FontInjector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import static android.net.ConnectivityManager.CONNECTIVITY_ACTION;

public class MlearningApplication extends MultiDexApplication {
    public static boolean analyticsEnabled = true;
    public static boolean debugEnabled = true;
    public static boolean connectedFlag = false;
    /**
     * Toggled only through enableAppFlag and disableAppFlag and read through isAppFlag.
     */
    private static boolean appFlag = false;
    public static String cachedValue = "";
    private static ArrayList<CourseDetailNew> courseDetails;
    private static Socket chatClient;

    public static final String TAG = "MlearningApplication";

    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;

    private String lastEvent = "";

    String screenName = "";
    private String profileName;
    public String userId;
    private static Context appContext;
    private CourseDatabase sessionManager;
    public static boolean pendingFlag = false;
    private boolean offline = false;
    public String authToken;
    private int pageIndex = 0;
    private int retryCount = 0;

    private String currentLessonId = "";
    private HashMap<Integer, List<MessagePojo>> chatMessageMap;
    private List<LessonProgressPojo> dbEntries;
    private ArrayList<CourseLessonDetailsPojo> courseLessons;
    public boolean isFirstLaunch;

    private UserProfileDetailsPojo userProfile;
    public static boolean syncFlag = false;
    public Set<String> selectedTags = new HashSet<String>();
    public List<String> tagList = new ArrayList<String>();

    public HashMap<String, EditProfileLocalDataPojo> localProfiles = new HashMap<String, EditProfileLocalDataPojo>();

    private NetworkChangeReceiver networkReceiver;
    HashMap<Object, Tracker> trackers = new HashMap<>();

    /*
    * Hash Map to hold team Members of the User
    * */
    public static HashMap<String,TeamMemberPojo> teamMembers = new HashMap<>();

    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped, so it equals the
     * number of started activities; the network receiver is registered exactly while it is above
     * zero.
     */
    private int startedActivityCount = 0;

    public static Typeface latoFont;
    /**
     * Assigned in onCreate after super.onCreate; any caller of getInstance before that point gets
     * null.
     */
    public static MlearningApplication instance;

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public static HashMap<String, TeamMemberPojo> getTeamMembers() {
        return teamMembers;
    }

    public static void setTeamMembers(HashMap<String, TeamMemberPojo> teamMembers) {
        MlearningApplication.teamMembers = teamMembers;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setCourseDetails(ArrayList<CourseDetailNew> courseDetails) {
        MlearningApplication.courseDetails = courseDetails;
    }

    public static synchronized MlearningApplication getInstance() {
        return instance;
    }

    public Set<String> getSelectedTags() {
        return selectedTags;
    }

    public List<String> getTagList() {
        return tagList;
    }

    public String getLastEvent() {
        return lastEvent;
    }

    public void setLastEvent(String lastEvent) {
        this.lastEvent = lastEvent;
    }


    public void setUserProfile(UserProfileDetailsPojo userProfile) {
        this.userProfile = userProfile;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public CourseDatabase getSessionManager() {
        return sessionManager;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    /**
     * Not named getUserId: that name is taken by a hidden ContextWrapper method of the platform.
     */
    public String getUserIdValue() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files here because attachBaseContext runs before onCreate, so
        // classes in those files can be loaded later during startup.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        Stetho.initializeWithDefaults(this);


        // Created before the lifecycle callbacks are registered, since onActivityStarted passes
        // this same object to registerReceiver.
        networkReceiver = new NetworkChangeReceiver();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Registers only on the 0 to 1 transition, so the same receiver is registered once
                // however many activities are started.
                if (startedActivityCount == 0) {
                    registerReceiver(networkReceiver, new IntentFilter(CONNECTIVITY_ACTION));
                }
                startedActivityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivityCount--;
                // Unregisters only when the last started activity stops; unregisterReceiver throws
                // IllegalArgumentException for a receiver that is not registered, so every start
                // must be matched by a stop for the count to stay correct.
                if (startedActivityCount == 0) {
                    unregisterReceiver(networkReceiver);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });


        // Kept in a static field so other views can reuse one Typeface instead of loading the
        // asset again.
        latoFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Lato_Regular.ttf");
        FontInjector.overrideTypefaceField(getApplicationContext(), "SERIF", "fonts/Lato_Regular.ttf");

        AppHelper.clearDeviceRegistration(this);

          /*CALL SUPER CLASS*/
        MultiDex.install(this);
        super.onCreate();

    /*INITIALIZING PREFERENCES*/
        preferences = this.getSharedPreferences("mLearning", 0);
        // One editor is kept for the application's lifetime and shared by setPreference and
        // putPreference.
        preferencesEditor = preferences.edit();

        // appContext is assigned before the CourseDatabase is built below, which receives
        // appContext; moving this line after that call would pass null.
        appContext = this;
        instance = this;

    /*SETTING UP ANALYTICS*/
        AnalyticsTrackers.initialize2(this);
        // Called once here only to create the APP tracker at startup; the returned tracker is
        // discarded.
        AnalyticsTrackers.getInstance2().getTracker(AnalyticsTrackers.AnalyticsTarget.APP);

        sessionManager = new CourseDatabase(appContext);
        chatMessageMap = new HashMap<Integer, List<MessagePojo>>();
        dbEntries = new ArrayList<LessonProgressPojo>();
        courseLessons = new ArrayList<CourseLessonDetailsPojo>();
    }

    /**
     * TO SET VALUES IN SHARED PREFERENCES
     *
     * @param key
     * @param value
     */
    public void setPreference(String key, String value) {
        // commit writes synchronously and its boolean result is ignored; setPreference and
        // putPreference do the same thing.
        preferencesEditor.putString(key, value);
        preferencesEditor.commit();
    }

    /**
     * TO GET A VALUE FROM SHARED PREFERENCES, EMPTY IF NOT SET
     *
     * @param value the key to look up
     */
    public String getPreference(String value) {
        // The parameter is the key; a missing key yields the empty string instead of null.
        return preferences.getString(value, "");
    }

    /**
     * TO SET VALUES IN SHARED PREFERENCES
     *
     * @param key
     * @param value
     */
    public void putPreference(String key, String value) {
        preferencesEditor.putString(key, value);
        preferencesEditor.commit();
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public HashMap<Integer, List<MessagePojo>> getChatMessageMap() {
        return chatMessageMap;
    }


    public String getCurrentLessonId() {
        return currentLessonId;
    }

    public void setCurrentLessonId(String currentLessonId) {
        this.currentLessonId = currentLessonId;
    }

    public synchronized Tracker getTracker() {
        // Delegates to the AnalyticsTrackers singleton, which works only after
        // AnalyticsTrackers.initialize2 has run in onCreate.
        return AnalyticsTrackers.getInstance2().getTracker(AnalyticsTrackers.AnalyticsTarget.APP);
    }

    public void trackScreenView(String screenName) {
        try {
            Tracker t = getTracker();
            t.setScreenName(screenName);
            // The client id joins the stored user id and company identifier with a colon, for
            // example "42" and "7" give "42:7".
            t.setClientId(AppPreferences.getUserId(this) + ":" + AppPreferences.getCompIdentifier(this));
            t.send(new HitBuilders.ScreenViewBuilder().build());
            try {
                // Pushes queued hits at once; the inner catch logs a dispatch failure, and the
                // outer catch logs any other failure, so screen tracking never throws to the
                // caller.
                GoogleAnalytics.getInstance((Context) this).dispatchLocalHits();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    public void showMessage(final String message) {
    }

    public void handleEvent(final String event, final JSONObject data) {
    }


    public static void enableAppFlag() {
        appFlag = true;
    }

    public static void disableAppFlag() {
        appFlag = false;
    }

    /**
     * Returns the primitive flag autoboxed to Boolean.
     */
    public static Boolean isAppFlag() {
        return appFlag;
    }


    /**
     * Builds a new client on every call from the device id and the CHAT_URL preference, which is
     * empty if unset. It overwrites the static chatClient and calls connect() only when it is
     * not connected.
     */
    public Socket getChatClient() {
        ChatClientBuilder builder = ChatClientBuilder.getInstance();
        builder.setConnectionParams(AppHelper.getDeviceId(MlearningApplication.getAppContext()),
                AppPreferences.getPrefOrEmpty("CHAT_URL"));
        chatClient = builder.build();
        if (!chatClient.connected()) {
            chatClient.connect();
        }

        return chatClient;
    }

    /**
     * Unlike trackScreenView there is no try/catch, so a tracker failure reaches the caller; the
     * category becomes the screen name while the event itself is always category "UX", action
     * "tap", with the action argument as label, for example trackEvent("Home", "Open") sends label
     * "Open" on screen "Home".
     */
    public void trackEvent(String category, String action) {
        Tracker t = getTracker();
        t.setScreenName(category);
        t.setClientId(AppPreferences.getUserId(this) + ":" + AppPreferences.getCompIdentifier(this));
        t.send(new HitBuilders.EventBuilder().setCategory("UX").setAction("tap").setLabel(action).build());
    }

}
