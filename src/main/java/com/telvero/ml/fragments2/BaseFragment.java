/*
 * Serves as the base class for the app's fragments. Its lifecycle overrides only call through to
 * Fragment; what it adds is applyThemeColors, which tints a refresh spinner from the stored theme
 * colour. The two overloads apply the same logic to the two swipe layout types.
 */
package com.telvero.ml.fragments2;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.comviva.palmleaf.R;
import com.telvero.ml.customviews.CustomSwipeRefreshLayout;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.view.MCMultiSwipeRefreshLayout;

public class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    /**
     * Uses the THEME_COLOR preference and the theme accent as the spinner colours.
     * Color.parseColor throws IllegalArgumentException for an empty or badly formed string, so a
     * missing or bad preference falls back to the fixed purple and accent resources.
     */
    protected void applyThemeColors(MCMultiSwipeRefreshLayout refreshLayout) {
        try {
            refreshLayout.setColorSchemeColors(Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR")), ContextCompat.getColor(getContext(), R.color.accentColorOfTheme));
        } catch (Exception e) {
            refreshLayout.setColorSchemeResources(R.color.color_purple, R.color.accentColorOfTheme);
        }
    }
    protected void applyThemeColors(CustomSwipeRefreshLayout refreshLayout) {
        try {
            refreshLayout.setColorSchemeColors(Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR")), ContextCompat.getColor(getContext(), R.color.accentColorOfTheme));
        } catch (Exception e) {
            refreshLayout.setColorSchemeResources(R.color.color_purple, R.color.accentColorOfTheme);
        }
    }
}
