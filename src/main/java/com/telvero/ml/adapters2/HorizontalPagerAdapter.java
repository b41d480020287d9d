/*
 * Serves a list of ApprovalDetailFragment pages to a ViewPager, each page one full pager width.
 * getItemPosition looks the fragment up in the list and returns its current index, or
 * POSITION_NONE when it is gone. After the list changes and notifyDataSetChanged runs, removed
 * pages are destroyed and the rest keep their fragments.
 */
package com.telvero.ml.adapters2;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telvero.ml.fragments2.ApprovalDetailFragment;

import java.util.List;

/**
 * Adapter uses ApprovalDetailFragment 
 */

public class HorizontalPagerAdapter extends FragmentStatePagerAdapter {

	private Activity activity;
	private List<ApprovalDetailFragment> fragments;

	public HorizontalPagerAdapter(FragmentManager fm, List<ApprovalDetailFragment> list,
                                  Activity a) {
	
		super(fm);
		this.activity = a;
		this.fragments = list;
		
	}

	@Override
	public int getCount() {
	
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		int idx = fragments.indexOf(object);
		if (idx == -1) {
			return POSITION_NONE;
		} else {
			return idx;
		}
	}

	@Override
	public float getPageWidth(int position) {
		return 1.0f;
	}
}
