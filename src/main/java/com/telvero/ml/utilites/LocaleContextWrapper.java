/*
 * Produces a Context whose resources use a given language. wrap reads the current Configuration,
 * makes the new Locale the JVM default, and writes it into the configuration through the API 24
 * setter or the legacy one. It then derives a context from that configuration and wraps it. The
 * static getters and setters keep the deprecated Configuration.locale field apart from the API 24
 * locale-list calls.
 */
package com.telvero.ml.utilites;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(base);
    }


    @SuppressWarnings("deprecation")
    public static ContextWrapper wrap(Context context, String language) {
        Configuration config = context.getResources().getConfiguration();
        Locale sysLocale = null;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sysLocale = getPrimaryLocale(config);
        } else {
            sysLocale = getLocaleLegacy(config);
        }

        // The language string is used as a bare language code, e.g. "fr" gives a Locale with no
        // country part.
        Locale locale = new Locale(language);
        // setDefault changes the process-wide default, so formatting elsewhere in the app follows
        // it, not only the returned context.
        Locale.setDefault(locale);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setLocaleApi24(config, locale);
        } else {
            setLocaleLegacy(config, locale);
        }
        // On API 17 and later a new context is created from the edited configuration; older
        // versions instead update the existing resources in place.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            context = context.createConfigurationContext(config);
        } else {
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }

        return new LocaleContextWrapper(context);
    }

    @SuppressWarnings("deprecation")
    public static Locale getLocaleLegacy(Configuration config) {
        return config.locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getPrimaryLocale(Configuration config) {
        return config.getLocales().get(0);
    }

    @SuppressWarnings("deprecation")
    public static void setLocaleLegacy(Configuration config, Locale locale) {
        config.locale = locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static void setLocaleApi24(Configuration config, Locale target) {
        config.setLocale(target);
    }

}
