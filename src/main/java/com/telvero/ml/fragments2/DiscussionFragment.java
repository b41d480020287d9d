/*
 * Hosts the discussion forum screen with two tabs: a public feed and the user's own posts. Each
 * tab is backed by a fresh DiscussionForumFragment swapped into a container, and a top bar opens
 * AddPostActivity. onCreate must run before onCreateView, because setupTabs reads the tab arrays
 * that onCreate fills. Results from the add-post screen come back through onActivityResult, which
 * selects the first tab and forwards the result to a child fragment.
 */
package com.telvero.ml.fragments2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.discussionforum.AddPostActivity;
import com.telvero.ml.discussionforum.DiscussionForumFragment;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;

public class DiscussionFragment extends BaseFragment {

    private TabLayout tabLayout;
    private RelativeLayout topLayout;
    private ImageView profileImage;
    /**
     * Parallel arrays: index 0 holds the public tab and its trending-posts URL, and index 1 holds
     * the user's tab and its posts URL. showTab relies on this pairing.
     */
    private String[] tabTitles, tabUrls;
    private Activity activity;

    public static DiscussionFragment newInstance() {
        return new DiscussionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        tabUrls = new String[]{ApiConstants.trendingPostsUrl, ApiConstants.userPostsUrl};
        tabTitles = new String[]{getString(R.string.public_post_tab), getString(R.string.my_post_tab)};
    }

    @Override
    public void onResume() {
        // Reloads the avatar on every resume so a picture changed elsewhere shows on return.
        // bindViews already loads it once when the view is built.
        AppPreferences.loadCircularImage(AppPreferences.getPrefOrEmpty("USER_PROFILE_IMAGE_URL"), profileImage, activity, R.drawable.user_icon_128);
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.discussion_main, container, false);
        bindViews(view);
        setupTabs();
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppHelper.isNetworkAvailable((Context) activity)) {
                    Intent intent = new Intent(activity, AddPostActivity.class);
                    // The selected tab index travels with the request, so the add-post screen
                    // knows which list it was opened from.
                    intent.putExtra(AppHelper.childPositionKey, tabLayout.getSelectedTabPosition());
                    intent.putExtra("ACTIVITY_MODE", "mode_add_post");
                    intent.putExtra("from_activity", "fromDiscuss");
                    // Request code 1500 is the one dispatchActivityResult checks before switching
                    // tabs.
                    startActivityForResult(intent, 1500);
                } else {
                    Toast.makeText(activity, getString(R.string.internet_connect_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    private void setupTabs() {
        for (String tabTitle : tabTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitle));
        }


        // Fills the container with the first tab's list right away, instead of waiting for a
        // selection event.
        showTab(tabTitles[0]);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getText().toString());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // After 100 ms on the main thread, selects the first tab if any tabs exist. When that tab
        // is already selected, the call reaches the empty onTabReselected, so the content loaded
        // above stays.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tabLayout.getTabCount() > 0) {
                    tabLayout.getTabAt(0).select();
                }
            }
        }, 100);
    }

    /**
     * Builds a new list fragment for the given tab title and replaces whatever is in the
     * container. Any title other than the first tab's maps to index 1, so only two tabs are
     * handled. The search placeholder key is stripped from the URL, giving an unfiltered list.
     * commitAllowingStateLoss lets the replace go ahead even if it runs after state was saved,
     * such as from the delayed select.
     */
    private void showTab(String title) {

        DiscussionForumFragment fragment = new DiscussionForumFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("from_discussion_search", false);

        if (title.contentEquals(tabTitles[0])) {
            bundle.putString("urls", tabUrls[0].replace(ApiConstants.searchParamKey, ""));
            bundle.putInt("fragPos", 0);
        } else {
            bundle.putString("urls", tabUrls[1].replace(ApiConstants.searchParamKey, ""));
            bundle.putInt("fragPos", 1);
        }
        fragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }

    private void bindViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        topLayout = (RelativeLayout) view.findViewById(R.id.top_layout);
        profileImage = (ImageView) view.findViewById(R.id.profile_image);

        AppPreferences.loadCircularImage(AppPreferences.getPrefOrEmpty("USER_PROFILE_IMAGE_URL"), profileImage, activity, R.drawable.user_icon_128);

        topLayout.setVisibility(View.VISIBLE);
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
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A RESULT_OK result without data is ignored. fragPos
        // falls back to 0 when absent.
        if (resultCode == Activity.RESULT_OK && intent != null && AppHelper.isValidString(intent.toString())) {
            dispatchActivityResult(intent.getIntExtra("fragPos", 0), requestCode, resultCode, intent);

        }
    }

    /**
     * Forwards a result to the child fragment at position fragPos in the child manager's fragment
     * list. For request 1500, selecting tab 0 goes through the tab listener, so showTab replaces
     * the list when another tab was showing.
     */
    private void dispatchActivityResult(int fragPos, int requestCode, int resultCode, Intent intent) {
        // after adding a post, switch back to the first tab
        if (requestCode == 1500) {
            tabLayout.getTabAt(0).select();
        }
        // fragPos comes from the result intent and defaults to 0. It is used as an index into
        // getFragments, so it must be within that list's size.
        Fragment fragment = getChildFragmentManager().getFragments().get(fragPos);
        fragment.onActivityResult(requestCode, resultCode, intent);
    }

}
