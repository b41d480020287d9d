package com.telvero.ml.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.comviva.palmleaf.R;
import com.telvero.ml.customviews.CustomSwipeRefreshLayout;
import com.telvero.ml.utilites.LocaleContextWrapper;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.view.MCMultiSwipeRefreshLayout;

/**
 * The base activity of the application.
 */
public class BaseActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only "MASK_CODE" equal to "1000", in any letter case, selects the alternate style; any
        // other value keeps the screen's own theme. It must be set before the content view exists.
        if (AppPreferences.getPrefOrEmpty("MASK_CODE").equalsIgnoreCase("1000")) {
            this.setTheme(R.style.AirtelAppTheme);
        }
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Every subclass gets a context wrapped with the saved language key, so resources resolve
        // in that locale. This must happen here because the base context is fixed before onCreate.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, AppPreferences.getLanguageKey(newBase)));
    }

    protected void applyBackIcon(ImageView backView) {
        //Tint the toolbar back icon
        Drawable imgBack = getResources().getDrawable(R.drawable.ic_arrow_left);
        imgBack.setColorFilter(getResources().getColor(R.color.white_two), PorterDuff.Mode.SRC_IN);
        backView.setImageDrawable(imgBack);
    }

    /**
     * Method to apply the theme based refresh layout colors
     *
     * @param layout is the refresh layout to theme
     */
    protected void applyThemeColors(MCMultiSwipeRefreshLayout layout) {
        // If the stored "THEME_COLOR" is not a color parseColor accepts, it throws and the fixed
        // purple and accent resources are used instead.
        try {
            layout.setColorSchemeColors(Color.parseColor(
                    AppPreferences.getPrefOrEmpty("THEME_COLOR")),
                    getResources().getColor(R.color.accentColorOfTheme));
        } catch (Exception e) {
            layout.setColorSchemeResources(R.color.color_purple, R.color.accentColorOfTheme);
        }
    }

    /**
     * Method to apply the theme based refresh layout colors
     *
     * @param layout is the refresh layout to theme
     */
    protected void applyThemeColors(CustomSwipeRefreshLayout layout) {
        // Same fallback as above for the custom refresh layout, reading the accent color through
        // ContextCompat.
        try {
            layout.setColorSchemeColors(Color.parseColor(
                    AppPreferences.getPrefOrEmpty("THEME_COLOR")),
                    ContextCompat.getColor(getApplicationContext(), R.color.accentColorOfTheme));
        } catch (Exception e) {
            layout.setColorSchemeResources(R.color.color_purple, R.color.accentColorOfTheme);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
