/*
 * Shows the team members passed in the intent, lets the user narrow them with a text search, and
 * sends a share or assign request for the members held in the application-wide selection map.
 * onCreate reads the mode and member list, sets up the action bar and builds a PeerAdapter. The
 * search box rebuilds the adapter from the full list when cleared and filters it once three
 * characters are typed. The send button turns the selected members' user ids into a
 * comma-separated list and starts a CourseRequestTask with a URL built from them. The views and
 * adapter are public static fields overwritten by each onCreate.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.adapters.PeerAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.pojo.TeamMemberPojo;
import com.telvero.ml.snippet.CourseRequestTask;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class ShareCourses extends BaseActivity {
    /**
     * Static, so these hold the views of the most recently created instance.
     */
    public static ListView resultList;
    public static PeerAdapter adapter;
    public static Button sendButton;
    public static TextView noResultView;
    private RelativeLayout searchLayout;
    public static HashMap<String, Integer> memberIndexes = new HashMap<>();
    private Activity activity;
    private ImageView searchSettingButton;
    private EditText searchEdit;
    private Toast toast;
    boolean searching = true;
    /**
     * Chooses the "Team"/"Assign" labels instead of "Share" and sets assignedCourse to 1 rather
     * than 0 in the request URL.
     */
    private boolean assignMode;
    /**
     * The full, unfiltered list, used to rebuild the adapter whenever the search is reset.
     */
    private ArrayList<TeamMemberPojo> teamMembers = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.cardshare_screen);
        // Must come before initViews, which uses assignMode for the send button label; getExtras()
        // is dereferenced directly, so the launching intent must carry extras, and a missing
        // isAssign means share mode.
        assignMode = getIntent().getExtras().getBoolean("isAssign",false);
        initViews();
        // Any exception during setup is only printed, leaving the screen as far as it was built.
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowHomeEnabled(false);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayShowCustomEnabled(true);
                getSupportActionBar().setCustomView(R.layout.custom_actionbar_white);
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.white_two)));
                ImageView backImage = (ImageView) findViewById(R.id.back_button);

                backImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareCourses.this.finish();
                    }
                });

                TextView title   = (TextView)findViewById(R.id.header_title);
                title.setText(assignMode?"Team":"Share");

            }

            // The same extra is read twice: members feeds the first adapter, teamMembers is kept
            // as the source for later resets.
            ArrayList<TeamMemberPojo> members = (ArrayList<TeamMemberPojo>) getIntent().getExtras().getSerializable(AppHelper.memberResponseKey);
            teamMembers = (ArrayList<TeamMemberPojo>) getIntent().getExtras().getSerializable(AppHelper.memberResponseKey);
            // A null or empty list hides search and send and shows only the no-result view.
            if (!AppHelper.isEmptyList(members)) {
                searchLayout.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.VISIBLE);
                adapter = new PeerAdapter(activity, members,assignMode);
                resultList.setAdapter(adapter);
                noResultView.setVisibility(View.GONE);
                resultList.setVisibility(View.VISIBLE);

            } else {
                noResultView.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);
                searchLayout.setVisibility(View.INVISIBLE);
                sendButton.setVisibility(View.INVISIBLE);

            }

            // Resets the search: clears the text, hides the keyboard and shows a new adapter over
            // a copy of the full list, so teamMembers is not handed to the adapter itself.
            searchSettingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text also triggers afterTextChanged with empty text, which
                    // resets the list and hides this button.
                    searchEdit.setText("");
                    searchEdit.setHint(getResources().getString(R.string.enter_min_three_chars));

                    searchEdit.setVisibility(View.VISIBLE);
                    InputMethodManager imm =  (InputMethodManager) ShareCourses.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

                    ArrayList<TeamMemberPojo> temp = new ArrayList<>();
                    temp.addAll(teamMembers);
                    adapter = new PeerAdapter(activity, temp,assignMode);
                    resultList.setAdapter(adapter);
                    noResultView.setVisibility(View.GONE);
                    resultList.setVisibility(View.VISIBLE);

                }
            });

            searchEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Lower-cased with the default locale before it is handed to filterPeers.
                    String text = searchEdit.getText().toString().toLowerCase(Locale.getDefault());

                    try {

                        if (searching) {
                            searching = false;
                        }

                        // Empty text restores the full list and hides the reset button.
                        if (!AppHelper.isValidString(text.toString())) {
                            searchSettingButton.setVisibility(View.GONE);
                            resultList.setVisibility(View.VISIBLE);
                            noResultView.setVisibility(View.GONE);

                            ArrayList<TeamMemberPojo> temp = new ArrayList<>();
                            temp.addAll(teamMembers);
                            adapter = new PeerAdapter(activity, temp,assignMode);
                            resultList.setAdapter(adapter);
                            searching = true;

                        } else {
                            // Fewer than three characters only hide the list; "an" hides it, while
                            // "ann" shows it filtered. filterPeers runs on whatever adapter is
                            // current.
                            if (text.toString().length() >= 3){
                                resultList.setVisibility(View.VISIBLE);
                                adapter.filterPeers(text.toString());
                                searchSettingButton.setVisibility(View.VISIBLE);
                            }else{
                                resultList.setVisibility(View.GONE);
                            }
                            searchSettingButton.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The selection comes from the application-wide map rather than the ListView's
                    // checked state; only each value's user id is used. This local shadows the
                    // field of the same name.
                    HashMap<String,TeamMemberPojo> teamMembers = MlearningApplication.getTeamMembers();
                    String teamMembersCsv = "";
                    if(null != teamMembers && teamMembers.size() > 0) {
                        for (Map.Entry<String, TeamMemberPojo> entry : teamMembers.entrySet()) {
                            System.out.println(entry.getKey() + "/" + entry.getValue());
                            // The first id is taken alone and later ones are appended after a
                            // comma, so ids u1 and u2 give "u1,u2"; order follows the HashMap's
                            // iteration order.
                            if(teamMembersCsv.equals("")){
                                teamMembersCsv = entry.getValue().getUser_id();
                            }else{
                                teamMembersCsv = teamMembersCsv + "," + entry.getValue().getUser_id();
                            }
                        }

                        if(AppHelper.isNetworkAvailable(activity)) {
                            String companyurl = AppPreferences.getUserCompanyUrl(MlearningApplication.getAppContext());
                            String finalurl = companyurl+ ApiConstants.peerRecommendCourseNotifyUrl;

                            // The URL is the company URL, the endpoint, the course code,
                            // &assignedCourse=1 or 0, the user id parameter and the id list;
                            // spaces are encoded before the task runs.
                            String url = finalurl + getIntent().getStringExtra(AppHelper.courseCodeKey)+"&assignedCourse=" + (assignMode?"1":"0") + AppHelper.userIdParam  + teamMembersCsv;


                            CourseRequestTask peerRecommendNotifyTask = new CourseRequestTask(activity, StringUtils.encodeSpaces(url));
                            peerRecommendNotifyTask.execute();

                        }else{
                            AppHelper.showErrorDialog(activity,activity.getString(R.string.internet_connect_error));
                        }
                    }else{
                        // With nothing selected, the message is shown and the screen closes.
                        toast  = Toast.makeText(activity, getString(R.string.Please_select_atlease_onepeer), Toast.LENGTH_SHORT);
                        toast.show();
                        finish();
                    }
                }
            });
        }catch(Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any pending message so it does not stay on screen after the user leaves.
        if (toast != null) toast.cancel();
    }



    /**
     * Looks up the views, starts with the send button disabled and lets the list hold several
     * checked rows at once.
     */
    public void initViews() {
        noResultView = (TextView) findViewById(R.id.sharenoserachresult);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        sendButton = (Button) findViewById(R.id.send);
        disableSendButton();

        resultList = (ListView) findViewById(R.id.listitem);
        searchSettingButton = (ImageView) findViewById(R.id.share_search_setting);
        resultList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        resultList.setItemsCanFocus(false);
        searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
        sendButton.setText(assignMode?"Assign":"Share");
    }

    /**
     * Applies the theme colour to the send button before disabling it.
     */
    private void disableSendButton() {
        MlearningUtils.applyThemeColor(activity,(View)sendButton);
        sendButton.setEnabled(false);
    }


}
