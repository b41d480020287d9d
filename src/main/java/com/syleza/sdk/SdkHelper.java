/*
 * Collects the static helpers that the rest of the SDK calls, and holds no instance state. Every
 * preference read and write goes through one per-app SharedPreferences file. A lazily built
 * single-thread scheduler and a bounded thread pool are shared by all callers. Logging passes
 * through an enabled-category set that fills itself with defaults the first time it is found
 * empty. Around these sit custom-tab launching, hashing and signing, a download with randomized
 * retries, Base64-gzip decoding, and the assembly of the device and user JSON that is sent
 * together with the GCM token.
 */
package com.syleza.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.iid.InstanceID;

import static com.syleza.sdk.LogCategory.DEVELOPER_ERRORS;
import static com.syleza.sdk.LogCategory.GCM;
import static com.syleza.sdk.LogCategory.INCLUDE_LOCAL_DEBUG;

public class SdkHelper {

    /**
     * Scales by the screen's horizontal dpi over the 160 baseline rather than by the density
     * bucket, so with xdpi 320 a value of 10 dp becomes 20 px; pxToDp applies the same factor in
     * reverse.
     */
    public static int dpToPx(Context context,int dp) {

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Returns the user id stored in the settings, generating and storing one if none exists.
     *
     * @param  context  application context
     */
    protected static long getUserId(Context context){
        // -1 marks a missing id; generateRandomId never returns a negative number, so a stored id
        // can never be mistaken for the marker.
        long userId = getPrefs(context).getLong("QG_USER_ID",-1L);
        if ( userId == -1L ){
            log(INCLUDE_LOCAL_DEBUG, SdkConstants.SETTINGS_TAG, "User id is Generated");
            userId = SdkHelper.generateRandomId();
            putLongPref("QG_USER_ID", userId,context);
        }else{
            log(INCLUDE_LOCAL_DEBUG,SdkConstants.SETTINGS_TAG,"User id already Exists");
        }

        logf(INCLUDE_LOCAL_DEBUG, SdkConstants.SETTINGS_TAG, "userId %s", userId);
        return userId;
    }

    /**
     * Restricting the intent to one package makes the query answer only whether that app exports a
     * service for the action.
     */
    protected static boolean isServiceAvailable(Context context, String intentAction, String packageName) {
        final Intent intent = new Intent(intentAction);
        intent.setPackage(packageName);
        final List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(intent, 0);
        return resolveInfos != null && !resolveInfos.isEmpty();
    }

    public static long getLongPref(Context context,String name , long defaultValue){
        return getPrefs(context).getLong(name, defaultValue);
    }

    protected static long currentTimeSeconds(){
        // Integer division truncates, so 1999 ms reports as 1 second.
        return System.currentTimeMillis()/1000;
    }

    /**
     * Only flat values are supported: {"a":1,"b":"x","c":null} gives an int a and a string b and
     * skips c, while a nested object or array throws IllegalArgumentException partway through and
     * the partly filled bundle is lost.
     */
    public static Bundle jsonToBundle(JSONObject properties) throws JSONException {
        Bundle bundle = new Bundle();
        Iterator<String> iterator = properties.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = properties.get(key);
            if (value == null || value == JSONObject.NULL) {
                continue;
            }
            if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            }
            else if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else {
                throw new IllegalArgumentException("Unsupported type: " + value.getClass());
            }
        }
        return bundle;

    }

    protected static ScheduledFuture scheduledTask;
    private static ScheduledThreadPoolExecutor scheduler;
    /**
     * Built on first use with one thread, so every task scheduled through it runs one after
     * another.
     */
    protected static ScheduledThreadPoolExecutor getScheduler() {
        if (scheduler == null) {
            scheduler = new ScheduledThreadPoolExecutor(1);
        }
        return scheduler;
    }

    private static Executor executor;

    private static final BlockingQueue<Runnable> taskQueue =
            new LinkedBlockingQueue<Runnable>(10);
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(0);

        public Thread newThread(Runnable runnable) {
            // Threads are numbered from 1 in order of creation, e.g. "AnalyticsSDK #1".
            return new Thread(runnable, "AnalyticsSDK #" + counter.incrementAndGet());
        }
    };
    /**
     * Five core threads run first, then up to ten tasks wait in taskQueue; only when that queue is
     * full does the pool grow toward 128 threads, and beyond that ThreadPoolExecutor rejects new
     * tasks with RejectedExecutionException.
     */
    protected static Executor getExecutor() {
        if (executor == null) {
            executor = new ThreadPoolExecutor(5, 128, 1, TimeUnit.SECONDS, taskQueue, threadFactory);
        }
        return executor;
    }

    protected static Set<LogCategory> enabledCategories = new HashSet<>();
    /**
     * An empty set counts as unconfigured, so clearing every category brings the defaults back
     * instead of silencing all logs.
     */
    public static boolean isLogEnabled(LogCategory category) {
        if (enabledCategories.size() == 0) {
            enableDefaultCategories();
        }
        return enabledCategories.contains(category);
    }

    /**
     * INCLUDE_LOCAL_DEBUG is not a default, so the many debug messages in this class print only if
     * a caller adds that category.
     */
    public static void enableDefaultCategories() {
        enabledCategories.add(LogCategory.GCM);
        enabledCategories.add(LogCategory.DEVELOPER_ERRORS);
        enabledCategories.add(LogCategory.IN_APP);
    }

    /**
     * Open custom chrome tabs
     * If no chrome app supporting custom tabs is installed or android version is below 16 no actions are taken
     * @param activity activity reference
     * @param uri uri string to open
     */
    protected static void openCustomTab(Activity activity ,String uri){
        // Probing by name lets the method return quietly when the custom tabs library is absent at
        // runtime, before any of its classes are touched.
        try {
            Class.forName("android.support.customtabs.CustomTabsIntent");
        }catch (ClassNotFoundException e){
            logf(INCLUDE_LOCAL_DEBUG , SdkConstants.GCM_TAG , "customTabs: %s" , e);
            return;
        }
        if(Build.VERSION.SDK_INT < 16){
            return;
        }
        // The package found here only decides whether to go on; the intent below is built and
        // launched without it.
        String packageName = getChromePackage(activity);
        if (packageName == null) {
            return;
        }
        try {
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            customTabsIntent.launchUrl(activity, Uri.parse(uri));
        }catch (Exception e){
            logf(INCLUDE_LOCAL_DEBUG , SdkConstants.GCM_TAG ,"Exception is : %s" , e);
        }

    }

    /**
     * Checks the chrome application is supported for custom tabs
     * @param context application context
     * @return package name if it exists else null
     */
    protected static String getChromePackage(Context context){
        String chromePackage = null;
        String action = "android.support.customtabs.action.CustomTabsService";
        // Checks stable, then beta, then dev, and the first one that exports the custom tabs
        // service wins.
        if (isServiceAvailable(context, action, "com.android.chrome")) {
            chromePackage = "com.android.chrome";
        } else if (isServiceAvailable(context, action, "com.chrome.beta")) {
            chromePackage = "com.chrome.beta";
        } else if (isServiceAvailable(context, action, "com.chrome.dev")) {
            chromePackage = "com.chrome.dev";
        }
        if (chromePackage == null) {
            log(INCLUDE_LOCAL_DEBUG, SdkConstants.GCM_TAG , "chrome custom tabs are not supported");
            return chromePackage;
        }
        logf(INCLUDE_LOCAL_DEBUG, SdkConstants.GCM_TAG, "chrome package is %s", chromePackage);
        return chromePackage;
    }

    /**
     * Binds to the chrome custom tabs service ahead of launching a tab
     * @param context application context
     */
    protected static void warmUpCustomTabs(Context context){

        try{
            // This return sits inside the try, so an uninitialized tracker stops the warm-up
            // before the class probes run.
            if(!EventTracker.initialized){
                log(INCLUDE_LOCAL_DEBUG , SdkConstants.GCM_TAG , "custom chrome tabs is disabled by the user");
                return;
            }
            // the custom tabs support library may be missing at runtime
            Class.forName("android.support.customtabs.CustomTabsServiceConnection");
            Class.forName("android.support.customtabs.CustomTabsClient");
        }catch (ClassNotFoundException e){
            logf(INCLUDE_LOCAL_DEBUG , SdkConstants.GCM_TAG , "customTabs: %s" , e);
            return;
        }
        if (Build.VERSION.SDK_INT < 16) {
            return;
        }
        try {
            String packageName = getChromePackage(context);
            if (packageName == null) {
                return;
            }
            // The connection callback asks the browser to warm up as soon as the bind completes; a
            // disconnect is ignored.
            CustomTabsClient.bindCustomTabsService(context, packageName, new CustomTabsServiceConnection() {
                @Override
                public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                    client.warmup(0L);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            });
        } catch (Exception e) {
            logf(INCLUDE_LOCAL_DEBUG , SdkConstants.GCM_TAG, "Exception in opening custom chrome tabs: %s" , e);
        }catch (Error e){
            logf(INCLUDE_LOCAL_DEBUG , SdkConstants.GCM_TAG , "Exception in chrome custom tabs : %s", e);
        }

    }

    protected static void startGcmService(Context context) {
        // Starts GcmNotificationIntentService with the user-details action; what runs next depends
        // on how that service handles this action.
        Intent gcmServiceIntent = new Intent(context, GcmNotificationIntentService.class);
        gcmServiceIntent.setAction(SdkConstants.GET_USER_DETAILS_ACTION);
        context.startService(gcmServiceIntent);
    }

    protected static void logPrint(LogCategory category, int level, String tag, String msg) {
        if (isLogEnabled(category)) {
            String messageTag;
            // Adds the "QG." prefix only when it is missing, so "GCM" becomes "QG.GCM" and
            // "QG.GCM" stays the same.
            if (!tag.startsWith("QG.")) {
                messageTag = "QG." + tag;
            } else {
                messageTag = tag;
            }

            android.util.Log.println(level, messageTag, msg);

            // Every message in this category also prints the stack of the logging call, which
            // shows where the error was reported.
            if (category == LogCategory.DEVELOPER_ERRORS) {
                new Exception().printStackTrace();
            }
        }
    }

    protected static void log(LogCategory category, String tag, String msg) {
        logPrint(category, android.util.Log.DEBUG, tag, msg);
    }

    public static void logf(LogCategory category, String tag, String format, Object... args) {
        // Checking first skips String.format for disabled categories; logPrint checks again, which
        // does no harm.
        if (isLogEnabled(category)) {
            String msg = String.format(format, args);
            logPrint(category, Log.DEBUG, tag, msg);
        }
    }

    public static String getStringPref(Context context,String name , String defaultValue){
        return getPrefs(context).getString(name, defaultValue);
    }

    public static String getStringPrefOrEmpty(Context context,String name){
        return getPrefs(context).getString(name,"");
    }

    public static boolean getBooleanPref(Context context ,String name , boolean defaultValue){
        return getPrefs(context).getBoolean(name , defaultValue);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a read
     * right after sees the new value.
     */
    public static void putBooleanPref(String name , Boolean value ,Context context){
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(name , value);
        editor.apply();
    }

    public static void putLongPref(String name, long value ,Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(name, value);
        editor.apply();
    }

    public static void putStringPref(String name, String value, Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(name, value);
        editor.apply();
    }

    /**
     * The file name is the fixed prefix joined to the package name with no separator, so package
     * "com.app" gives "com.syleza.sdk.settingscom.app"; all pref helpers share this one file.
     */
    protected static SharedPreferences getPrefs(Context context){
        return context.getSharedPreferences("com.syleza.sdk.settings" + context.getPackageName(),Context.MODE_PRIVATE);
    }

    /**
     * A null argument does nothing, and a failed close is logged rather than thrown.
     */
    protected static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            logf(INCLUDE_LOCAL_DEBUG, SdkConstants.GCM_TAG , "IOException: %s" , e);
        }
    }

    /**
     * The system property com.syleza.sdk.host (ending in "/") points the data at another server,
     * such as a test's stand-in; without it the data goes to the analytics host.
     */
    protected static String getBaseUrl() {
        // The host value must end in "/" because nothing is inserted before "v1/"; with appId 42
        // the path ends in "v1/42/data/".
        return System.getProperty("com.syleza.sdk.host", "https://api.analytics.example/") + "v1/"+ EventTracker.appId+"/data/";
    }

    public static boolean hasPermission(Context context,String permission){
        // Callers pass only the short name, e.g. "ACCESS_FINE_LOCATION", because the
        // "android.permission." prefix is added here.
        return context.checkCallingOrSelfPermission("android.permission"+ "." +permission) == PackageManager.PERMISSION_GRANTED;
    }
    protected static boolean isProviderEnabled(String provider,LocationManager locationManager){
        boolean isEnabled = false;
        // Any exception from the query, for example for an unknown provider name, is treated as
        // the provider being off.
        try{
            isEnabled  = locationManager.isProviderEnabled(provider);
        }catch (Exception e){

        }
        return isEnabled;
    }

    /**
     * Convert Px to Dp.
     *
     * @param  px    A value in Px (Pixels) unit. Which we need to convert into dp
     * @param  context  A context to use for getting the Resources
     * @return An int value to represent dp equivalent to px value
     */
    public static int pxToDp(Context context,int px) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int dp = Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return dp;
    }

    static String sha1(String original) {
        // getBytes() uses the platform default charset, so the same text hashes the same only
        // while that charset stays the same.
        return digest("SHA-1", original.getBytes());
    }

    private static String digest(String algorithm, byte[] bytes) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            return toHex(md, bytes);
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm gives null rather than an exception, so callers of sha1 must
            // handle null.
            return null;
        }
    }

    private static String toHex(MessageDigest md, byte[] data) {
        md.update(data);
        byte[] digest = md.digest();
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < digest.length; i++) {
            // Writes each byte as two lowercase hex digits, high nibble first; masking with 0xf
            // keeps sign extension out, so byte -1 gives "ff", byte 10 gives "0a", and a SHA-1
            // digest becomes 40 characters.
            result.append(Integer.toHexString((digest[i] >> 4) & 0xf));
            result.append(Integer.toHexString((digest[i] >> 0) & 0xf));
        }
        return result.toString();
    }

    protected static byte[] downloadWithRetry(String urlString) throws IOException {
        ByteArrayOutputStream digestedBytes = null;
        HttpURLConnection httpConn;

        InputStream inputStream;

        // Each wait is backOff times a random factor in [0.5, 1.5) seconds, and backOff grows by
        // 1.5 after every server error: waits are 0.25 to 0.75 s, then 0.375 to 1.125 s, then
        // 0.5625 to 1.6875 s.
        double MIN_VALUE = 0.5;
        double MAX_VALUE = 1.5;
        Random random = new Random();
        int retryCount = 0;

        double randomBackOffTimeInMillis;
        double backOff = 0.5;
        // Makes at most three attempts; only 5xx responses are retried, and any other non-200
        // status ends the loop at once.
        do {
            httpConn = (HttpURLConnection) new URL(urlString).openConnection();
            httpConn.connect();
            int statusCode = httpConn.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                inputStream = httpConn.getInputStream();
                digestedBytes = new ByteArrayOutputStream();
                final byte buffer[] = new byte[8192];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    digestedBytes.write(buffer, 0, len);
                }
                digestedBytes.close();
                break;
            } else if (500 <= statusCode && statusCode < 600) {
                randomBackOffTimeInMillis = MIN_VALUE * backOff + backOff * (MAX_VALUE
                        - MIN_VALUE) * random.nextDouble();
                randomBackOffTimeInMillis = randomBackOffTimeInMillis * 1000;
                log(INCLUDE_LOCAL_DEBUG, SdkConstants.GCM_TAG, "randomBackOffTimeInMillis: " + (long) randomBackOffTimeInMillis);
                try {
                    Thread.sleep((long) randomBackOffTimeInMillis);
                } catch (Exception ex) {
                    // An interrupted sleep becomes an unchecked exception instead of an
                    // IOException.
                    throw new RuntimeException("Thread Interrupted");

                }
                log(INCLUDE_LOCAL_DEBUG, SdkConstants.GCM_TAG, "retryCount: " + retryCount);
                backOff = backOff * 1.5;
            } else {
                httpConn.disconnect();
                break;
            }
            retryCount++;
            httpConn.disconnect();
        } while (retryCount < 3);
        // When no attempt returned 200 the caller gets an empty array rather than null, so an
        // empty result is the only failure signal apart from a thrown IOException.
        if (digestedBytes == null) {
            digestedBytes = new ByteArrayOutputStream();
        }
        return digestedBytes.toByteArray();
    }

    protected static JSONObject errorToJson(Context context,Exception e) {
        try {
            JSONObject exceptionDetails = new JSONObject();
            exceptionDetails.put("msg", e.getMessage());
            // Without a context only the message is recorded; a null network type is stored as
            // "none", and any failure building the object returns null.
            if(context != null) {
                String networkType = AccountUtils.getNetworkType(context);
                if (networkType != null) {
                    exceptionDetails.put("networkType", networkType);
                } else {
                    exceptionDetails.put("networkType", "none");
                }
            }
            return exceptionDetails;
        } catch (Exception error) {
            return null;
        }

    }

    public static String decompressBase64(String data) throws IOException {
        // Expects URL-safe Base64 of gzip data: malformed Base64 makes Base64.decode throw
        // IllegalArgumentException, and data that is not gzip makes the GZIPInputStream
        // constructor throw IOException.
        byte[] decodedData =  Base64.decode(data.getBytes(), Base64.URL_SAFE);
        ByteArrayInputStream bytein = new ByteArrayInputStream(decodedData);
        GZIPInputStream gzin = new GZIPInputStream(bytein,32);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte buffer[] = new byte[32];
        int len;
        while ((len = gzin.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        gzin.close();
        bytein.close();
        // The inflated bytes are turned into text with the platform default charset.
        return new String(out.toByteArray());
    }

    private static long generateRandomId() {
        // Math.random() lies in [0, 1), so the id lies between 0 and Long.MAX_VALUE and is never
        // negative.
        return Math.round((Math.random() * Long.MAX_VALUE));
    }

    /**
     * @param key the string made from the combination order of the data

     * @return  sha1 hash of the given string appended with the secret key
     */
    protected static String signWithSecret(String key){
        String secretKey = "SECRET_SALT_PLACEHOLDER";
        // Whoever checks the signature must build key the same way and append the same secret
        // before hashing, because a different order gives a different SHA-1 hex string, or null if
        // SHA-1 is unavailable.
        return SdkHelper.sha1((key + secretKey));
    }

    protected static String getStoredInstanceId(Context context){

        // An empty string means nothing has been stored under the sender id key.
        return getPrefs(context).getString(SdkConstants.SENDER_ID_KEY, "");
    }

    public static void registerGcm(Context context, String senderId) {
        InstanceID instanceID = InstanceID.getInstance(context);
        try {
            // The token is fetched first and the instance id second, and both go into the profile
            // before either is logged; any failure is logged under DEVELOPER_ERRORS and also
            // prints a stack trace.
            String gcmId = instanceID.getToken(senderId, "GCM", null);
            String instanceId = instanceID.getId();
            SdkHelper.sendGcmIdToServer(instanceId, gcmId, context);
            logf(GCM, SdkConstants.GCM_TAG, "InstanceId %s", instanceId);
            logf(GCM, SdkConstants.GCM_TAG, "GcmId %s", gcmId);
        } catch (Exception e) {
            logf(DEVELOPER_ERRORS, "GCM", "Error in generating gcm id: %s", e);
        }
    }

    public static void sendGcmIdToServer(String instanceId, String gcmId, Context context) {
        // put to Profile
        EventTracker eventTracker = EventTracker.getInstance(context);
        // Only records the values as profile properties on the shared EventTracker; when and how
        // they are sent is up to EventTracker.
        eventTracker.addProfile("iid", (Object) instanceId);
        eventTracker.addProfile(SdkConstants.GCM_ID_KEY, (Object) gcmId);
        eventTracker.addProfile("sdkVersion", (Object) "2.3.0.1");
        log(GCM, "GCM", "logged gcmId to QG Server");
    }

    protected static JSONObject buildUserDetails(Context context){

        // Each collector result is added only when it is non-null, so the JSON holds whatever was
        // available and never fails on a missing piece.
        JSONObject data = new JSONObject();
        try {
            data.put("sdkVersion", "2.3.0.1");

            String storedSenderId = SdkHelper.getStoredInstanceId(context);
            if (storedSenderId != "") {
                data.put(SdkConstants.SENDER_ID_KEY, storedSenderId);
            }

            JSONObject adObj = AccountUtils.getAdvertisingInfo(context);
            if (adObj != null) {
                data.put("advInfo", adObj);
                // The advertising id is also saved to prefs as a side effect, and is stored as ""
                // when the ad info has no "aid".
                SdkHelper.putStringPref(SdkConstants.AD_ID_KEY, adObj.optString("aid"), context);
            }

            String devId = AccountUtils.getDeviceId(context);
            if (devId != null) {
                data.put("deviceId", devId);
            }

            JSONObject devInfo = AccountUtils.getDeviceInfo();
            if (devInfo != null) {
                data.put("deviceInfo", devInfo);
            }

            String lang = AccountUtils.getLanguage();
            if (lang != null) {
                data.put("lang", lang);
            }

            JSONObject appInfo = AccountUtils.getAppInfo(context);
            if (appInfo != null){
                data.put("appInfo", appInfo);
            }

            JSONObject storage = AccountUtils.getStorageInfo();
            if (storage != null) {
                data.put("storage", storage);
            }

            String tz = AccountUtils.getTimeZone();
            if (tz != null) {
                data.put("tz", tz);
            }

            JSONObject numApps = AccountUtils.getNumApps(context);
            if (numApps != null) {
                data.put("numApps", numApps);
            }

            String networkType = AccountUtils.getNetworkType(context);
            if (networkType != null) {
                if(networkType == "WIFI") {
                    data.put("wifi", true);
                }else {
                    data.put("networkType", networkType);
                }
            }

            JSONObject screenSize = AccountUtils.getScreenSize(context);
            if(screenSize != null) {
                data.put("screenSize", screenSize);
            }
            // Location is requested only when auto flush is on; a null location adds no "locn"
            // key, because org.json removes a key whose put value is null.
            if(EventTracker.autoFlushEnabled) {
                JSONObject location = AccountUtils.getLocation(context);
                data.put("locn", location);
            }

            return data;

        } catch (JSONException e) {
            // On a JSONException the fields gathered so far are still returned.
            logf(INCLUDE_LOCAL_DEBUG, "Exception", "exception in fetching user details", e);
        }
        return data;
    }

    protected static boolean isJsonPrimitive(Object value) {
        // null and JSONObject.NULL both count as primitives, so callers can pass them on
        // unchanged.
        if (value instanceof Number || value instanceof String || value instanceof Boolean
                || value == null || value == JSONObject.NULL) {
            return true;
        }
        return false;
    }

    protected static float getScreenAspectRatio(Context context) {
        Resources res = context.getResources();
        float screenWidthPx = res.getDisplayMetrics().widthPixels;
        float screenHeightPx = res.getDisplayMetrics().heightPixels;
        // Height over width follows the current orientation: 1080 by 1920 portrait gives about
        // 1.78 and landscape gives about 0.56; a zero width gives Infinity or NaN instead of
        // throwing.
        float aspectRatio = screenHeightPx / screenWidthPx;
        return aspectRatio;
    }

    protected static boolean matchesAnyIgnoreCase(String s, String... possibilities) {
        SdkHelper.logf(INCLUDE_LOCAL_DEBUG , SdkConstants.GCM_TAG ,"oneOf - %s ",s);
        for (int i = 0; i < possibilities.length; i++) {
            // A null s, or an empty list of possibilities, always gives false.
            if (s != null && s.equalsIgnoreCase(possibilities[i])) {
                return true;
            }
        }
        return false;
    }
}
