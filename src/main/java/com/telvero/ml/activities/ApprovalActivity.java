/*
 * Shows a list of approval requests fetched from the URL passed as the getRequestUrl extra, styled
 * with a colour and an application name taken from other extras. onCreate resolves those extras
 * with fallbacks. Only when getRequestUrl is present does it bind the views, start
 * loadApprovalData and configure the RecyclerView. loadApprovalData splits the URL into a base
 * path and a file name for Retrofit, then builds an ApplicationListAdapter from the response.
 * submitAction calls an action URL, toasts the returned message and reloads the list. Both the
 * back button and the toolbar back icon go to BotActionActivity with the bot id, application name
 * and colour.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonObject;
import com.telvero.ml.adapters2.ApplicationListAdapter;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.fcmservices.ComvivaFirebaseMessagingService;
import com.telvero.ml.retrofit.ApiInterface;
import com.telvero.ml.retrofit.RetrofitFactory;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.CustomGridLayoutManager;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCEditText;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.view.SpacingItemDecoration;
import com.telvero.ml.vo.approval.ApprovalInfo;
import com.telvero.ml.vo.approval.ApprovalResponse;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApprovalActivity extends BaseActivity {
    private MCEditText messageInput;
    private ImageView sendButton;
    private RelativeLayout inputLayout;
    private RecyclerView recyclerView;
    private ApprovalResponse responseData;
    /**
     * Full URL of the approval data. loadApprovalData splits it into a parent path and a file
     * name.
     */
    private String requestUrl;
    private Activity activity;
    private Toolbar toolbar;
    /**
     * Header text, taken from the Application extra or else the track_application string.
     */
    private String application;
    /**
     * Toolbar colour string that setupToolbar passes to Color.parseColor. It falls back to a fixed
     * hex value when null.
     */
    private String colorId;
    /**
     * Colour of the header initial badge, taken from INIT_COLOR when present or else from the
     * saved THEME_COLOR preference.
     */
    private String initColor;
    /**
     * Style handed to the adapter. It comes from the intent first and is overridden by the
     * response when the response carries one.
     */
    private int styleType;
    private String botId;
    private RecyclerView.Adapter adapter;
    private List<ApprovalInfo> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = ApprovalActivity.this;
        Intent intent = getIntent();
        setContentView(R.layout.common_landing_activity);

        // An extra that is present but null still sets colorId to null, and the check below then
        // applies the default.
        if (intent.hasExtra("COLOR_ID"))
            colorId = intent.getStringExtra("COLOR_ID");

        initColor = AppPreferences.getPrefOrEmpty("THEME_COLOR");
        // The INIT_COLOR extra takes priority, and a null value falls back to the saved
        // preference.
        if (intent.hasExtra("INIT_COLOR")) {
            initColor = intent.getStringExtra("INIT_COLOR");
            if (initColor == null)
                initColor = AppPreferences.getPrefOrEmpty("THEME_COLOR");

        }

        if (intent.hasExtra("BOT_ID"))
            botId = intent.getStringExtra("BOT_ID");
        styleType = intent.getIntExtra("StyleType", 0);

        if (intent.hasExtra("Application")) {
            application = intent.getStringExtra("Application");
        } else {
            application = getString(R.string.track_application);
        }
        if (colorId == null) {

            colorId = "#551033";
        }

        // Without this extra no views are bound and no request is made, so only the bare layout is
        // shown.
        if (intent.hasExtra("getRequestUrl")) {
            requestUrl = intent.getStringExtra("getRequestUrl");
            // bindViews must run first because the lines below and the response callback use
            // inputLayout, recyclerView and toolbar.
            bindViews();
            loadApprovalData();
            //hide typer view
            inputLayout.setVisibility(View.GONE);


            CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(activity);
            recyclerView.setLayoutManager(layoutManager);

            recyclerView.addItemDecoration(new SpacingItemDecoration(12));

            setSupportActionBar(toolbar);

            // Hides the text input and send button. The hint is only used when the input is
            // visible.
            setInputVisible(false, "");

        }


        // Resets the messaging service's static requestUpdateCount to 0 each time this screen is
        // created, whether or not a URL was passed.
        ComvivaFirebaseMessagingService.requestUpdateCount = 0;


    }


    private void loadApprovalData() {
        AppPreferences.showProgressDialog(activity, "");
        String requestUrl = this.requestUrl;
        AppLog.logDebug("requestedURL " + requestUrl);
        ApiInterface apiService2 =
                RetrofitFactory.createRetrofit(MlearningUtils.getParentPath(requestUrl)).create(ApiInterface.class);
        // The base URL comes from getParentPath and the relative part from getFileName, both
        // applied to the same request URL.
        Call<ApprovalResponse> listCall = apiService2.getApprovalBotData(MlearningUtils.getFileName(requestUrl));

        listCall.clone().enqueue(new Callback<ApprovalResponse>() {
            @Override
            public void onResponse(Call<ApprovalResponse> call, Response<ApprovalResponse> response) {
                AppPreferences.hideProgressDialog(activity);


                // Success requires both isSuccessful and code 200, so any other 2xx code goes to
                // showError.
                if (response != null && response.isSuccessful() && response.code() == 200) {

                    try {
                        responseData = response.body();
                        // With no requests the screen closes. If it was opened from a notification
                        // it goes to the main drawer, otherwise it shows a toast with the title.
                        if (responseData.getData().getTotalCount() == 0) {
                            if (AppPreferences.getPrefBoolean("CALLED_FROM_FCM")) {
                                activity.startActivity(new Intent(activity, MainDrawerActivity.class));
                                activity.finish();
                                // The flag is cleared after use, so later empty results take the
                                // toast path unless it is set again.
                                AppPreferences.setPrefBoolean("CALLED_FROM_FCM", false);
                            } else {
                                finish();
                                Toast.makeText(activity, getString(R.string.data_not_available_for_) + responseData.getData().getTitle(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        // This runs whether or not the empty-result branch above called finish.
                        if (responseData.getData().getStyleType() != null) {
                            styleType = responseData.getData().getStyleType();
                        }
                        items = responseData.getData().getApprovalInfo();
                        // Managers and other users get the same toolbar and adapter setup here.
                        if (!AppPreferences.isUserManager(ApprovalActivity.this)) {
                            setupToolbar(toolbar, colorId, application);
                            // The adapter receives the update URL, title, actions and style from
                            // the response, plus the colour and application name resolved in
                            // onCreate.
                            adapter = new ApplicationListAdapter(responseData.getData().getOnUpdateUrl(), activity, items, application, colorId, responseData.getData().getTitle(), responseData.getData().getActions(), styleType);
                            recyclerView.setAdapter(adapter);
                        } else {
                            setupToolbar(toolbar, colorId, application);
                            adapter = new ApplicationListAdapter(responseData.getData().getOnUpdateUrl(), activity, items, application, colorId, responseData.getData().getTitle(), responseData.getData().getActions(), styleType);
                            recyclerView.setAdapter(adapter);

                        }


                    } catch (Exception e) {
                        // Any exception while handling the body, such as a colour string that
                        // Color.parseColor rejects, is logged and the list is left as it was.
                        ThrowableExtension.printStackTrace(e);
                    }
                } else {

                    showError(response);
                }

            }

            @Override
            public void onFailure(Call<ApprovalResponse> call, Throwable t) {
                AppPreferences.hideProgressDialog(activity);
                // A network failure only shows a generic toast; no retry is made.
                Toast.makeText(activity, R.string.something_wrong_msg, Toast.LENGTH_SHORT).show();
            }

        });
    }

    private void bindViews() {
        inputLayout = (RelativeLayout) findViewById(R.id.messageMainView);
        messageInput = (MCEditText) findViewById(R.id.typeMessage);
        sendButton = (ImageView) findViewById(R.id.send_btn);
        ListView menuList = (ListView) findViewById(R.id.menu_list);
        recyclerView = (RecyclerView) findViewById(R.id.bodyMainView);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The menu list from the shared layout is always hidden on this screen.
        menuList.setVisibility(View.GONE);


    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super finishes the screen and then BotActionActivity is started, so back leads to the
        // bot actions screen rather than only the previous one.
        returnToBotActions();
    }

    private void setInputVisible(boolean isVisible, String hint) {
        if (isVisible) {
            messageInput.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
            messageInput.setHint(hint);

        } else {
            messageInput.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
        }
    }

    private void setupToolbar(Toolbar toolbar, String colorId, String applicationName) {
        /*back icon*/
        ImageView back = (ImageView) toolbar.findViewById(R.id.back);
        Drawable yourDrawable = getResources().getDrawable(R.drawable.ic_arrow_left);
        yourDrawable.setColorFilter(getResources().getColor(R.color.white_two), PorterDuff.Mode.SRC_IN);
        back.setImageDrawable(yourDrawable);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToBotActions();
            }
        });
        /*search icon*/
        ImageView search = (ImageView) toolbar.findViewById(R.id.search);
        Drawable searchIconDrawable = getResources().getDrawable(R.drawable.search);
        searchIconDrawable.setColorFilter(getResources().getColor(R.color.white_two), PorterDuff.Mode.SRC_IN);
        search.setImageDrawable(searchIconDrawable);


        /*header text*/
        MCTextView headerInitial = (MCTextView) toolbar.findViewById(R.id.headerInitials);
        MCTextView headerTitle = (MCTextView) toolbar.findViewById(R.id.headerText);
        // The badge shows the first character of the uppercased name; for example, "leave" shows
        // "L".
        headerInitial.setText(applicationName.toUpperCase().charAt(0) + "");
        headerTitle.setText(applicationName);


        // Both backgrounds are cast to GradientDrawable and recoloured in place. Each colour
        // string must be one Color.parseColor accepts, such as "#551033".
        GradientDrawable mutableDrawable = (GradientDrawable) toolbar.getBackground();
        mutableDrawable.setColor(Color.parseColor(colorId));

        GradientDrawable mutableDrawable2 = (GradientDrawable) headerInitial.getBackground();
        mutableDrawable2.setColor(Color.parseColor(initColor));

    }

    /**
     * Starts a new BotActionActivity carrying the bot id, application name and colour, then closes
     * this screen.
     */
    private void returnToBotActions() {
        ApprovalActivity.this.startActivity(new Intent(this, BotActionActivity.class).
                putExtra("BOT_ID", botId).
                putExtra("Application", application).
                putExtra("COLOR_ID", colorId));
        ApprovalActivity.this.finish();
    }


    /**
     * Results returned to this activity are not handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    /**
     * Toasts only the "message" field of a JSON error body. A null response, a null body, a
     * missing key or unreadable JSON shows nothing; the last two are logged.
     */
    private void showError(Response<ApprovalResponse> response) {
        if (response != null && response.errorBody() != null) {
            try {
                JSONObject jObjError = new JSONObject(response.errorBody().string());
                String message = jObjError.getString("message");
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            } catch (JSONException | IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }


    public void submitAction(String url) {
        AppPreferences.showProgressDialog(this, "");
        ApiInterface apiService2 =
                RetrofitFactory.createRetrofit(MlearningUtils.getParentPath(url)).create(ApiInterface.class);
        // The client is built on the URL's parent path, but the full URL is passed to
        // getAPIResponseInJson.
        Call<JsonObject> listCall = apiService2.getAPIResponseInJson(url);

        listCall.clone().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                AppPreferences.hideProgressDialog(ApprovalActivity.this);
                // Codes 200 and 201 both count as success. Any returned message is toasted, then
                // the list is reloaded so items that were acted on are refreshed.
                if (response != null && (response.code() == 200 || response.code() == 201)) {

                    if (!response.body().toString().isEmpty()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            // A body without "message" is caught here, and the reload below still
                            // happens.
                            try {
                                String successMessage = jsonObject.getString("message");

                                MlearningUtils.showToast(ApprovalActivity.this, successMessage);
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }

                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }

                    }
                    loadApprovalData();
                } else if (response != null) {
                    // A 401 opens the user status dialog with "deleted"; any other failure code
                    // shows the message from the error body.
                    if (response.code() == 401) {
                        AppHelper.showUserStatusDialog(ApprovalActivity.this, "deleted");
                    } else {
                        AppHelper.showResponseMessage(response.errorBody(), ApprovalActivity.this);
                    }
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                AppPreferences.hideProgressDialog(ApprovalActivity.this);
                MlearningUtils.showToast(ApprovalActivity.this, ApprovalActivity.this.getResources().getString(R.string.something_wrong_msg));
            }
        });
    }
}
