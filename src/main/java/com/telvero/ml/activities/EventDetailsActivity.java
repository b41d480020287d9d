/*
 * Shows one event's response options and tabbed detail pages, and lets the user pick and submit a
 * response. onCreate reads the event id, name and response code from the launching intent, loads
 * the event's stored JSON and builds the action strip through addActionViews. It then fills
 * TabPagerAdapter with one to three fragments, depending on the response code. Tapping an action
 * stores its code in selectedResponseCode, and the toolbar done button sends that code through
 * submitResponse. On HTTP 200 the stored event row is rewritten with the new code, and the
 * activity relaunches itself with that code and finishes.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.comviva.palmleaf.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.dbpojo.events.Action;
import com.telvero.ml.dbpojo.events.Event;
import com.telvero.ml.fragments2.EventDetailFragment;
import com.telvero.ml.fragments2.HomeBuzzFragment;
import com.telvero.ml.retrofit.ApiInterface;
import com.telvero.ml.retrofit.ApiUrls;
import com.telvero.ml.retrofit.RetrofitFactory;
import com.telvero.ml.utilites.LocalContentStore;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCTextView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class EventDetailsActivity extends AppCompatActivity {

  private Activity activity;
  private Intent intent;
  private LinearLayout actionsLayout;
  private HorizontalScrollView scrollView;
  public MCTextView doneButton;
  public ImageView editResponse;
  /**
   * Code the user last tapped, sent by submitResponse; -1 means nothing is chosen, and the done
   * button then shows a toast instead of submitting.
   */
  private int selectedResponseCode;
  /**
   * Code passed in the RESPONSE_CODE extra, or -1 when the extra is absent; it decides which tabs
   * exist and whether the action strip starts locked.
   */
  public int initialResponseCode = -1;
  private TabLayout tabLayout;
  private ViewPager viewPager;
  private TabPagerAdapter pagerAdapter;
  private String[] tabTitles;
  public String eventName;
  public String eventId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_event_details_acttivity);
    intent = getIntent();
    activity = EventDetailsActivity.this;
    tabTitles = new String[] { getString(R.string.notification), getString(R.string.pending_actions),
        getString(R.string.details) };
    initialResponseCode = intent.getIntExtra("RESPONSE_CODE", -1);
    selectedResponseCode = initialResponseCode;
    eventId = intent.getStringExtra("EVENT_ID");
    eventName = intent.getStringExtra("EVENT_NAME");
    // Must run after eventName is read, because it sets the toolbar title from it, and before the
    // adapter is attached, because it looks up tabLayout and viewPager.
    initViews();
    pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
    // With no response code, the tab bar is hidden and only the details page is added, so the
    // action strip is never filled here.
    if (initialResponseCode == -1) {
      tabLayout.setVisibility(View.GONE);
    } else {
      Cursor cursor = AppHelper.queryEventById(activity, eventId);
      int count = cursor.getCount();
      if (cursor != null && count > 0) {
        // addActionViews clears the strip first, so if several rows match, only the last row's
        // actions remain.
        while (cursor.moveToNext()) {
          Event event = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("EVENT_DESC_JSON")), Event.class);
          List<Action> actions = event.getActions();
          addActionViews(actions, initialResponseCode);
        }
      }
      if (cursor != null) {
        cursor.close();
      }
      tabLayout.setVisibility(View.VISIBLE);
      // For code 1101 only the details page is added and the tab bar stays hidden; otherwise
      // notifications and pending actions take positions 0 and 1 and details takes 2.
      if (initialResponseCode != 1101) {
        HomeBuzzFragment eventNotifications = HomeBuzzFragment.newInstance();
        Bundle bundle1 = new Bundle();
        bundle1.putString("BUZZ_TITLE", "Event");
        bundle1.putInt("BUZZ_FRAG_POS", 0);
        // Each list fragment gets a query suffix for its request; the pending tab adds filters for
        // pending, unread event actions.
        bundle1.putString(AppHelper.eventNotiUrlKey, "&eventId=" + this.eventId);
        bundle1.putString(AppHelper.eventIdNotificationKey, eventId);
        eventNotifications.setArguments(bundle1);
        pagerAdapter.addFragment(eventNotifications, tabTitles[0]);
        HomeBuzzFragment pendingActions = HomeBuzzFragment.newInstance();
        Bundle bundle2 = new Bundle();
        bundle2.putString("BUZZ_TITLE", "Event");
        bundle2.putInt("BUZZ_FRAG_POS", 1);
        bundle2.putString(AppHelper.eventNotiUrlKey,
            "&eventId=" + this.eventId + "&isPendingEventAction=true" + "&isRead=false");
        bundle2.putString(AppHelper.eventIdNotificationKey, eventId);
        pendingActions.setArguments(bundle2);
        pagerAdapter.addFragment(pendingActions, tabTitles[1]);
      } else {
        tabLayout.setVisibility(View.GONE);
      }
    }
    // The details page is always added last, whether it ends up as the only page or as the third.
    EventDetailFragment eventDetailFragment = EventDetailFragment.newInstance();
    pagerAdapter.addFragment(eventDetailFragment, tabTitles[2]);
    viewPager.setAdapter(pagerAdapter);
    // A limit of 3 keeps every page (at most three) alive, so switching tabs does not recreate the
    // fragments.
    viewPager.setOffscreenPageLimit(3);
    tabLayout.setupWithViewPager(viewPager);
  }

  private void initViews() {
    actionsLayout = (LinearLayout) findViewById(R.id.event_actions);
    editResponse = (ImageView) findViewById(R.id.edit_response);
    tabLayout = (TabLayout) findViewById(R.id.event_tabs);
    // Color.parseColor throws on an empty or malformed THEME_COLOR value; the catch then falls
    // back to the built-in purple for both the indicator and the selected text.
    try {
      tabLayout.setSelectedTabIndicatorColor(Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR")));
      tabLayout.setTabTextColors(getResources().getColor(R.color.apply_tab_text_color),
          Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR")));
    } catch (Exception ex) {
      tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.darkish_purple));
      tabLayout.setTabTextColors(getResources().getColor(R.color.apply_tab_text_color),
          getResources().getColor(R.color.darkish_purple));
    }
    viewPager = (ViewPager) findViewById(R.id.event_details);
    ImageView backBtn = (ImageView) findViewById(R.id.backBtn);
    Drawable mDrawable = backBtn.getDrawable();
    // SRC_IN tints the back icon's opaque pixels white while keeping its shape.
    mDrawable.setColorFilter(getResources().getColor(R.color.white_F7), PorterDuff.Mode.SRC_IN);
    backBtn.setImageDrawable(mDrawable);
    backBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        EventDetailsActivity.this.finish();
      }
    });
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    MlearningUtils.applyThemeColor(activity, toolbar);
    MCTextView title = (MCTextView) toolbar.findViewById(R.id.title_bar);
    title.setText(eventName);
    scrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
    doneButton = (MCTextView) toolbar.findViewById(R.id.done_button);
    doneButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The network check comes first, so offline users see the connection toast even when
        // nothing is selected.
        if (AppHelper.isNetworkAvailable(activity)) {
          if (selectedResponseCode != -1) {
            submitResponse();
          } else {
            MlearningUtils.showToast(activity, getString(R.string.select_option));
          }
        } else {
          MlearningUtils.showToast(activity, getString(R.string.internet_connect_error));
        }
      }
    });
    // Unlocks a strip that was disabled because a response already exists, and brings back the
    // done button so the user can resubmit.
    editResponse.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        doneButton.setVisibility(View.VISIBLE);
        editResponse.setVisibility(View.GONE);
        setViewTreeEnabled(scrollView, true);
      }
    });
  }

  /**
   * Builds one equally weighted view per action and highlights the one matching responseCode. Each
   * gets weight 1/n of the strip, so with 4 actions each takes 0.25 of the width. A view's tag
   * holds its action code so the click handler can re-highlight all of them.
   */
  public void addActionViews(final List<Action> actions, int responseCode) {
    actionsLayout.removeAllViews();
    if (actions != null && actions.size() > 0) {
      int numberOfActions = actions.size();
      final MCTextView actionViews[] = new MCTextView[numberOfActions];
      for (int i = 0; i < numberOfActions; i++) {
        final Action action = actions.get(i);
        // The view is inflated without a parent, so its layout params are set explicitly below.
        View actionItemView = getLayoutInflater().inflate(R.layout.event_action_view, null);
        LinearLayout parent = (LinearLayout) actionItemView.findViewById(R.id.parent);
        final MCTextView actionview = (MCTextView) actionItemView.findViewById(R.id.action_view);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
            0, LinearLayout.LayoutParams.MATCH_PARENT, (float) 1 / numberOfActions);
        parent.setGravity(Gravity.CENTER);
        parent.setLayoutParams(linearParams);
        actionview.setText(action.getValue());
        actionview.setTag(action.getActionCode());
        actionItemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // An action with no code ignores taps and leaves the current selection unchanged.
            if (action.getActionCode() == null) {
              return;
            }
            selectedResponseCode = action.getActionCode();
            // Highlight only the action that was just chosen
            for (int j = 0; j < actionViews.length; j++) {
              MCTextView buttonView = actionViews[j];
              if (buttonView.getTag() == null) {
                continue;
              }
              // Tags hold boxed Integer codes, so the string form parses back to the same int.
              int responseCode = Integer.parseInt(buttonView.getTag().toString());
              if (selectedResponseCode == responseCode) {
                AppHelper.setRsvpDrawable(responseCode, true, buttonView);
              } else {
                AppHelper.setRsvpDrawable(responseCode, false, buttonView);
              }
            }
          }
        });
        // The null check comes first, so comparing against responseCode never unboxes a null code.
        if (action.getActionCode() != null && action.getActionCode() == responseCode) {
          AppHelper.setRsvpDrawable(action.getActionCode(), true, actionview);
        } else {
          AppHelper.setRsvpDrawable(action.getActionCode(), false, actionview);
        }
        actionViews[i] = actionview;
        actionsLayout.addView(actionItemView);
      }
      // When a response already exists the strip is disabled until editResponse unlocks it.
      if (initialResponseCode == -1) {
        setViewTreeEnabled(scrollView, true);
      } else {
        setViewTreeEnabled(scrollView, false);
      }
    }
  }

  /**
   * Fills the event id and chosen code into the placeholders of the response URL template. The URL
   * is then split, with its parent path as the Retrofit base and its last segment as the request
   * path.
   */
  private void submitResponse() {
    AppPreferences.showProgressDialog(activity, "");
    String eventResponseUrl = ApiUrls.getInstance().eventResponseUrl;
    eventResponseUrl = eventResponseUrl.replace(AppHelper.eventIdKey, eventId);
    eventResponseUrl = eventResponseUrl.replace(AppHelper.responseCodeKey, "" + selectedResponseCode);
    Retrofit retrofit = RetrofitFactory.createRetrofit(MlearningUtils.getParentPath(eventResponseUrl));
    ApiInterface apiInterface = retrofit.create(ApiInterface.class);
    // Cloning gives an unexecuted Call, so enqueue works even if the interface hands back a used
    // one.
    Call<JsonObject> callRetro = apiInterface.putEventActionCode(MlearningUtils.getFileName(eventResponseUrl)).clone();
    callRetro.enqueue(new Callback<JsonObject>() {
      @Override
      public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        AppPreferences.hideProgressDialog(activity);
        // Only status 200 updates state; any other response or a failure just hides the dialog, so
        // the selection stays and the user can tap done again.
        if (response != null && response.isSuccessful() && response.code() == 200) {
          setViewTreeEnabled(scrollView, false);
          Cursor cursor = AppHelper.queryEventById(activity, eventId);
          int count = cursor.getCount();
          if (cursor != null && count > 0) {
            while (cursor.moveToNext()) {
              Event event = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("EVENT_DESC_JSON")), Event.class);
              event.setResponseCode(selectedResponseCode);
              // The row is replaced by deleting every row for this event id and inserting one row
              // with the updated JSON.
              String where = "EVENT_ID=?";
              String whereArgs[] = new String[] { eventId };
              LocalContentStore.deleteRows(activity, PalmLeafContentProvider.
                  eventDetailsUri, where, whereArgs);
              ContentValues[] eventDetailsContentValues = new ContentValues[1];
              ContentValues locContentValues = new ContentValues();
              locContentValues.put("EVENT_ID", eventId);
              locContentValues.put("EVENT_DESC_JSON", new Gson().toJson(event));
              eventDetailsContentValues[0] = locContentValues;
              activity.getContentResolver().bulkInsert(PalmLeafContentProvider.eventDetailsUri,
                  eventDetailsContentValues);
            }
          }
          if (cursor != null) {
            cursor.close();
          }
          // Relaunching with the new code makes onCreate rebuild the tabs, highlighting and
          // locking from it; finish removes the old instance from the back stack.
          Intent intent = new Intent(activity, EventDetailsActivity.class);
          intent.putExtra("EVENT_ID", eventId);
          intent.putExtra("EVENT_NAME", eventName);
          intent.putExtra("RESPONSE_CODE", selectedResponseCode);
          startActivity(intent);
          finish();
        }
      }

      @Override
      public void onFailure(Call<JsonObject> call, Throwable t) {
        AppPreferences.hideProgressDialog(activity);
      }
    });
  }

  // Enables or disables the view and all of its descendants
  public static void setViewTreeEnabled(View viewGroup, boolean enabled) {
    viewGroup.setEnabled(enabled);
    // Recurses depth-first, so every descendant at any depth gets the same enabled state as the
    // root.
    if (viewGroup instanceof ViewGroup) {
      ViewGroup childViewGroup = (ViewGroup) viewGroup;
      for (int i = 0; i < childViewGroup.getChildCount(); i++) {
        View child = childViewGroup.getChildAt(i);
        setViewTreeEnabled(child, enabled);
      }
    }
  }

  /**
   * Holds fragments and titles in parallel lists, in insertion order, so position i maps to both.
   * addFragment does not notify the pager, so onCreate adds every page before
   * viewPager.setAdapter.
   */
  private class TabPagerAdapter extends FragmentStatePagerAdapter {
    private final List<String> titles = new ArrayList<>();
    private final List<Fragment> fragments = new ArrayList<>();

    TabPagerAdapter(FragmentManager manager) {
      super(manager);
    }

    @Override
    public Fragment getItem(int position) {
      return fragments.get(position);
    }

    @Override
    public int getCount() {
      return fragments.size();
    }

    void addFragment(Fragment fragment, String title) {
      fragments.add(fragment);
      titles.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return titles.get(position);
    }
  }
}
