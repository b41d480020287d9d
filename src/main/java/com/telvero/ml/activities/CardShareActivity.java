/*
 * Lets the user pick members from a list passed in the starting intent and share one card with
 * them through a single GET request. onCreate reads the member list and the course, module and
 * card ids, then binds a MemberListAdapter. In that adapter each row gets a MemberSelectListener,
 * which toggles the member in the adapter's selectedMap and mirrors the change into
 * selectedMembers and selectionStates; getView reads selectionStates to colour rows. Typing three
 * or more characters filters the current adapter by name. The send button joins the selected user
 * ids and calls shareCard, which closes the screen once the server answers.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonObject;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.pojo.CardShareGroupListPojo;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class CardShareActivity extends BaseActivity {

    /**
     * Shown in place of the list when a search matches nobody; filterMembers and the search reset
     * paths switch it between visible and gone.
     */
    public TextView noResultView;
    private ListView memberListView;
    MemberListAdapter memberAdapter;
    private Activity activity;
    /**
     * Read from the starting intent and appended to the share URL by shareCard; each is null when
     * its extra is absent.
     */
    private String courseId, cardId, moduleId;
    private ImageView searchSettingButton;
    private Button sendButton;
    private EditText searchEdit;
    // userid -> 1 when selected, 0 when deselected
    public HashMap<String, Integer> selectionStates = new HashMap<>();
    MlearningApplication application;
    boolean isSearching = true;
    /**
     * Full list from the intent; every adapter copies it, so filtering never removes entries from
     * this list.
     */
    private ArrayList<CardShareGroupListPojo> members = new ArrayList<>();
    private ArrayList<CardShareGroupListPojo> filteredMembers = new ArrayList<>();

    /**
     * Activity-level copy of the latest adapter's selectedMap, replaced on every row click; the
     * send button reads it, and each new adapter seeds its own selectedMap from it, so picks
     * survive an adapter swap.
     */
    private HashMap<String, CardShareGroupListPojo> selectedMembers = new HashMap<>();

    /**
     * Grey fill plus disabled state; applied at start and whenever a click leaves the selection
     * empty.
     */
    private void disableSendButton() {
        sendButton.setBackgroundResource(R.drawable.background_fill);
        sendButton.setEnabled(false);
    }

    /**
     * Themed colour plus enabled state; applied whenever at least one member is selected.
     */
    private void enableSendButton() {
        MlearningUtils.applyThemeColor(activity,sendButton);
        sendButton.setEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        setContentView(R.layout.cardshare_screen);
            application = (MlearningApplication) this.getApplication();
        memberListView = (ListView) findViewById(R.id.listitem);
        sendButton = (Button) findViewById(R.id.send);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        noResultView = (TextView) findViewById(R.id.sharenoserachresult);
        searchSettingButton = (ImageView) findViewById(R.id.share_search_setting);
        // Send starts disabled because nothing is selected yet.
        disableSendButton();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.white_two)));
            getSupportActionBar().setCustomView(R.layout.custom_actionbar_white);
            TextView title = (TextView) findViewById(R.id.header_title);
            title.setText(R.string.group_members_header);
            ImageView back = (ImageView) findViewById(R.id.back_button);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // pojo_data carries the serialized member list; the three id extras are only used later to
        // build the share URL.
        if (getIntent() != null) {
            members = (ArrayList<CardShareGroupListPojo>) getIntent().getSerializableExtra("pojo_data");
            courseId = getIntent().getStringExtra("course_id");
            moduleId = getIntent().getStringExtra("Module_id");
            cardId = getIntent().getStringExtra("card_id");

        }
        // An empty or missing list leaves the ListView without any adapter.
        if (members != null && members.size() > 0) {
            memberAdapter = new MemberListAdapter(members);
            memberListView.setAdapter(memberAdapter);
        }

        searchSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // setText also fires afterTextChanged before the lines below run; the adapter
                // built further down then replaces whatever that handler bound.
                searchEdit.setText("");
                searchEdit.setHint(getResources().getString(R.string.enter_min_three_chars));
                searchEdit.setVisibility(View.VISIBLE);

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

                // A new adapter starts with the current selection in its selectedMap, and
                // selectionStates keeps its entries, so earlier picks stay highlighted and shared.
                memberAdapter = new MemberListAdapter(members);
                memberListView.setAdapter(memberAdapter);

                noResultView.setVisibility(View.GONE);
                memberListView.setVisibility(View.VISIBLE);
            }
        });




        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lower-cased with the default locale, the same way filterMembers lower-cases both
                // the query and each name.
                String filterText = searchEdit.getText().toString().toLowerCase(Locale.getDefault());
                try {
                    if (isSearching) {
                        isSearching = false;
                    }
                    // When the text fails AppHelper.isValidString, the full list comes back in a
                    // fresh adapter, which picks up the current selection from selectedMembers.
                    if (!AppHelper.isValidString(filterText)) {
                        searchSettingButton.setVisibility(View.GONE);
                        memberListView.setVisibility(View.VISIBLE);
                        noResultView.setVisibility(View.GONE);

                        memberAdapter = new MemberListAdapter(members);

                        memberListView.setAdapter(memberAdapter);


                        isSearching = true;

                    } else {
                        // Three or more characters filter the existing adapter in place; for
                        // example, typing "an" hides the list, while typing "ang" shows only
                        // members whose lower-cased name contains "ang".
                        if (filterText.length() >= 3) {
                            memberListView.setVisibility(View.VISIBLE);
                            memberAdapter.filterMembers(filterText);

                            searchSettingButton.setVisibility(View.VISIBLE);

                        } else {
                            // One or two characters just hide the list without filtering;
                            // noResultView keeps whatever state it already had.
                            memberListView.setVisibility(View.GONE);
                        }
                        searchSettingButton.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Any exception while handling the text is only printed, so the views stay as
                    // the earlier steps left them.
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing selected, a toast is shown and no request is made.
                if (selectedMembers != null && selectedMembers.size() > 0) {
                    String mShareId = "";
                    // Joins the selected user ids with commas, so ids u4 and u9 give "u4,u9"; the
                    // order follows HashMap iteration, not the order in which rows were tapped.
                    for (Map.Entry<String, CardShareGroupListPojo> entry : selectedMembers.entrySet()) {

                        System.out.println(entry.getKey() + "/" + entry.getValue());

                        if (mShareId.equals("")) {
                            mShareId = entry.getValue().getUserid();
                        } else {
                            mShareId = mShareId + "," + entry.getValue().getUserid();
                        }
                    }
                    // Network is checked here and again inside shareCard; both checks show the
                    // same error dialog.
                    if (AppHelper.isNetworkAvailable(CardShareActivity.this))
                        shareCard(mShareId);
                    else
                        AppHelper.showErrorDialog(CardShareActivity.this, activity.getString(R.string.internet_connect_error));

                } else {
                    Toast.makeText(CardShareActivity.this, R.string.select_at_least_one_member, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Sends the share request. The screen closes once a response arrives; after a failure, an
     * exception or when there is no network it stays open to show the error.
     */
    protected void shareCard(String mShareUserId) {

        // The ids are concatenated as given, with no encoding; user_id carries the whole
        // comma-joined list, e.g. "&user_id=u4,u9".
        final String url = ApiConstants.peerShareCardUrl + courseId + "&module_id=" + moduleId
                + "&card_id=" + cardId + "&user_id=" + mShareUserId;
        try {
            if (AppHelper.isNetworkAvailable(activity)) {


            // The progress dialog goes up before the request is enqueued; it is hidden in
            // onFailure and in the successful-response branch.
            AppPreferences.showProgressDialog(activity, "");
            Call<JsonObject> call = null;
            ApiInterface apiService =
                    RetrofitClient.createRetrofit().create(ApiInterface.class);
            call = apiService.getDataCommon(url);
            // A clone of the built Call is the one enqueued; its callbacks run on the main thread,
            // where the toasts and finish are called.
            call.clone().enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response != null && response.isSuccessful()) {
                        AppPreferences.hideProgressDialog(activity);
                        JsonObject jsonObject1 = response.body();
                        String jsonObject = StringUtils.trimmed(jsonObject1.toString());
                        // Success is decided by this phrase appearing anywhere in the trimmed JSON
                        // text, not by a status field; any other successful body gets the failure
                        // toast.
                        if (jsonObject.contains("Card shared Successfully")) {
                            Toast.makeText(activity, R.string.card_share_success, Toast.LENGTH_SHORT).show();
                        } else {

                            Toast.makeText(activity, R.string.card_share_failed, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, R.string.card_share_failed, Toast.LENGTH_SHORT).show();
                    }
                    // Reached for every HTTP response, including error codes, so those also clear
                    // the row states and close the screen.
                    selectionStates.clear();
                    finish();
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    AppPreferences.hideProgressDialog(activity);
                    // The throwable is mapped to an error type and then to a message; an empty
                    // message falls back to the generic text in the else branch.
                    String exceptionType = ExceptionTypeResolver.classifyException(t, activity);
                    String message = ErrorMessages.getErrorMessage(exceptionType, MlearningApplication.getInstance());
                    if (!"".equals(message)) {
                        if (message.equalsIgnoreCase("sockettimeout") || message.equalsIgnoreCase("connecttimeout")) {
                            AppHelper.showErrorDialog(activity, message);
                        } else {
                            AppHelper.showErrorDialog(activity, message);
                        }
                    } else {
                        AppHelper.showErrorDialog(activity, activity.getString(R.string.something_wrong_msg));
                    }
                }
            });

        } else {
            AppHelper.showErrorDialog(activity, activity.getString(R.string.internet_connect_error));
        }
    } catch (

    Exception e)

    {
        // Exceptions while building or enqueuing the request are only printed, and no dialog is
        // shown for them.
        ThrowableExtension.printStackTrace(e);
    }

}


    /**
     * Click handler for one row. It holds the row view, that row's member and the adapter's
     * selectedMap; every listener from one adapter shares that same map, so one click updates the
     * selection for the whole list.
     */
    public class MemberSelectListener implements View.OnClickListener {

        RelativeLayout rowLayout;
        CardShareGroupListPojo member;
        HashMap<String, CardShareGroupListPojo> selectedMap;
        int position;

        public MemberSelectListener(RelativeLayout rowLayout, CardShareGroupListPojo member,
                                    HashMap<String, CardShareGroupListPojo> selectedMap,
                                    int position) {
            this.rowLayout = rowLayout;
            this.member = member;
            this.selectedMap = selectedMap;
            this.position = position;
        }

        @Override
        public void onClick(View view) {

            // With a non-empty map the click toggles: the member is removed if its id is already a
            // key, and added otherwise.
            if (selectedMap != null && selectedMap.size() > 0) {
                Set<String> keys = selectedMap.keySet();

                boolean alreadyExist = false;
                if (keys.size() > 0) {
                    for (String key : keys) {
                        // Keys are compared ignoring case here, while the removal below uses
                        // member.getUserid() exactly as returned.
                        if (key.equalsIgnoreCase(member.getUserid())) {
                            alreadyExist = true;
                            break;
                        }
                    }
                }

                if (alreadyExist) {

                    selectedMap.remove(member.getUserid());
                    rowLayout.setBackgroundResource(R.drawable.list_row_shadow);

                    // selectedMembers gets a fresh copy rather than the shared map, so it only
                    // follows selectedMap when a click copies it again.
                    selectedMembers = new HashMap<>();
                    selectedMembers.putAll(selectedMap);
                    selectionStates.remove(position);
                    // The id stays in selectionStates with 0, so getView paints this row with the
                    // plain shadow.
                    selectionStates.put(member.getUserid(), 0);
                    memberAdapter.notifyDataSetChanged();

                    // Send stays enabled only while something remains selected; deselecting the
                    // only selected member disables it.
                    if (selectedMap != null && selectedMap.size() > 0)
                        enableSendButton();
                    else
                        disableSendButton();

                } else {
                    rowLayout.setBackgroundResource(R.color.notification_seen);

                    selectedMap.put(member.getUserid(), member);

                    selectedMembers = new HashMap<>();

                    selectedMembers.putAll(selectedMap);

                    selectionStates.put(member.getUserid(), 1);
                }
                if (selectedMap != null && selectedMap.size() > 0)
                    enableSendButton();
                else
                    disableSendButton();
                // Redraws the list so getView recolours every visible row from selectionStates.
                memberAdapter.notifyDataSetChanged();
            } else {
                // Empty map: there is nothing to toggle off, so the member is simply added and
                // Send is enabled.
                rowLayout.setBackgroundResource(R.color.notification_seen);
                selectedMap.put(member.getUserid(), member);
                selectedMembers = new HashMap<>();
                selectedMembers.putAll(selectedMap);

                selectionStates.put(member.getUserid(), 1);

                if (selectedMap != null && selectedMap.size() > 0)
                    enableSendButton();
                memberAdapter.notifyDataSetChanged();
            }
        }
    }



    /**
     * Shows visibleMembers, a filtered view of allMembers; both are copies made in the
     * constructor, and selectedMap starts from the activity's selectedMembers.
     */
    private class MemberListAdapter extends BaseAdapter {

        ArrayList<CardShareGroupListPojo> visibleMembers;
        private ArrayList<CardShareGroupListPojo> allMembers;
        HashMap<String, CardShareGroupListPojo> selectedMap = new HashMap<>();
        /**
         * Holder of the row currently being bound; it is reassigned at the start of every getView
         * call.
         */
        MemberViewHolder holder;

        MemberListAdapter(ArrayList<CardShareGroupListPojo> members) {
            // own copy, so filtering does not shrink the activity's full member list
            visibleMembers = new ArrayList<>(members);
            allMembers = new ArrayList<>();
            allMembers.addAll(visibleMembers);
            selectedMap.putAll(selectedMembers);
        }

        @Override
        public int getCount() {
            return visibleMembers.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows read visibleMembers directly, so no item object is ever needed from here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift whenever a filter changes which rows
            // are shown.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is inflated once and then recycled; its holder is kept in the view tag so
            // later binds skip findViewById.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.share_peers, parent, false);
                holder = new MemberViewHolder();

                holder.photoView = (ImageView) convertView.findViewById(R.id.share_profileimageView);
                holder.nameView = (TextView) convertView.findViewById(R.id.share_userNametextView);
                holder.designationView = (TextView) convertView.findViewById(R.id.share_designationtextView);
                holder.teamNameView = (TextView) convertView.findViewById(R.id.share_teamNametextView);
                holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.item_viewlayout);
                holder.teamView = (TextView) convertView.findViewById(R.id.share_teamtextView);

                convertView.setTag(holder);

            } else {
                holder = (MemberViewHolder) convertView.getTag();
            }
            try {
                if (visibleMembers.get(position).getUser_name() != null) {
                    holder.nameView.setText(visibleMembers.get(position).getUser_name());

                }
                // The designation line is hidden when the value fails AppHelper.isValidString.
                if (AppHelper.isValidString(visibleMembers.get(position).getUser_designation())) {
                    holder.designationView.setText(visibleMembers.get(position).getUser_designation());
                    holder.designationView.setVisibility(View.VISIBLE);
                } else {
                    holder.designationView.setVisibility(View.GONE);
                }

                // A null team hides teamView; an empty team keeps it visible and shows the
                // not-assigned text; any other value shows the team name.
                if (visibleMembers.get(position).getUser_team() != null) {
                    holder.teamView.setVisibility(View.VISIBLE);
                    if(visibleMembers.get(position).getUser_team().equalsIgnoreCase("")){
                        holder.teamNameView.setText(R.string.team_not_assigned_);
                    }else {
                        holder.teamNameView.setText(visibleMembers.get(position).getUser_team());
                    }
                } else {
                    holder.teamView.setVisibility(View.GONE);
                }
                AppPreferences.loadCircularImage(visibleMembers.get(position).getUser_picture(), holder.photoView, activity, R.drawable.user_icon_128);
            } catch (Exception e) {
                // Binding errors are printed, and the row keeps whatever the earlier steps already
                // set.
                ThrowableExtension.printStackTrace(e);
            }
            CardShareGroupListPojo member = visibleMembers.get(position);
            // Row colour comes from selectionStates: 1 gives the highlight, while 0 or a missing
            // id gives the plain shadow.
            if (selectionStates != null && selectionStates.size() > 0) {
                if (selectionStates.containsKey(member.getUserid())) {
                    if (selectionStates.get(member.getUserid()) == 1) {
                        holder.rowLayout.setBackgroundResource(R.color.notification_seen);
                    } else {
                        holder.rowLayout.setBackgroundResource(R.drawable.list_row_shadow);
                    }
                } else {
                    holder.rowLayout.setBackgroundResource(R.drawable.list_row_shadow);
                }
            }

            // A new listener is attached on every bind, so a recycled row always acts on the
            // member now shown at this position.
            holder.rowLayout.setOnClickListener(new MemberSelectListener(holder.rowLayout, member, selectedMap, position));
            return convertView;
        }

        /**
         * Rebuilds visibleMembers from allMembers by case-insensitive substring match on
         * user_name; with names "mango", "tango" and "kiwi", the text "ang" keeps the first two.
         */
        public void filterMembers(String charText) {
            try {
                charText = charText.toLowerCase(Locale.getDefault());
                visibleMembers.clear();
                if (charText.length() == 0) {
                    visibleMembers.addAll(allMembers);
                } else {
                    for (CardShareGroupListPojo member : allMembers) {
                        if (member.getUser_name().toLowerCase(Locale.getDefault()).contains(charText)) {
                            visibleMembers.add(member);
                        }
                    }
                }
                // The adapter is refreshed only when something matched; with no match the list is
                // hidden and noResultView shows the no-peers text.
                if (visibleMembers.size() > 0) {
                    notifyDataSetChanged();
                    memberListView.setVisibility(View.VISIBLE);
                    noResultView.setVisibility(View.GONE);
                } else {
                    noResultView.setVisibility(View.VISIBLE);
                    memberListView.setVisibility(View.GONE);
                    noResultView.setText(R.string.no_peers);

                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);

            }
        }
    }

    /**
     * Caches the child views of one row; one instance lives in the tag of each inflated row.
     */
    static class MemberViewHolder {
        ImageView photoView;
        TextView nameView, designationView, teamNameView, teamView;
        RelativeLayout rowLayout;
    }


}
