/*
 * Backs a ViewPager with a list of ApprovalDetailFragment2 pages, held by reference so later list
 * changes show up in getCount and getItem. Each page fills the pager width. getItemPosition
 * reports a fragment's index in the list, or POSITION_NONE once it is removed, which lets
 * notifyDataSetChanged drop removed pages.
 */
package com.telvero.ml.adapters2;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telvero.ml.fragments2.ApprovalDetailFragment2;

import java.util.List;

/**
 * Adapter uses ApprovalDetailFragment2 
 */

public class StatePagerAdapter extends FragmentStatePagerAdapter {

	private Activity activity;
	private List<ApprovalDetailFragment2> fragments;

	public StatePagerAdapter(FragmentManager fm, List<ApprovalDetailFragment2> list,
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
