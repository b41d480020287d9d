/*
 * Hosts a bot conversation screen that fetches a bot definition over the network and renders its
 * elements either as a chat or as a grouped form. onCreate reads the intent extras, then
 * handleConnectivity picks the survey/poll loader or the bot loader, or shows a retry view when
 * offline. Each loader parses the response, stores the element list in a shared field, may restyle
 * the toolbar and hands off to setupChatBot, setupChatBotWithType or setupFormBot, which install
 * the matching RecyclerView adapter. Preselection state built during loading (jumpTo,
 * selectedIndex, autoPopulateJson) feeds the chat adapter, and later activity results and menu
 * choices are forwarded to whichever adapter is active.
 */
package com.telvero.ml.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.adapters2.BotAdapter;
import com.telvero.ml.adapters2.MenuAdapter;
import com.telvero.ml.adapters2.SuggestionAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.GaEventKeys;
import com.telvero.ml.common.QgEventKeys;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.listeners.IntentListener;
import com.telvero.ml.listeners.MenuSelectionListener;
import com.telvero.ml.retrofit.ApiInterface;
import com.telvero.ml.retrofit.ApiUrls;
import com.telvero.ml.retrofit.RetrofitFactory;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.CustomGridLayoutManager;
import com.telvero.ml.utils.LocationJsonMapper;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCButton;
import com.telvero.ml.view.MCEditText;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.view.SpacingItemDecoration;
import com.telvero.ml.ws.Bot;
import com.telvero.ml.ws.BotDetails;
import com.telvero.ml.ws.Element;
import com.telvero.ml.ws.Menu;
import com.telvero.ml.ws.Option;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class BotActionActivity extends BaseActivity implements MenuSelectionListener, IntentListener {
    private BotAdapter chatAdapter;
    private SuggestionAdapter formAdapter;
    private RecyclerView bodyRecyclerView;
    /**
     * Set from the loaded bot's style type; decides whether onActivityResult routes to formAdapter
     * or chatAdapter.
     */
    public boolean formStyle = false;
    private Activity activity;
    /**
     * When true the toolbar is styled only after the bot loads, and jumpTo and autoPopulateData
     * are read from the intent.
     */
    private boolean createTask;
    private Toolbar toolbar;
    private String botId;
    /**
     * Boxed, but always assigned from getBooleanExtra with a false default in onCreate, so it is
     * non-null whenever the intent exists.
     */
    private Boolean isSurvey;
    private List<Element> elements;
    private RelativeLayout menuLayout;
    private RelativeLayout messageView;
    private RelativeLayout formNavigationView;
    private ListView menuList;
    /**
     * Tracks whether the menu overlay is showing; the open and close listeners and onBackPressed
     * check it to avoid repeating the same transition.
     */
    private boolean menuOpen;
    private ImageView closeButton;
    private ImageView optionsButton;
    private Menu menuData;
    /**
     * Passed to chatAdapter.openMenu alongside the menu; true only when a menu arrived through the
     * intent.
     */
    private boolean hasMenuData;
    private ImageView sendButton;
    private MCEditText messageInput;
    private ImageView formNextButton;
    private ImageView formBackButton;
    private View noNetworkView;
    private MCButton retryButton;
    /**
     * Intent handed over through onIntentReady; used for request code 910 in preference to the
     * returned data, then cleared after every result.
     */
    private Intent pendingIntent;
    /**
     * Only read from the intent for survey/poll launches; "POLL" or "SURVEY" chooses which
     * endpoints loadSurveyPollData uses.
     */
    private String source = null;
    /**
     * Tag text used to find the element to start at; loadBotData appends preselected values to it.
     * For example, starting from "" with selected values A and B it becomes "A,B,".
     */
    private String jumpTo = "";
    private String autoPopulateData;

    /**
     * Index of the last element found with a preselected value, or -1 when none; seeds the
     * filled-index list in setupChatBot.
     */
    private int selectedIndex = -1;

    /**
     * Key/value pairs for prefilling answers; parsed from the intent, then replaced wholesale if
     * loadBotData derives any preselections.
     */
    private JSONObject autoPopulateJson;

    /**
     * Static, so the flag is shared by every instance and survives this activity; onPostResume
     * reads it.
     */
    public static boolean permissionCheckEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field so the anonymous listeners and Retrofit callbacks below can reach the
        // activity as a Context.
        activity = this;
        setContentView(R.layout.common_landing_activity);
        // Views must be bound before setSupportActionBar, since it reads the toolbar field that
        // initViews fills.
        initViews();
        setSupportActionBar(toolbar);
        Intent intent = getIntent();
        if (intent != null) {
            botId = intent.getStringExtra("BOT_ID");
            isSurvey = intent.getBooleanExtra("is_survey_poll", false);
            // Menu is Serializable here; a null extra means no menu was preselected, which
            // setupChatBot checks.
            menuData = (Menu) getIntent().getSerializableExtra("pojo_data");
            createTask = intent.getBooleanExtra("IS_CREATE_TASK", false);
            if(isSurvey) {
                source = intent.getStringExtra("source");
            }

            String colorId = intent.getStringExtra("COLOR_ID");
            String botTitle = intent.getStringExtra("Application");

            // Fallback color string; setupToolbar later passes it to Color.parseColor, so it must
            // be a parseable color.
            if(colorId == null) {
                colorId = "#551033";
            }
            if(botTitle == null) {
                botTitle = "Application";
            }

            // Task-creation launches defer toolbar styling to loadBotData, which uses the title
            // and color from the response instead of the intent.
            if(createTask) {
                jumpTo = intent.getStringExtra("jumpTo");
                autoPopulateData = intent.getStringExtra("autoPopulateData");
                try {
                    // A malformed JSON string is only logged, leaving autoPopulateJson null.
                    if (autoPopulateData != null) {
                        autoPopulateJson = new JSONObject(autoPopulateData);
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            } else {
                setupToolbar(toolbar, botTitle, colorId);
            }


        }

        // Retry reruns the same connectivity check, which hides the no-network view once the
        // network is back.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleConnectivity(noNetworkView, botId);
            }
        });

        // Runs the first load right away; if the network is down only the retry view is shown and
        // nothing is fetched.
        handleConnectivity(noNetworkView, botId);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Binds every view used later and hides the no-network overlay until a connectivity check
     * shows it.
     */
    private void initViews() {
        formNavigationView = (RelativeLayout) findViewById(R.id.formNavigationView);
        messageView = (RelativeLayout) findViewById(R.id.messageMainView);
        optionsButton = (ImageView) findViewById(R.id.options);

        // Tints the options icon black with SRC_IN, which keeps the icon's shape and replaces its
        // colors.
        Drawable opBtnDrawable = optionsButton.getDrawable();
        opBtnDrawable.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);
        optionsButton.setImageDrawable(opBtnDrawable);

        messageInput = (MCEditText) findViewById(R.id.typeMessage);
        sendButton = (ImageView) findViewById(R.id.send_btn);
        noNetworkView = findViewById(R.id.inclu_lay_no_net);
        retryButton = (MCButton) noNetworkView.findViewById(R.id.bt_retry);

        menuLayout = (RelativeLayout) findViewById(R.id.the_menu);
        menuList = (ListView) findViewById(R.id.menu_list);

        bodyRecyclerView = (RecyclerView) findViewById(R.id.bodyMainView);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        menuList = (ListView) findViewById(R.id.menu_list);
        closeButton = (ImageView) findViewById(R.id.close);
        bodyRecyclerView = (RecyclerView) findViewById(R.id.bodyMainView);
        formBackButton = (ImageView) findViewById(R.id.formNavigationBack);
        formNextButton = (ImageView) findViewById(R.id.formNavigationNext);
        noNetworkView.setVisibility(View.GONE);
    }

    /**
     * May run more than once per screen: from onCreate, from the survey loader, and for task
     * creation from loadBotData and setupChatBot, so each call reapplies the listener, tint and
     * colors and logs the analytics events again.
     */
    private void setupToolbar(Toolbar toolbar, String botTitle, String colorCode) {

        LinearLayout backLayout = (LinearLayout) toolbar.findViewById(R.id.ll_back);
        ImageView backBtn = (ImageView) toolbar.findViewById(R.id.back);
        Drawable d = getResources().getDrawable(R.drawable.ic_arrow_left);
        int color = getResources().getColor(R.color.white_two);
        d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        backBtn.setImageDrawable(d);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A notification launch sets CALLED_FROM_FCM; back then opens the main drawer and
                // clears the flag instead of finishing, so the user does not drop out of the app.
                if (AppPreferences.getPrefBoolean("CALLED_FROM_FCM")) {
                    startActivity(new Intent(BotActionActivity.this, MainDrawerActivity.class));
                    AppPreferences.setPrefBoolean("CALLED_FROM_FCM", false);
                } else {
                    // BotAdapter keeps a static loading flag; while it is set the user is asked to
                    // confirm discarding rather than the screen closing at once.
                    if (BotAdapter.getLoading()) {
                        MlearningUtils.showDiscardDialog(activity);
                    } else {
                        finish();
                    }
                }
            }
        });
        ImageView searchBtn = (ImageView) toolbar.findViewById(R.id.search);
        Drawable d1 = getResources().getDrawable(R.drawable.search);
        int color1 = getResources().getColor(R.color.white_two);
        d1.setColorFilter(color1, PorterDuff.Mode.SRC_IN);
        searchBtn.setImageDrawable(d1);


        MCTextView headerInitials = (MCTextView) toolbar.findViewById(R.id.headerInitials);
        MCTextView headerText = (MCTextView) toolbar.findViewById(R.id.headerText);

        // The keys and values arrays are paired by index, so both must keep the same length and
        // order.
        String[] apiKeys = {QgEventKeys.botTitle};
        String[] values = {botTitle};

        // Sends the bot title with device info to one event tracker and the plain title to the
        // other each time the toolbar is styled.
        JSONObject data = AppHelper.buildJsonWithDeviceInfo(apiKeys, values, activity);
        MlearningApplication.getInstance().handleEvent(QgEventKeys.botScreen, data);
        MlearningApplication.getInstance().trackEvent(GaEventKeys.botScreen, botTitle);

        try {
            // The background is colored in both the try and the catch, so the toolbar still gets
            // its color when setting the header text throws; the toolbar background must be a
            // GradientDrawable for the cast.
            headerInitials.setText(MlearningUtils.getInitialLetter(botTitle));
            headerText.setText(MlearningUtils.withInitialLetter(botTitle));
            ((GradientDrawable) toolbar.getBackground()).setColor(Color.parseColor(colorCode));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            ((GradientDrawable) toolbar.getBackground()).setColor(Color.parseColor(colorCode));
        }

        // Gives the initials badge a translucent fill by applying the configured alpha to its
        // GradientDrawable background.
        GradientDrawable initialsDrawable = (GradientDrawable) headerInitials.getBackground();
        initialsDrawable.setColor(DateUtils.getCompatColor(activity, R.color.white_two));
        initialsDrawable.setAlpha(getResources().getInteger(R.integer.alpha_20));
    }

    /**
     * Both callers pass botId as id; the emptiness check reads the field while the load uses the
     * parameter.
     */
    private void handleConnectivity(View noNetworkView, String id) {
        if (AppHelper.isNetworkAvailable(activity)) {
            // Surveys and polls have no side menu, so the options button is hidden before loading.
            if(isSurvey) {
                optionsButton.setVisibility(View.GONE);
                loadSurveyPollData();
            } else  {
                // Without a bot id there is nothing to load, so the screen closes.
                if (botId != null && !botId.isEmpty()) {
                    loadBotData(id);
                } else {
                    finish();
                }
            }
            noNetworkView.setVisibility(View.GONE);
        } else if (!AppHelper.isNetworkAvailable(activity)) {
            if (noNetworkView != null) {
                noNetworkView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Splits the configured poll or survey URL into a parent path for the Retrofit base URL and a
     * file name passed as a request parameter, then fetches the definition for botId.
     */
    private void loadSurveyPollData() {
        AppPreferences.showProgressDialog(activity, "");
        Retrofit retrofit;
        String BOT_URL = null;
        String catalogueFileName = null;
        final String botSubmissionUrl;

        // source must be non-null here; for any value other than POLL or SURVEY the base URL and
        // file name stay null and the submission URL is null.
        if(source.equalsIgnoreCase("POLL")) {
            BOT_URL = MlearningUtils.getParentPath(ApiUrls.getInstance().pollUrl);
            catalogueFileName = MlearningUtils.getFileName(ApiUrls.getInstance().pollUrl);
            botSubmissionUrl = ApiUrls.getInstance().pollSubmissionUrl;
        } else if(source.equalsIgnoreCase("SURVEY")) {
            BOT_URL = MlearningUtils.getParentPath(ApiUrls.getInstance().surveyUrl);
            catalogueFileName = MlearningUtils.getFileName(ApiUrls.getInstance().surveyUrl);
            botSubmissionUrl = ApiUrls.getInstance().surveySubmissionUrl;
        } else {
            botSubmissionUrl = null;
        }
        retrofit = RetrofitFactory.createRetrofit(BOT_URL);
        ApiInterface holidayDataApiInterface = retrofit.create(ApiInterface.class);
        Call<BotDetails> holidayResponseCall = holidayDataApiInterface.getSurveyPollData(catalogueFileName, botId);

        // clone() gives a fresh copy of the call, and enqueue runs it asynchronously; Retrofit on
        // Android delivers the callbacks on the main thread, which is why they can touch views
        // directly.
        holidayResponseCall.clone().enqueue(new Callback<BotDetails>() {

            @Override
            public void onResponse(Call<BotDetails> call, Response<BotDetails> response) {
                AppPreferences.hideProgressDialog(activity);

                if (response != null) {
                    // This loader accepts both 200 and 201 as success, while loadBotData accepts
                    // only 200.
                    if (response.isSuccessful() && (response.code() == 200 || response.code() == 201)) {
                        if (!response.body().toString().isEmpty()) {
                            try {
                                Bot botDetails = response.body().getData().getDetails();
                                // Survey and poll toolbars always take their title and color from
                                // the response, replacing any styling done in onCreate.
                                setupToolbar(toolbar, botDetails.getTitle(), botDetails.getColorCode());
                                elements = botDetails.getElements();
                                // A bot with no elements closes the screen; a notification launch
                                // reopens the main drawer first and clears its flag.
                                if(elements == null) {
                                    if (AppPreferences.getPrefBoolean("CALLED_FROM_FCM")) {
                                        activity.startActivity(new Intent(activity, MainDrawerActivity.class));
                                        activity.finish();
                                        AppPreferences.setPrefBoolean("CALLED_FROM_FCM", false);
                                    } else {
                                        finish();
                                    }
                                }
                                // The submission URL picked above goes to the chat adapter as its
                                // target.
                                setupChatBotWithType(botDetails, botSubmissionUrl);
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    } else {
                        // A 401 shows the user-status dialog with "deleted"; other errors show the
                        // message from the error body.
                        if (response.code() == 401) {
                            AppHelper.showUserStatusDialog(activity,"deleted");
                        } else {
                            AppHelper.showResponseMessage(response.errorBody(), activity);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BotDetails> call, Throwable t) {
                AppPreferences.hideProgressDialog(activity);
                ThrowableExtension.printStackTrace(t);
                // On network failure the progress dialog is closed and a toast shown, but the
                // activity stays open so the user can go back.
                Toast.makeText(activity, getString(R.string.something_wrong_msg), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the bot definition for id, derives preselected answers from the response and the
     * stored profile, then builds either the form or chat view; any exception while handling a
     * successful response closes the screen.
     */
    public void loadBotData(String id) {
        AppPreferences.showProgressDialog(activity, "");
        // Clears the shared loading flag before a new load so back presses do not show the discard
        // dialog for a previous session.
        BotAdapter.setLoading(false);
        Retrofit retrofit;
        String BOT_URL;
        String catalogueFileName;

        BOT_URL = MlearningUtils.getParentPath(ApiUrls.getInstance().botDetailsUrl);
        catalogueFileName = MlearningUtils.getFileName(ApiUrls.getInstance().botDetailsUrl);
        retrofit = RetrofitFactory.createRetrofit(BOT_URL);
        ApiInterface holidayDataApiInterface = retrofit.create(ApiInterface.class);

        Call<BotDetails> holidayResponseCall = holidayDataApiInterface.getApplicationBotData(catalogueFileName, id);

        holidayResponseCall.clone().enqueue(new Callback<BotDetails>() {

            @Override
            public void onResponse(Call<BotDetails> call, Response<BotDetails> response) {
                AppPreferences.hideProgressDialog(activity);

                if (response != null) {
                    if (response.isSuccessful() && response.code() == 200) {
                        if (!response.body().toString().isEmpty()) {
                            try {
                                List<Bot> botData = response.body().getData().getBots();
                                // Only the first bot in the list is used; an empty list throws
                                // here and the catch below finishes the activity.
                                Bot botDetails = botData.get(0);
                                elements = botDetails.getElements();
                                if(elements == null) {

                                    if (AppPreferences.getPrefBoolean("CALLED_FROM_FCM")) {
                                        activity.startActivity(new Intent(activity, MainDrawerActivity.class));
                                        activity.finish();
                                        AppPreferences.setPrefBoolean("CALLED_FROM_FCM", false);
                                    } else {
                                        finish();
                                    }
                                }
                                if(createTask) {
                                    setupToolbar(toolbar, botDetails.getBotTitle(), botDetails.getColorCode());
                                }

                                // A missing style type leaves formStyle at its previous value,
                                // false by default.
                                if (botDetails.getBotStyleType() != null) {
                                    formStyle = botDetails.getBotStyleType().equalsIgnoreCase("FORM");
                                }

                                // find selected value
                                JSONObject autoFill = null;
                                // For each element, a server-side selection takes priority;
                                // otherwise a profile value matching one of its options is used as
                                // the default.
                                for(int i = 0; i < elements.size(); i++) {
                                    Element element = elements.get(i);
                                    if(element.getSelectedIDs() != null && element.getSelectedIDs().size() > 0) {
                                        if(autoFill == null) {
                                            autoFill = new JSONObject();
                                        }
                                        // A single selection is also stored as the element's
                                        // selected ID and value; with several, only autoFill and
                                        // jumpTo receive them.
                                        if(element.getSelectedIDs().size() == 1) {
                                            elements.get(i).setSelectedID(element.getSelectedIDs().get(0));
                                            elements.get(i).setSelectedValue(element.getSelectedValues().get(0));

                                        }
                                        String valueString = "";
                                        for(String value : element.getSelectedValues()) {
                                            jumpTo = jumpTo + value + ",";
                                            valueString = valueString + value + ",";
                                        }
                                        // remove last comma
                                        valueString = valueString.substring(0, valueString.length() - 1);
                                        // Overwritten on every match, so it ends up as the index
                                        // of the last preselected element.
                                        selectedIndex = i;
                                        autoFill.put(elements.get(i).getFirstKeyName(), valueString);
                                    } else {
                                        if (element.defaultValueKeyName() != null) {
                                            // Profile data is a JSON object stored in preferences;
                                            // optString returns "" for a missing key, which then
                                            // matches no option unless an option value is empty.
                                            String profileData = AppPreferences.getPrefOrEmpty("USER_PROFILE_DATA");
                                            if (profileData != null) {
                                                JSONObject profileJson = null;
                                                try {
                                                    profileJson = new JSONObject(profileData);
                                                    String value = profileJson.optString(element.defaultValueKeyName());
                                                    List<Option> optionList = element.getOptions();
                                                    for(Option option : optionList) {
                                                        // The comparison ignores case and does not stop at
                                                        // the first hit, so if several options match, the
                                                        // last one wins. For a value V, jumpTo gets ",V,"
                                                        // appended, e.g. "" becomes ",V,".
                                                        if(value.equalsIgnoreCase(option.getValue())) {
                                                            if(autoFill == null) {
                                                                autoFill = new JSONObject();
                                                            }
                                                            elements.get(i).setSelectedID(option.getId());
                                                            elements.get(i).setSelectedValue(option.getValue());
                                                            jumpTo = jumpTo + "," + value + ",";
                                                            selectedIndex = i;
                                                            autoFill.put(elements.get(i).getFirstKeyName(), value);
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                }
                                            }
                                        }
                                    }
                                }

                                // The intent's autoPopulateJson is kept unless at least one
                                // preselection was found, in which case it is replaced, not
                                // merged.
                                if(autoFill != null) {
                                    autoPopulateJson = autoFill;
                                }
                                if (formStyle) {
                                    setupFormBot(botDetails);
                                } else {
                                    setupChatBot(botDetails);
                                }
                            } catch (Exception e) {
                                finish();
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    } else {
                        // Always true inside the outer check; a 401 shows the user-status dialog,
                        // other errors the error-body message.
                        if(response != null) {
                            if (response.code() == 401) {
                                AppHelper.showUserStatusDialog(activity,"deleted");
                            } else {
                                AppHelper.showResponseMessage(response.errorBody(), activity);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BotDetails> call, Throwable t) {
                AppPreferences.hideProgressDialog(activity);
                ThrowableExtension.printStackTrace(t);
                // Unlike the survey loader, a failed bot load closes the screen before the toast
                // is shown.
                finish();
                Toast.makeText(activity, getString(R.string.something_wrong_msg), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows elements page by page by group: the list starts at the top, the chat input is made
     * INVISIBLE so it keeps its layout space, and the back/next bar is shown.
     */
    private void setupFormBot(Bot botDetails) {
        LinearLayoutManager layoutManager = new CustomGridLayoutManager(activity);
        layoutManager.setStackFromEnd(false);
        bodyRecyclerView.setLayoutManager(layoutManager);

        messageView.setVisibility(View.INVISIBLE);
        formNavigationView.setVisibility(View.VISIBLE);
        // The navigation listeners are set before formAdapter exists; they only read the field
        // when clicked, by which time the adapter has been assigned below.
        setupFormNavigation();
        LinkedHashMap<String, LinkedHashMap<String, ArrayList<Element>>> groupWiseElements = groupElements();
        setupMenu(botDetails);
        formAdapter = new SuggestionAdapter(activity, groupWiseElements, botDetails.getColorCode());
        bodyRecyclerView.setAdapter(formAdapter);
    }

    /**
     * Chat setup for surveys and polls: it always starts at the first element, passes the
     * submission URL instead of the bot's onCreate target and passes no filled-index list.
     */
    private void setupChatBotWithType(Bot botDetails, String submissionUrl) {
        LinearLayoutManager layoutManager = new CustomGridLayoutManager(activity);
        // Stacking from the end keeps the newest chat entries at the bottom of the screen, as in a
        // message thread.
        layoutManager.setStackFromEnd(true);
        bodyRecyclerView.setLayoutManager(layoutManager);
        bodyRecyclerView.addItemDecoration(new SpacingItemDecoration(9));
        formNavigationView.setVisibility(View.GONE);
        List<Element> selectedElement = new ArrayList<>();
        // Needs a non-empty element list; the adapter starts with just this element and receives
        // the full list to continue from.
        Element element = elements.get(0);
        element.setViewType(DateUtils.getTypeCode(element.getDataType()));
        selectedElement.add(element);
        chatAdapter = new BotAdapter(activity, submissionUrl, botDetails.getOnCreateRequestType(), selectedElement, botDetails.getTitle(), botDetails.getColorCode(), elements, messageInput, sendButton, isSurvey, source, botId, messageView, jumpTo, null, autoPopulateJson);
        bodyRecyclerView.setAdapter(chatAdapter);
    }

    /**
     * Chat setup for regular bots: works out which element to start from, builds the adapter with
     * the preselection state and then applies any menu passed in the intent.
     */
    private void setupChatBot(Bot botDetails) {
        LinearLayoutManager layoutManager = new CustomGridLayoutManager(activity);
        layoutManager.setStackFromEnd(true);
        bodyRecyclerView.setLayoutManager(layoutManager);
        bodyRecyclerView.addItemDecoration(new SpacingItemDecoration(9));
        formNavigationView.setVisibility(View.GONE);
        List<Element> selectedElement = new ArrayList<>();
        List<Integer> filledDataIndex = new ArrayList<>();
        // Elements already answered by preselection are listed so the adapter can treat them as
        // filled; findSelectedElementIndex may add more.
        if(selectedIndex > -1) {
            filledDataIndex.add(selectedIndex);
        }
        int foundIndex = findSelectedElementIndex(createTask, elements, filledDataIndex);
        if (createTask) {
            setupToolbar(toolbar, botDetails.getBotTitle(), botDetails.getColorCode());
        }
        // foundIndex is 0 for normal launches; for task creation it is the tagged element's index,
        // or 1 when no tag matched, so the list then needs at least two elements.
        Element element = elements.get(foundIndex);
        element.setViewType(DateUtils.getTypeCode(element.getDataType()));
        selectedElement.add(element);
        setupMenu(botDetails);
        chatAdapter = new BotAdapter(activity, botDetails.getOnCreate(), botDetails.getOnCreateRequestType(), selectedElement, botDetails.getBotTitle(), botDetails.getColorCode(), elements, messageInput, sendButton, isSurvey, source, botId, messageView, jumpTo, filledDataIndex, autoPopulateJson);
        bodyRecyclerView.setAdapter(chatAdapter);
        // applyMenuData calls into chatAdapter, so it must run after the adapter is created just
        // above.
        if (menuData != null) {
            hasMenuData = true;
            applyMenuData(menuData);
        } else {
            hasMenuData = false;
        }
    }

    /**
     * Builds group to subgroup to elements using insertion-ordered maps, so form pages keep the
     * server's element order. Elements without a subgroup get their own entry under their id;
     * elements without a group become a one-element group keyed by id. E.g. e1(G,S), e2(G,S),
     * e3(G,id 3), e4(id 4) give {G:{S:[e1,e2], 3:[e3]}, 4:{4:[e4]}}.
     */
    private LinkedHashMap<String, LinkedHashMap<String, ArrayList<Element>>> groupElements() {
        LinkedHashMap<String, LinkedHashMap<String, ArrayList<Element>>> groupWiseElements = new LinkedHashMap<>();
        for (Element element : elements) {
            // Each element's view type is set from its data type here because the form path never
            // goes through the chat setup that would otherwise set it.
            element.setViewType(DateUtils.getTypeCode(element.getDataType()));
            if (element.getGroup() != null) {
                LinkedHashMap<String, ArrayList<Element>> subGroupWiseElements = groupWiseElements.get(element.getGroup());
                if (subGroupWiseElements == null) {
                    subGroupWiseElements = new LinkedHashMap<>();
                    groupWiseElements.put(element.getGroup(), subGroupWiseElements);
                }
                if (element.getSubGroup() != null) {
                    ArrayList<Element> elements = subGroupWiseElements.get(element.getSubGroup());
                    if (elements == null) {
                        elements = new ArrayList<>();
                        subGroupWiseElements.put(element.getSubGroup(), elements);
                    }
                    elements.add(element);
                } else {
                    ArrayList<Element> elements = new ArrayList<>();
                    elements.add(element);
                    subGroupWiseElements.put(element.getId(), elements);
                }
            } else {
                LinkedHashMap<String, ArrayList<Element>> subGroupWiseElements = new LinkedHashMap<>();
                ArrayList<Element> subElements = new ArrayList<>();
                subElements.add(element);
                subGroupWiseElements.put(element.getId(), subElements);
                // put replaces any group already stored under the same key, so an ungrouped
                // element whose id equals an existing group name replaces that group.
                groupWiseElements.put(element.getId(), subGroupWiseElements);
            }
        }
        return groupWiseElements;
    }

    /**
     * Looks the buttons up again and wires them to move the form adapter one group back or
     * forward.
     */
    private void setupFormNavigation() {
        ImageView formBackButton = (ImageView) findViewById(R.id.formNavigationBack);
        ImageView formNextButton = (ImageView) findViewById(R.id.formNavigationNext);

        formBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formAdapter.previousGroup();
            }
        });
        formNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formAdapter.nextGroup();
            }
        });
    }

    /**
     * Returns the element to start the chat from and marks which elements may be removed. Outside
     * task creation it returns 0 and changes nothing. Otherwise elements before the first tag
     * match stay removable and every element from that match on is not; a later match moves
     * foundIndex. E.g. with jumpTo "T" and a tag "T" only on index 3, it returns 3 and indexes 0
     * to 2 stay removable.
     */
    private int findSelectedElementIndex(boolean createTask, List<Element> elements, List<Integer> filledDataIndex) {
        int foundIndex = 0;
        if(createTask) {
            boolean found = false;
            foundIndex = 1;
            for(Element element : elements) {
                List<String> tags = element.getTags();
                element.setRemovable(true);
                if(found) {
                    element.setRemovable(false);
                }
                // contains compares whole tags, so the entire accumulated jumpTo string must equal
                // a tag exactly.
                if(tags != null && tags.size() > 0 && tags.contains(jumpTo)) {
                    element.setRemovable(false);
                    found = true;
                    // indexOf returns the first equal element, which is this one as long as the
                    // list holds no equal duplicates earlier on.
                    foundIndex = elements.indexOf(element);
                }
                if(tags != null && tags.size() > 0 && tags.contains(jumpTo)) {
                    // Reached only on a tag match and requires autoPopulateJson to be non-null
                    // then; a key equal, ignoring case, to the element's first key name marks the
                    // element as filled.
                    Iterator<String> keys = autoPopulateJson.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if(key.equalsIgnoreCase(element.getFirstKeyName())) {
                            filledDataIndex.add(elements.indexOf(element));
                        }
                    }
                }
            }
        }
        return foundIndex;
    }

    /**
     * The bot's menu list must be non-null; an empty list hides the options button, otherwise the
     * list adapter is filled and the open and close buttons are wired.
     */
    private void setupMenu(Bot details) {
        if (!details.getMenu().isEmpty()) {
            List<Menu> menu = details.getMenu();
            MenuAdapter adapter = new MenuAdapter(activity, menu);
            menuList.setAdapter(adapter);
            optionsButton.setVisibility(View.VISIBLE);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both listeners check the flag first, so repeated taps do not run the
                    // transition twice.
                    if (menuOpen) {
                        closeMenu();
                    }
                }
            });

            optionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!menuOpen) {
                        openMenu();
                    }
                }
            });
        } else {
            optionsButton.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the chosen menu to the chat adapter and hides the overlay, resetting the flag so the
     * options button can open it again.
     */
    private void applyMenuData(Menu data) {
        chatAdapter.openMenu(data, hasMenuData);
        menuLayout.setVisibility(View.GONE);
        menuOpen = false;
    }

    /**
     * The flag is cleared before any view work so back presses and taps see the menu as closed
     * immediately; the layout ends up GONE in either branch.
     */
    public void closeMenu() {
        menuOpen = false;
        // The reveal centre is offset from the layout's left edge at its top, and the radius
        // shrinks from the layout width to zero.
        int x = menuLayout.getLeft() + 100;
        int y = menuLayout.getTop();
        int startRadius = menuLayout.getWidth();
        int endRadius = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator reveal = ViewAnimationUtils.createCircularReveal(menuLayout, x, y, startRadius, endRadius);
            reveal.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    menuLayout.setVisibility(View.GONE);
                }
            });

            menuLayout.setVisibility(View.GONE);
        } else {
            menuLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Grows from zero to the larger of the layout's width and height so the circle covers the
     * whole overlay, and leaves the layout VISIBLE in either branch.
     */
    public void openMenu() {
        menuOpen = true;
        int x = menuLayout.getLeft() + 100;
        int y = menuLayout.getTop();
        int startRadius = 0;
        int endRadius = Math.max(menuLayout.getWidth(), menuLayout.getHeight());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewAnimationUtils.createCircularReveal(menuLayout, x, y, startRadius, endRadius).setDuration(600);
        }
        menuLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (formStyle) {
            if (resultCode == Activity.RESULT_OK && requestCode == 900) {
                formAdapter.onActivityResult(data, requestCode);
            } else if (resultCode == Activity.RESULT_OK && requestCode == 902) {
                formAdapter.onActivityResult(data, requestCode);
            } else if (resultCode == Activity.RESULT_OK && requestCode == 901) {
                formAdapter.onActivityResult(data, requestCode);
            } else if (requestCode == 910) {
                if (pendingIntent != null) {
                    formAdapter.onActivityResult(pendingIntent, requestCode);
                } else {
                    formAdapter.onActivityResult(data, requestCode);
                }
            } else if (requestCode == 101) {
                formAdapter.onActivityResult(data, requestCode);
            }
        } else {
            if (resultCode == Activity.RESULT_OK && requestCode == 900) {
                chatAdapter.handleActivityResult(data, requestCode);
            } else if (resultCode == Activity.RESULT_OK && requestCode == 902) {
                chatAdapter.handleActivityResult(data, requestCode);
            } else if (resultCode == Activity.RESULT_OK && requestCode == 901) {
                chatAdapter.handleActivityResult(data, requestCode);
            } else if (requestCode == 910) {
                if (pendingIntent != null) {
                    chatAdapter.handleActivityResult(pendingIntent, requestCode);
                } else {
                    chatAdapter.handleActivityResult(data, requestCode);
                }
            } else if (requestCode == 101) {
                chatAdapter.handleActivityResult(data, requestCode);
            }
        }
        // Cleared after every result so a stored intent is used for at most one result.
        pendingIntent = null;
    }

    @Override
    public void onBackPressed() {
        // With the menu open, back only closes it; otherwise it follows the same discard-or-finish
        // rule as the toolbar back button.
        if (menuOpen) {
            closeMenu();
        } else {
            if (BotAdapter.getLoading()) {
                MlearningUtils.showDiscardDialog(activity);
            } else {
                finish();
            }
        }

        // Runs after either branch, so a notification launch also opens the main drawer and clears
        // the flag even when this press only closed the menu.
        if (AppPreferences.getPrefBoolean("CALLED_FROM_FCM")) {
            startActivity(new Intent(BotActionActivity.this, MainDrawerActivity.class));
            AppPreferences.setPrefBoolean("CALLED_FROM_FCM", false);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Only when the static flag is set, the permission state of the first entry in
        // LocationJsonMapper.permissions is checked on each resume.
        if (permissionCheckEnabled) {
            ActivityCompat.checkSelfPermission(activity,
                    LocationJsonMapper.permissions[0]);
        }
    }

    @Override
    public void onMenuSelected(Menu menu) {
        applyMenuData(menu);
    }

    @Override
    public void onIntentReady(Intent intent) {
        this.pendingIntent = intent;
    }
}
