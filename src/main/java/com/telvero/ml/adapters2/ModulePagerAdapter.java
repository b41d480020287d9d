/*
 * Pages through CardFragment instances added in order with addFragment. Each time the pager asks
 * getItem for a position, the fragment is also stored in fragmentsByPosition under that position
 * as a string, and removed when the pager destroys that page, so the map holds the fragments
 * currently handed out.
 */
package com.telvero.ml.adapters2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.telvero.ml.activities.CardFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ModulePagerAdapter extends FragmentStatePagerAdapter {
    private List<CardFragment> fragments = new ArrayList<>();
    public HashMap<String, CardFragment> fragmentsByPosition = new HashMap<>();

    public ModulePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        CardFragment lessonFragment = fragments.get(position);
        // The key is the position's decimal text, for example position 3 is stored under "3".
        fragmentsByPosition.put(position + "", lessonFragment);
        return fragments.get(position);
    }

    /**
     * ViewPager throws if the count changes without notifyDataSetChanged, so callers must notify
     * after adding once the adapter is attached.
     */
    public void addFragment(CardFragment fragment) {
        fragments.add(fragment);
    }

    @Override
    public int getItemPosition(Object object) {
        // A fragment not in the list yields -1, the value PagerAdapter uses for
        // POSITION_UNCHANGED.
        return fragments.indexOf(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Call the superclass to destroy the object
        super.destroyItem(container, position, object);
        fragmentsByPosition.remove(position + "");
    }
}
