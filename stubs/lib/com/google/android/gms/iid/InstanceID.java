/*
 * Stand-in for play-services-iid's InstanceID (the library is not served here). It registers with
 * no server: the instance id and each (sender, scope) token are made on this device once and kept
 * in the app's preferences, so they stay the same until the app's data is cleared.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getId() {
        return stored("id");
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        // The extras are ignored, and nothing here throws IOException, which the library throws
        // when registration fails.
        return getId() + ":" + stored("token|" + authorizedEntity + "|" + scope);
    }

    private synchronized String stored(String key) {
        String value = prefs.getString(key, null);
        if (value == null) {
            value = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, value).commit();
        }
        return value;
    }
}
