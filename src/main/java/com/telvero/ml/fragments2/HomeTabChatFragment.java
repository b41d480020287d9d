/*
 * Hosts a tab bar over a non-swipeable pager whose pages are picked from preference flags, plus a
 * floating button that opens CreateCollebrationActivity. Tabs are built in one of two ways. If the
 * preferred first tab page is "HomeTabChatFragment", onCreateView builds them at once; otherwise
 * setUserVisibleHint builds them when the fragment becomes visible. setupTabs finds the pager and
 * tab bar in rootView, fills the adapter through setupViewPager, then colours the tabs. Activity
 * results are passed on to any DiscussionFragment among the child fragments.
 */
package com.telvero.ml.fragments2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.comviva.palmleaf.R;
import com.telvero.ml.activities.CreateCollebrationActivity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.GaEventKeys;
import com.telvero.ml.common.QgEventKeys;
import com.telvero.ml.retrofit.ApiUrls;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.utils.NonSwipeableViewPager;
import com.telvero.ml.view.BadgeTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Tab host whose pages depend on preferences: online and chat pages only when CHAT_STATUS is 1,
 * discussion only when DISCUSSIONFORUM_STATUS is 1. Tabs are built at most once per view, on first showing.
 */
public class HomeTabChatFragment extends BaseFragment {
	/**
	 * Set in onAttach; while it is null, before attach, onCreateView skips the tab build and
	 * setUserVisibleHint and setupTabs do nothing.
	 */
	private Activity activity;
	private NonSwipeableViewPager viewPager;
	private BadgeTabLayout tabLayout;
	/**
	 * Order is fixed: 0 online, 1 chat, 2 discussion. setupViewPager and the adapter look titles
	 * up by these indices.
	 */
	private String[] tabTitles;
	private FloatingActionButton floatingButton;

	public static HomeTabChatFragment newInstance() {
		HomeTabChatFragment fragment = new HomeTabChatFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabTitles = new String[] {
				getString(R.string.online_tab),
				getString(R.string.chat_tab),
				getString(R.string.discussion_tab) };
	}

	@Override
	public void onResume() {
		super.onResume();
		// Relies on onCreateView having set floatingButton, which happens before onResume; the
		// icon is tinted white_two with SRC_IN each time the fragment resumes.
		Drawable drawableChat = floatingButton.getDrawable();
		drawableChat.setColorFilter(getResources().getColor(R.color.white_two),
				PorterDuff.Mode.SRC_IN);
		floatingButton.setImageDrawable(drawableChat);
	}

	private boolean tabsInitialized;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.fragment_home_tab_chat, container, false);
		// Reset for each new view, so a recreated view builds its tabs again instead of keeping
		// the old view's flag.
		tabsInitialized = false;
		floatingButton = (FloatingActionButton) rootView.findViewById(R.id.btnFloatingAction);
		// Hidden by default and shown below only when CHAT_STATUS is 1.
		floatingButton.setVisibility(View.GONE);
		MlearningUtils.applyThemeColor(activity,
				rootView.findViewById(R.id.btnFloatingAction));

		floatingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(activity,
						CreateCollebrationActivity.class);
				startActivity(intent);
			}
		});

		if (AppPreferences.getPrefInt("CHAT_STATUS") == 1) {
			floatingButton.setVisibility(View.VISIBLE);
		}

		// The first-tab-page check gives each view only one build path: here when this fragment is
		// the configured first page, otherwise in setUserVisibleHint.
		if (activity != null)
			if (AppPreferences.getMyFirstTabPage(activity).equals(
					"HomeTabChatFragment")) {
				setupTabs(true);
			}
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Hints with false pass through to setupTabs, which ignores them; only a true hint can
		// build the tabs.
		if (activity != null)
			if (!AppPreferences.getMyFirstTabPage(activity).equals(
					"HomeTabChatFragment")) {
				setupTabs(isVisibleToUser);
			}
	}

	/**
	 * The tabsInitialized flag makes this run only on the first call with setVisibleTab true per view. It
	 * needs rootView, so it must come after onCreateView.
	 */
	private void setupTabs(boolean setVisibleTab) {
		if (activity != null) {
			if (setVisibleTab && !tabsInitialized) {
				viewPager = (NonSwipeableViewPager) rootView
						.findViewById(R.id.viewpager);
				tabLayout = (BadgeTabLayout) rootView.findViewById(R.id.tabs);
				setupViewPager();
				// Color.parseColor throws on an absent or malformed THEME_COLOR, and the catch
				// then uses darkish_purple for both the indicator and the selected tab text.
				try {
					tabLayout.setSelectedTabIndicatorColor(Color.parseColor(AppPreferences
							.getPrefOrEmpty("THEME_COLOR")));
					tabLayout.setTabTextColors(getResources().getColor(R.color.apply_tab_text_color),
							Color.parseColor(AppPreferences
									.getPrefOrEmpty("THEME_COLOR")));
				} catch (Exception e) {
					tabLayout.setSelectedTabIndicatorColor(getResources()
							.getColor(R.color.darkish_purple));
					tabLayout.setTabTextColors(getResources().getColor(R.color.apply_tab_text_color),
							getResources().getColor(R.color.darkish_purple));
				}

				// Runs after setupViewPager has set the adapter, so the tab bar gets one tab per
				// page, titled through getPageTitle.
				tabLayout.setupWithViewPager(viewPager);
				AppPreferences.getPrefInt("CHAT_STATUS");
				tabsInitialized = true;
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = (Activity) context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// action_create opens the same screen as the floating button; every case, home included,
		// still goes on to super.
		switch (id) {
		case android.R.id.home:
			break;
		case R.id.action_create:
			getActivity().startActivity(new Intent(getActivity(),CreateCollebrationActivity.class));
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void setupViewPager() {
		HomeTabPagerAdapter adapter = new HomeTabPagerAdapter(
				getChildFragmentManager());
		if (AppPreferences.getPrefInt("CHAT_STATUS") == 1) {
			new ActiveUserFragment();
			// With chat on, online is page 0 and chat page 1, and discussion follows at 2. With
			// chat off, discussion alone is page 0. With both flags off, the adapter has no pages.
			adapter.addFragment(ActiveUserFragment.newInstance(), tabTitles[0]);
	        ChatHistoryFragment chatHistoryFragment = new ChatHistoryFragment();
	        Bundle searchBundle = new Bundle();
	        // The chat history page gets the recent history URL, with from_chat_search set to
	        // false.
	        searchBundle.putString("search_url",ApiUrls.getInstance().recentHistoryUrl);
	        searchBundle.putBoolean("from_chat_search", false);
	        chatHistoryFragment.setArguments(searchBundle);
	        adapter.addFragment(chatHistoryFragment,tabTitles[1]);
		}
		if (AppPreferences.getPrefInt("DISCUSSIONFORUM_STATUS") == 1) {
			adapter.addFragment(DiscussionFragment.newInstance(), tabTitles[2]);
		}
		viewPager.setAdapter(adapter);
		// A limit equal to the page count keeps every page alive: with 3 pages the limit is 3.
		// With no pages, ViewPager raises a limit below 1 to 1.
		viewPager.setOffscreenPageLimit(adapter.getCount());
		if (AppPreferences.getPrefInt("CHAT_STATUS") == 1) {
			// With chat on, the pager opens on the chat page (index 1) rather than online.
			viewPager.setCurrentItem(1, true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Child fragments get no result by default; only DiscussionFragment instances receive it
		// here. The null and size checks cover a manager with no fragments.
		List<Fragment> fragList = getChildFragmentManager().getFragments();

		if (fragList != null && fragList.size() > 0) {
			for (Fragment fragment : fragList) {
				if (fragment instanceof DiscussionFragment) {
					fragment.onActivityResult(requestCode, resultCode, data);
				}
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Inner class so getItem and getPageTitle can read tabTitles. fragments and titles are
	 * parallel lists kept in step by addFragment.
	 */
	class HomeTabPagerAdapter extends FragmentStatePagerAdapter {

		private final List<Fragment> fragments = new ArrayList<>();
		private final List<String> titles = new ArrayList<>();

		public HomeTabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each time the pager asks for a page, an analytics event carrying the title and a
			// screen view are sent before the stored fragment is returned.
			JSONObject json = AppHelper.buildJsonWithDeviceInfo(new String[]{
							QgEventKeys.homeTabChatItem},
					new String[]{tabTitles[position]}, getActivity());
			MlearningApplication.getInstance().handleEvent(QgEventKeys.homeTabChatClickEvent, json);
			MlearningApplication.getInstance().trackScreenView(GaEventKeys.homeTabChatClickEvent);
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		public void addFragment(Fragment fragment, String title) {
			fragments.add(fragment);
			titles.add(title);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Falls back to the online title when no titles were added.
			return titles.size() > 0 ? titles.get(position) : tabTitles[0];
		}
	}

}
