/*
 * Two-tab screen for sharing opportunities: one tab holds a five-field form that is validated and
 * posted to the server, and the other lists opportunities fetched from the server. onCreate sets
 * up the toolbar and then bindViews, which wires the tab switches, Submit and Discard. Submit
 * copies the trimmed inputs into the string fields that submitData sends. clearForm resets both
 * those fields and the inputs after Discard or a success reply. Each selection of the track tab
 * calls loadOpportunities, which replaces the list adapter when items come back.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.gson.JsonObject;
import com.telvero.ml.adapters2.SuperIgniterListAdapter;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.CustomGridLayoutManager;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.view.SpacingItemDecoration;
import com.telvero.ml.vo.IgniterInfo;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SuperIgniterActivity extends BaseActivity {

    Activity activity;
    Toolbar toolbar;
    ImageView backButton;
    View opportunityTab,trackTab;
    TextView opportunityLabel,trackLabel;
    EditText customerNameInput,countryInput,optDetailsInput,contactNoInput,contactDetailsInput;
    LinearLayout trackLayout,opportunityLayout;

    /**
     * Trimmed copies of the inputs, taken on each Submit tap. submitData sends these, not the live
     * EditText contents.
     */
    String customerName = "",
    country = "",
    optDetails = "",
    contactNo = "",
    contactDetails = "";

    /**
     * Replaced by a new SuperIgniterListAdapter each time a non-empty list is loaded.
     */
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    private List<IgniterInfo> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_igniter);
        activity= this;
        setupToolbar();
        bindViews();
    }

    private void bindViews() {

        // These containers hold the form and the list; each tab handler shows one and hides the
        // other.
        opportunityLayout = (LinearLayout) findViewById(R.id.liformView);
        trackLayout = (LinearLayout) findViewById(R.id.lirecView);

        // Set Strings
        ((TextView)findViewById(R.id.tvCustName)).setText(Html.fromHtml(getString(R.string.superigniter_custName)));
        ((TextView)findViewById(R.id.tvCountry)).setText(Html.fromHtml(getString(R.string.superigniter_country)));
        ((TextView)findViewById(R.id.tvOptDetails)).setText(Html.fromHtml(getString(R.string.superigniter_opt_details)));
        ((TextView)findViewById(R.id.tvCustConNo)).setText(Html.fromHtml(getString(R.string.superigniter_cust_conNo)));
        ((TextView)findViewById(R.id.tvCustConDetails)).setText(Html.fromHtml(getString(R.string.superigniter_cust_conDetails)));

        // set font
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/Lato_Light.ttf");
        // Both tab labels use the Lato Light asset in bold.
        opportunityLabel = (TextView) findViewById(R.id.tvfillopt);
        trackLabel = (TextView) findViewById(R.id.tvtracv);
        opportunityLabel.setTypeface(myTypeface,Typeface.BOLD);
        trackLabel.setTypeface(myTypeface,Typeface.BOLD);

        customerNameInput=(EditText)findViewById(R.id.editCustName);
        countryInput=(EditText)findViewById(R.id.editText_country);
        optDetailsInput=(EditText)findViewById(R.id.editText_opDetails);
        contactNoInput=(EditText)findViewById(R.id.editText_CustContNo);
        contactDetailsInput=(EditText)findViewById(R.id.editText_custContDetails);

        recyclerView = (RecyclerView) findViewById(R.id.bodyMainView);
        // The list stays empty until loadOpportunities sets an adapter.
        CustomGridLayoutManager m = new CustomGridLayoutManager(activity);
        recyclerView.setLayoutManager(m);
        recyclerView.addItemDecoration(new SpacingItemDecoration(12));

        opportunityTab = findViewById(R.id.viewOpp);
        trackTab = findViewById(R.id.viewTrack);

        RelativeLayout rOpportunity = (RelativeLayout) findViewById(R.id.rlOppDetails);
        // Selecting the opportunity tab highlights its underline and label, greys the track label
        // and shows the form. No request is made.
        rOpportunity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                opportunityTab.setBackgroundColor(getResources().getColor(R.color.chat_tab_selector_color));
                opportunityLabel.setTextColor(getResources().getColor(R.color.chat_tab_selector_color));
                trackLabel.setTextColor(getResources().getColor(R.color.from_to_deselect_color));
                trackTab.setBackgroundColor(getResources().getColor(R.color.white));
                opportunityLayout.setVisibility(View.VISIBLE);
                trackLayout.setVisibility(View.GONE);
            }
        });

        RelativeLayout rTrack = (RelativeLayout) findViewById(R.id.rlTrackDetails);
        // Selecting the track tab swaps highlights and visibility the other way, and fetches the
        // list again on every tap.
        rTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackTab.setBackgroundColor(getResources().getColor(R.color.chat_tab_selector_color));
                trackLabel.setTextColor(getResources().getColor(R.color.chat_tab_selector_color));
                opportunityLabel.setTextColor(getResources().getColor(R.color.from_to_deselect_color));
                opportunityTab.setBackgroundColor(getResources().getColor(R.color.white));
                opportunityLayout.setVisibility(View.GONE);
                trackLayout.setVisibility(View.VISIBLE);
                //Load Opportunities
                loadOpportunities();
            }
        });

        Button btnSubmit = (Button) findViewById(R.id.btnSubmitDetails);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                customerName = customerNameInput.getText().toString().trim();
                country = countryInput.getText().toString().trim();
                optDetails = optDetailsInput.getText().toString().trim();
                contactNo = contactNoInput.getText().toString().trim();
                contactDetails = contactDetailsInput.getText().toString().trim();

                // Only customer name, country and opportunity details are required. They are
                // checked in that order, so only the first missing one is reported: an empty
                // country with empty details shows just the country toast. Contact number and
                // contact details may be blank.
                if(customerName.isEmpty() || customerName==null || customerName.length() <1){
                    Toast.makeText(activity,getString(R.string.superigniter_enter_custName),Toast.LENGTH_SHORT).show();
                }else if(country.isEmpty() || country==null || country.length() <1){
                    Toast.makeText(activity,getString(R.string.superigniter_enter_custContry),Toast.LENGTH_SHORT).show();
                }else if(optDetails.isEmpty() || optDetails==null || optDetails.length() <1){
                    Toast.makeText(activity,getString(R.string.superigniter_enter_optDetails),Toast.LENGTH_SHORT).show();
                } else{
                    //Submit Data
                    submitData();
                }

            }
        });

        Button btnDiscard = (Button) findViewById(R.id.btnDiscardData);
        btnDiscard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearForm();
            }
        });
    }

    /**
     * Empties both the cached strings and the inputs, then returns focus to the customer name.
     * Discard and a success reply both call it.
     */
    void clearForm(){
        customerName = "";
        country = "";
        optDetails = "";
        contactNo = "";
        contactDetails = "";
        customerNameInput.setText("");
        customerNameInput.requestFocus();
        countryInput.setText("");
        optDetailsInput.setText("");
        contactNoInput.setText("");
        contactDetailsInput.setText("");
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        try {
            // The toolbar background must be a GradientDrawable for this cast; its fill is
            // replaced with the username5 colour.
            GradientDrawable shape = (GradientDrawable) toolbar.getBackground();
            shape.setColor(getResources().getColor(R.color.username5));
        }catch(Exception e){
            GradientDrawable shape = (GradientDrawable) toolbar.getBackground();
            shape.setColor(getResources().getColor(R.color.username5));
        }

        setSupportActionBar(toolbar);
        // Back button and title are child views of the toolbar layout, so they are found through
        // it.
        backButton = (ImageView) toolbar.findViewById(R.id.backBtn);
        ((MCTextView) toolbar.findViewById(R.id.title_text)).setText("#Share An Opportunity");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Drawable backArrow = getResources().getDrawable(R.drawable.ic_arrow_left);
        // SRC_IN keeps the arrow's shape and paints it entirely in white_two.
        backArrow.setColorFilter(getResources().getColor(R.color.white_two), PorterDuff.Mode.SRC_IN);
        backButton.setImageDrawable(backArrow);
    }

    /**
     * Sends the five form fields. Every path through onResponse hides the progress dialog and
     * shows a toast.
     */
    void submitData() {
        // Network availability is checked before the progress dialog is shown, so an offline tap
        // opens no spinner.
        if (AppHelper.isNetworkAvailable(SuperIgniterActivity.this)) {

            AppPreferences.getUserId(activity);
            AppPreferences.getUserEmailId(activity);
            AppPreferences.getUserEmail((Context) activity);

            AppPreferences.showProgressDialog(activity, "");
            ApiInterface mApiInterface = RetrofitClient.createRetrofit().create(ApiInterface.class);
            // The opportunity details are passed last, after the two contact fields, although they
            // come third on the form.
            final Call<JsonObject> call = mApiInterface.SaveSuperIgniterData(ApiConstants.pushSuperIgnitorUrl,
                    customerName,country,contactNo,contactDetails,optDetails);

            // A clone is enqueued, so the declared call is never run itself. The callbacks arrive
            // after submitData has returned.
            call.clone().enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(retrofit2.Call<JsonObject> call, Response<JsonObject> response) {
                    Log.e("Response:- ", response.toString());
                    if (response != null && response.isSuccessful()) {
                        String responseStr = StringUtils.trimmed(response.body().toString());
                        if (AppHelper.isValidString(responseStr)) {
                            try {
                                JSONObject responseObj = new JSONObject(responseStr);
                                // A reply without a status key is treated as an error. With one,
                                // the toast shows the server's status text as it came, whether or
                                // not it is success.
                                if (responseObj.has("status")) {
                                    // Only a case-insensitive "success" clears the form, so after
                                    // any other status the entered values stay for correction and
                                    // resending.
                                    if (responseObj.optString("status").equalsIgnoreCase("success")) {
                                        clearForm();
                                    }

                                    AppPreferences.hideProgressDialog(activity);
                                    Toast.makeText(activity,
                                            responseObj.optString("status", getString(R.string.something_wrong_msg)),
                                            Toast.LENGTH_SHORT).show();

                                } else {
                                    AppPreferences.hideProgressDialog(activity);
                                    Toast.makeText(activity,
                                            getString(R.string.something_wrong_msg),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // A body that does not parse as a JSON object still hides the
                                // dialog and shows the generic message.
                                ThrowableExtension.printStackTrace(e);
                                AppPreferences.hideProgressDialog(activity);
                                Toast.makeText(activity,
                                        getString(R.string.something_wrong_msg),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        else{
                            AppPreferences.hideProgressDialog(activity);
                            Toast.makeText(activity,
                                    getString(R.string.something_wrong_msg),
                                    Toast.LENGTH_SHORT).show();
                        }

                    } else{
                        AppPreferences.hideProgressDialog(activity);
                        Toast.makeText(activity,
                                getString(R.string.something_wrong_msg),
                                Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
                    // The dialog is hidden before classification, so it closes even when no error
                    // text results. An empty text shows nothing further.
                    AppPreferences.hideProgressDialog(activity);

                    String errorMsg= ErrorMessages.getErrorMessage(ExceptionTypeResolver.
                            classifyException(t, activity),
                            ModulesActivity.app);
                    if(!"".equals(errorMsg)) {
                        AppHelper.showErrorDialog(activity, errorMsg);
                    }
                }
            });
        }else {
            // Offline, no request is sent; only the connection error dialog appears.
            AppHelper.showErrorDialog(activity, activity.getString(R.string.internet_connect_error));
        }
    }

    /**
     * No network check runs first, so connection problems surface through onFailure as the generic
     * toast.
     */
    private void loadOpportunities() {
        AppPreferences.showProgressDialog(activity, "");

        ApiInterface mApiInterface = RetrofitClient.createRetrofit().create(ApiInterface.class);
        final Call<IgniterInfo> call = mApiInterface.getSuperIgniterData(ApiConstants.pullSuperIgnitorUrl);
        call.clone().enqueue(new Callback<IgniterInfo>() {
            @Override
            public void onResponse(retrofit2.Call<IgniterInfo> call, Response<IgniterInfo> response) {
                AppPreferences.hideProgressDialog(activity);
                // Only HTTP 200 counts; any other status just hides the dialog and leaves the list
                // as it was.
                if (response != null && response.isSuccessful() && response.code() == 200) {
                    try {
                        IgniterInfo igniterInfo = response.body();
                        // An empty item list keeps the previous adapter and shows the no-record
                        // toast. A missing body or item list throws into the catch, which only
                        // prints the trace.
                        if(response.body().getItems().size() > 0) {
                            // The adapter is built from the whole IgniterInfo and replaces any
                            // list shown before.
                            adapter = new SuperIgniterListAdapter(igniterInfo, activity);
                            recyclerView.setAdapter(adapter);
                        } else{
                            Toast.makeText(activity,
                                    R.string.no_record_available, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<IgniterInfo> call, Throwable t) {
                // Any failure gives the generic toast without classifying the exception.
                AppPreferences.hideProgressDialog(activity);
                Toast.makeText(activity, R.string.something_wrong_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
