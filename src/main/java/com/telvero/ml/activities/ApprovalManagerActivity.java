/*
 * Shows one approval list per card in a tabbed ViewPager. onCreate reads the card list from the
 * intent, and setupViewPager creates an ApprovalListFragment for each card with its title, URL,
 * multi-approval flag and page index. Only the page chosen at launch loads at once; each other
 * page calls reload the first time it is selected, tracked in selectedPositions. Fragments drive
 * multi-select through the public multiSelectMode and selectedIds fields plus enterMultiSelect and
 * exitMultiSelect, and the toolbar tick and cross buttons send the selected ids as one bulk action
 * for the current page.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.comviva.palmleaf.R;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.fcmservices.ComvivaFirebaseMessagingService;
import com.telvero.ml.fragments2.ApprovalListFragment;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCTabLayout;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.vo.approval2.BotButton;

import java.util.ArrayList;
import java.util.List;

public class ApprovalManagerActivity extends BaseActivity {
    private Activity activity;
    private ViewPager viewPager;
    private MCTabLayout tabLayout;
    private Toolbar toolbar;
    /**
     * Kept in page order and indexed by pager position; the pager adapter swaps in the live
     * instances, so calls made through this list reach the fragments on screen.
     */
    private ArrayList<ApprovalListFragment> fragments;
    private List<BotButton> cardData = new ArrayList<>();
    /**
     * Indexes of pages already loaded; int values are boxed to Integer, so contains and add
     * compare by value.
     */
    ArrayList selectedPositions = new ArrayList();
    public boolean multiSelectMode = false;
    /**
     * Ids of the items chosen in multi-select mode, filled outside this class; the toolbar count
     * and the bulk actions read it.
     */
    public ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * Page to open first, taken from the intent extra and defaulting to 0.
     */
    private int selectedIndex = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_approval_new);
        Intent intent = getIntent();
        if (intent != null) {
            selectedIndex = intent.getIntExtra("selectedIndex", 0);
            // Marks the start page as loaded, so selecting it later does not load it a second
            // time.
            if (!selectedPositions.contains(selectedIndex)) {
                selectedPositions.add(selectedIndex);
            }
        }
        initViews();
        boolean isNetworkAvailable = AppHelper.isNetworkAvailable(this);
        if (isNetworkAvailable) {
            // When offline, the card list is not read at all and no pager is built.
            cardData = (List<BotButton>) intent.getSerializableExtra("rootPagerCardData");
            // A missing or empty card list shows a toast and builds no pager.
            if (cardData == null || cardData.size() == 0) {
                MlearningUtils.showToast(activity, getString(R.string.no_record_available_show));
            } else {
                setupViewPager();
            }
        } else {
            MlearningUtils.showToast(this, getString(R.string.internet_connect_error));
        }

        // Resets the approval counter kept by the messaging service when this screen opens.
        ComvivaFirebaseMessagingService.approvalCount = 0;
    }

    private void initViews() {
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupToolbar(toolbar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupToolbar(toolbar);
    }

    private void setupViewPager() {
        int count = cardData.size();
        // A limit equal to the card count keeps every page alive once created, so fragments and
        // their loaded data survive swiping between tabs.
        viewPager.setOffscreenPageLimit(count);

        fragments = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            ApprovalListFragment instance = ApprovalListFragment.newInstance();
            Bundle args = new Bundle();
            args.putString("APPROVAL_TITLE", cardData.get(i).getTitle());
            args.putString("APPROVAL_URL", cardData.get(i).getUrl());
            // A missing multi-approval flag counts as false.
            args.putBoolean("APPROVAL_MULTI_ALLOWED", cardData.get(i).getMultiApprovalAllowed() == null ? false : cardData.get(i).getMultiApprovalAllowed());
            args.putInt("approval_frag_pos", i);
            // Only the start page gets isLoad true; the others wait for onPageSelected to call
            // reload.
            if (selectedIndex == i) {
                args.putBoolean("isLoad", true);
            } else {
                args.putBoolean("isLoad", false);
            }
            instance.setArguments(args);
            fragments.add(instance);
        }

        ApprovalPagerAdapter pagerAdapter = new ApprovalPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // More than four tabs makes the tab bar scrollable; for example, five cards scroll while
        // four share the width.
        if(cardData!=null && cardData.size()>4)
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        else
            tabLayout.setTabMode(TabLayout.MODE_FIXED);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any scroll, even a partial swipe that settles back, clears the selection, so a
                // bulk action never spans two pages.
                exitMultiSelect();
            }

            @Override
            public void onPageSelected(int position) {
                int currentItem = viewPager.getCurrentItem();

                ApprovalListFragment fragment = fragments.get(currentItem);
                // The first visit to a page triggers reload; later visits reuse the data already
                // loaded.
                if (!selectedPositions.contains(position)) {
                    selectedPositions.add(position);
                    fragment.reload();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Tabs are linked before the start page is set, so the selected tab follows the pager to
        // selectedIndex.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(selectedIndex);
    }

    /**
     * Rebuilt on every onResume as well as at creation, so the header shows the current
     * multi-select count after returning to this screen.
     */
    private void setupToolbar(Toolbar toolbar) {
        ImageView mBackIV = toolbar.findViewById(R.id.back);
        LinearLayout mBackLL = toolbar.findViewById(R.id.ll_back);
        Drawable leftArrow = getResources().getDrawable(R.drawable.ic_arrow_left);
        leftArrow.setColorFilter(getResources().getColor(R.color.white_two), PorterDuff.Mode.SRC_IN);
        mBackIV.setImageDrawable(leftArrow);

        mBackLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        MCTextView headerInitial = toolbar.findViewById(R.id.headerInitials);
        MCTextView headerText = toolbar.findViewById(R.id.headerText);

        String approvalTitle = getString(R.string.hashtag_approval);
        // The header badge shows the second character of the upper-cased approval title, so that
        // string needs at least two characters.
        headerInitial.setText(approvalTitle.toUpperCase().charAt(1) + "");
        headerText.setText(approvalTitle);

        // The toolbar and badge backgrounds must be GradientDrawable shapes for these casts to
        // succeed.
        GradientDrawable tbBackground = (GradientDrawable) toolbar.getBackground();
        tbBackground.setColor(getResources().getColor(R.color.cadet_blue));

        GradientDrawable initialPanelBackground = (GradientDrawable) headerInitial.getBackground();
        initialPanelBackground.setColor(DateUtils.getCompatColor(activity, R.color.white_two));
        initialPanelBackground.setAlpha(getResources().getInteger(R.integer.alpha_20));

        if (multiSelectMode) {
            MCTextView selectedCount = toolbar.findViewById(R.id.headerInitials);
            selectedCount.setText(selectedIds.size() + "");
        }

        toolbar.findViewById(R.id.crossMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing selected the button does nothing. Otherwise the ids are copied into
                // an array and sent with action code 4000 for the current page, whose index is
                // passed for both position arguments.
                if (selectedIds.size() > 0) {
                    ApprovalListFragment fragment = fragments.get(viewPager.getCurrentItem());
                    String[] ids = new String[selectedIds.size()];
                    selectedIds.toArray(ids);

                    ApprovalActionClickListener bottomListener = new ApprovalActionClickListener(ApprovalManagerActivity.this, fragment.onUpdate, viewPager.getCurrentItem());
                    bottomListener.sendApprovalAction(4000, ids, fragment.onUpdate, null, null, viewPager.getCurrentItem(),viewPager.getCurrentItem());
                }
            }
        });

        toolbar.findViewById(R.id.tickMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the cross button, but with action code 2000.
                if (selectedIds.size() > 0) {
                    ApprovalListFragment fragment = fragments.get(viewPager.getCurrentItem());
                    String[] ids = new String[selectedIds.size()];
                    selectedIds.toArray(ids);

                    ApprovalActionClickListener bottomListener = new ApprovalActionClickListener(ApprovalManagerActivity.this, fragment.onUpdate, viewPager.getCurrentItem());
                    bottomListener.sendApprovalAction(2000, ids, fragment.onUpdate, null, null, viewPager.getCurrentItem(),viewPager.getCurrentItem());
                }
            }
        });
    }

    /**
     * Clears the selection, hides both action buttons, restores the badge letter and refreshes
     * both adapters of the current page so rows drop their selected look.
     */
    public void exitMultiSelect() {
        selectedIds.clear();
        multiSelectMode = false;

        toolbar.findViewById(R.id.crossMenu).setVisibility(View.GONE);
        toolbar.findViewById(R.id.tickMenu).setVisibility(View.GONE);

        MCTextView selectedCount = toolbar.findViewById(R.id.headerInitials);
        selectedCount.setText(getString(R.string.hashtag_approval).toUpperCase().charAt(1) + "");

        ApprovalListFragment fragment = fragments.get(viewPager.getCurrentItem());
        if (fragment.adapter != null) {
            fragment.adapter.notifyDataSetChanged();
        }

        if (fragment.prfAdapter != null) {
            fragment.prfAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the action buttons and puts the current number of selected ids in the badge;
     * selectedIds is not cleared here.
     */
    public void enterMultiSelect() {
        multiSelectMode = true;
        toolbar.findViewById(R.id.crossMenu).setVisibility(View.VISIBLE);
        toolbar.findViewById(R.id.tickMenu).setVisibility(View.VISIBLE);

        MCTextView selectedCount = toolbar.findViewById(R.id.headerInitials);
        selectedCount.setText(selectedIds.size() + "");
    }

    @Override
    public void onBackPressed() {
        // Back first leaves multi-select mode; only a second press closes the screen.
        if (multiSelectMode) {
            exitMultiSelect();
        } else {
            finish();
        }
    }

    private class ApprovalPagerAdapter extends FragmentStatePagerAdapter {
        ApprovalPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ApprovalListFragment fragment = (ApprovalListFragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles come from the same cards, so cardData and fragments share indexes.
            return cardData.get(position).getTitle();
        }
    }
}
