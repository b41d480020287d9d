package com.telvero.ml.utilites;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocaleContextWrapperTest {

    @Test
    public void wrappedContextResolvesResourcesInTheSavedLanguage() {
        Context wrapped = LocaleContextWrapper.wrap(RuntimeEnvironment.getApplication(), "fr");

        assertEquals("fr", wrapped.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("fr", java.util.Locale.getDefault().getLanguage());
    }
}
