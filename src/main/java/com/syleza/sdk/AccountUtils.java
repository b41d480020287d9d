/*
 * Gathers single facts for the SDK's user details: account e-mails, network type, device and app
 * data, storage, screen and location. Each helper is static and stands alone. Helpers that need a
 * permission check SdkHelper.hasPermission first. The JSON builders catch JSONException, and for
 * storage and app count any RuntimeException as well, returning null rather than throwing.
 */
package com.syleza.sdk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facts about the device, the app and the user's accounts that go with the user details. Each
 * returns null when the fact cannot be had (no permission, no network, no such service).
 */
public class AccountUtils {

    /**
     * The e-mail addresses among the device's accounts; empty without the GET_ACCOUNTS permission.
     */
    @SuppressLint("MissingPermission")
    protected static String[] getAccountEmails(Context context) {
        // Fills a list and converts it at the end, so the array length equals the number of
        // matches; without the permission the array is empty, not null.
        List<String> emails = new ArrayList<String>();
        if (SdkHelper.hasPermission(context, "GET_ACCOUNTS")) {
            for (Account account : AccountManager.get(context).getAccounts()) {
                // Accounts whose name is not an e-mail address, such as a phone number or handle,
                // are skipped.
                if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                    emails.add(account.name);
                }
            }
        }
        return emails.toArray(new String[emails.size()]);
    }

    protected static String getAccountEmail(Context context) {
        String[] emails = getAccountEmails(context);
        // The first match in AccountManager's order, or null when there is none.
        return emails.length > 0 ? emails[0] : null;
    }

    /**
     * "WIFI" on Wi-Fi, else the mobile network's subtype (such as "LTE"); null when offline.
     */
    @SuppressLint("MissingPermission")
    protected static String getNetworkType(Context context) {
        // getActiveNetworkInfo needs ACCESS_NETWORK_STATE, so the check comes first.
        if (!SdkHelper.hasPermission(context, "ACCESS_NETWORK_STATE")) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like being offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return null;
        }
        // Ethernet and other types that are not Wi-Fi fall through to the subtype or type name.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // When the subtype is null or empty, the type name, such as "MOBILE", is used.
        return info.getSubtypeName() != null && !info.getSubtypeName().equals("") ? info.getSubtypeName() : info.getTypeName();
    }

    /**
     * The advertising id needs the Play services ads-identifier client, which this app does not
     * ship, so there is none.
     */
    protected static JSONObject getAdvertisingInfo(Context context) {
        return null;
    }

    protected static String getDeviceId(Context context) {
        // ANDROID_ID comes from secure settings and needs no permission.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    protected static JSONObject getDeviceInfo() {
        try {
            JSONObject info = new JSONObject();
            // Values describe the running device; sdk is the integer API level.
            info.put("make", Build.MANUFACTURER);
            info.put("model", Build.MODEL);
            info.put("os", "Android");
            info.put("osVersion", Build.VERSION.RELEASE);
            info.put("sdk", Build.VERSION.SDK_INT);
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    protected static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    protected static JSONObject getAppInfo(Context context) {
        try {
            // Flags 0 asks only for the basic package fields; a NameNotFoundException for the
            // app's own package gives null.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            JSONObject info = new JSONObject();
            info.put("packageName", packageInfo.packageName);
            info.put("versionName", packageInfo.versionName);
            info.put("versionCode", packageInfo.versionCode);
            return info;
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            return null;
        }
    }

    /**
     * Total and free bytes of the internal storage.
     */
    protected static JSONObject getStorageInfo() {
        try {
            // The data directory is internal storage.
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            JSONObject storage = new JSONObject();
            // Multiplied as longs: 1,000,000 blocks of 4,096 bytes is 4,096,000,000, which would
            // overflow an int.
            storage.put("total", stat.getBlockCountLong() * stat.getBlockSizeLong());
            // Available blocks leave out those reserved for the system, so free can be less than
            // the free block count.
            storage.put("free", stat.getAvailableBlocksLong() * stat.getBlockSizeLong());
            return storage;
        } catch (JSONException | RuntimeException e) {
            return null;
        }
    }

    protected static String getTimeZone() {
        // A zone id such as "Europe/Berlin", not an offset.
        return TimeZone.getDefault().getID();
    }

    protected static JSONObject getNumApps(Context context) {
        try {
            JSONObject numApps = new JSONObject();
            // Counts every package the PackageManager lets this app see, system packages included.
            numApps.put("installed", context.getPackageManager().getInstalledPackages(0).size());
            return numApps;
        } catch (JSONException | RuntimeException e) {
            return null;
        }
    }

    protected static JSONObject getScreenSize(Context context) {
        try {
            // Pixel sizes follow the current orientation; density is a scale factor, such as 2.0.
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            JSONObject size = new JSONObject();
            size.put("width", metrics.widthPixels);
            size.put("height", metrics.heightPixels);
            size.put("density", metrics.density);
            return size;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The last known position of any enabled provider; null without a location permission.
     */
    @SuppressLint("MissingPermission")
    protected static JSONObject getLocation(Context context) {
        // Either permission is enough; getProviders(true) lists only the enabled providers this
        // app may use, so with coarse only the GPS provider is left out.
        if (!SdkHelper.hasPermission(context, "ACCESS_FINE_LOCATION")
                && !SdkHelper.hasPermission(context, "ACCESS_COARSE_LOCATION")) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // The newest fix wins by time, so a network fix ten minutes old beats a GPS fix two
            // hours old whatever their accuracy.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best == null) {
            return null;
        }
        try {
            JSONObject location = new JSONObject();
            location.put("lat", best.getLatitude());
            // Keys are "lat", "long" and "accuracy", the last in metres.
            location.put("long", best.getLongitude());
            location.put("accuracy", best.getAccuracy());
            return location;
        } catch (JSONException e) {
            return null;
        }
    }
}
