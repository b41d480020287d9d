package com.google.android.gms.location.places.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.g;
import com.google.android.gms.common.j;
import com.google.android.gms.common.k;

/**
 * Builder for the place-picker intent; the base class adds theme colors and runs the check in g
 * before handing the intent out.
 */
public class a_2 extends b_2 {
    public static class a_3 extends c_2 {
        @Override
        public Intent a(Activity activity) throws k, j {
            return super.a(activity);
        }

        public a_3() {
            super("com.google.android.gms.location.places.ui.PICK_PLACE");
            // Sends g.a along with the request.
            this.a.putExtra("gmscore_client_jar_version", g.a);
        }
    }

    @Deprecated
    public static com.google.android.gms.location.places.a_2 a(Intent intent, Context context) {
        return b_2.a(context, intent);
    }
}
