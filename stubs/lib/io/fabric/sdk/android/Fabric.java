/*
 * Stand-in for io.fabric.sdk.android.Fabric (Fabric/Crashlytics is not served).
 * with() starts each kit once and keeps the single instance.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            for (Kit kit : kits) {
                kit.onStart(context);
            }
        }
        return singleton;
    }
}
