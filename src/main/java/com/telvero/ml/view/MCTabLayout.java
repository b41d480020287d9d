/*
 * Rebuilds the tab row from a PagerAdapter's page titles and draws each tab label in the bundled
 * Lato Light font, made bold. Each tab is added first, and its label view is then found by
 * position inside the tab strip, so adding and looking up must stay in step.
 */
package com.telvero.ml.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class MCTabLayout extends TabLayout
{
    private static final String ASSETS_FONTS_LATO_LIGHT_TTF = "fonts/Lato_Light.ttf";

    public MCTabLayout(final Context context) {
        super(context);
    }

    public MCTabLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MCTabLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setTabsFromPagerAdapter(final PagerAdapter adapter)
    {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), ASSETS_FONTS_LATO_LIGHT_TTF);
        // Clearing first makes strip child i the tab just added at i; leftover tabs would shift
        // those indexes.
        removeAllTabs();

        ViewGroup slidingTabStrip = (ViewGroup)getChildAt(0);

        for (int i = 0, count = adapter.getCount(); i < count; i++)
        {
            Tab tab = newTab();
            tab.setText(adapter.getPageTitle(i));
            addTab(tab);

            // Child 1 of each tab view is taken as its label, so a different tab view layout would
            // make this cast fail.
            AppCompatTextView view = (AppCompatTextView) ((ViewGroup) slidingTabStrip.getChildAt(i)).getChildAt(1);
            view.setTypeface(tf, Typeface.BOLD);
        }
    }
}
