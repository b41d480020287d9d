/*
 * Runs the one-time-code step of login: the user enters a six-character code for the email or
 * phone identifier passed in the launching intent, and the code is posted to the server for
 * verification. Keystrokes go into one entry field, and a watcher mirrors its text into six
 * display boxes. The send button, the keyboard's done action, a code delivered to onResult, or a
 * preset bypass at startup all lead to verifyOtp2, while a resend link asks a routing endpoint for
 * a fresh code. On a verified reply the profile and several reminder settings are written to
 * preferences and the local database, SMSSuccessActivity is launched and this screen finishes. The
 * send button is disabled while a verify call is in flight, and onResume and onPause start and
 * stop the resend ring animation.
 */
package com.telvero.ml.activities;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.QgEventKeys;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.listeners.StringResultListener;
import com.telvero.ml.pojo.FlashCardTrackingPojo;
import com.telvero.ml.receivers.OtpReciever;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.retrofit.RetrofitFactory;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.CourseDatabase;
import com.telvero.ml.utils.DeviceInfo;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.CircleProgressBar;
import com.syleza.sdk.EventTracker;
import com.telvero.ml.vo.logindata.ProfileData;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmailOTPActivity extends BaseActivity implements StringResultListener {


    /**
     * Set to the newest instance in onCreate; being static, it keeps pointing at whichever
     * instance was created last.
     */
    public static EmailOTPActivity currentInstance;
    RelativeLayout mainLayout;
    /**
     * The code as last assembled by verifyOtp2 from the six boxes, or replaced there by a preset
     * value; read back as EmailOTPActivity.this.otp when building the verify call.
     */
    private String otp;
    /**
     * Receiver for the SMS_RETRIEVED broadcast; registered in onCreate and unregistered in
     * onPause.
     */
    private OtpReciever otpReceiver;
    /**
     * The launching intent, kept so the success path can later read its LOGO_KEY extra.
     */
    private Intent intent;
    /**
     * Container hidden by onResult once a code has arrived there.
     */
    private LinearLayout autoLayout;

    /**
     * Shows the identifier the code belongs to; its text is also used as the help-desk email
     * identity and saved as the user email after a successful verify.
     */
    private EditText emailField;
    /**
     * Six display-only boxes holding one character each, filled by updateOtpBoxes; their trimmed
     * texts joined in order form the code that is sent.
     */
    private EditText[] otpFields;
    /**
     * The single field that actually receives keystrokes; taps on any box move focus here, and its
     * text watcher drives the boxes.
     */
    private EditText actualEntryField;

    /**
     * Profile parsed from the verify reply; held in a field because the background save task reads
     * it after the callback has returned.
     */
    private ProfileData profile;
    private MlearningApplication application;
    /**
     * Raw identifier and dialing prefix from the intent extras; both the resend and the verify
     * requests send them joined, country code first, with no separator.
     */
    private String emailDetails;
    private String countryCode;
    /**
     * Ring shown near the resend link; startResendProgress animates its progress and timed posts
     * toggle its visibility.
     */
    private CircleProgressBar resendProgress;
    private Button sendButton;
    private Activity activity;
    private ImageView zenimg;
    /**
     * The running repeat animation, or null once paused; kept so onPause can cancel it.
     */
    private ValueAnimator resendAnimator;

    /**
     * Builds an anonymous help-desk identity from whatever the identifier field shows, such as
     * "+44 7000000000" in the phone flow, and applies it only when the SDK config instance exists;
     * the feedback screen opens either way.
     */
    public void startZenDesk(View view) {
        Identity identity=new AnonymousIdentity.Builder().
                withEmailIdentifier(emailField.getText().toString()).
                build();
        if(ZendeskConfig.INSTANCE!=null)
        {
            ZendeskConfig.INSTANCE.setIdentity(identity);
        }
            AppPreferences.showFeedback(EmailOTPActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both references are set before any listener is attached, because the callbacks below use
        // activity as their context.
        activity=this;
        currentInstance=this;
        setContentView(R.layout.enter_email_otp);
        mainLayout=(RelativeLayout) findViewById(R.id.rlmain);
        zenimg=(ImageView)findViewById(R.id.helpcenter);
        zenimg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // Any exception from the help-desk setup is logged rather than crashing the click.
                try {
                    startZenDesk(view);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });

        otpReceiver = new OtpReciever();
        // Starts the SMS Retriever listening for an incoming code message; both listeners are
        // empty, so a failed start only means no automatic fill and manual entry still works.
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
        });
        // Pans the window instead of resizing it, so the focused entry stays visible above the
        // keyboard.
        this.getWindow().
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Receives the retriever's broadcast; this registration happens once per onCreate.
        this.registerReceiver(otpReceiver, new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED"));
        autoLayout = (LinearLayout) findViewById(R.id.auto);
        intent = getIntent();
        // True selects the phone display format for the identifier; a missing extra counts as
        // false and gives the plain email format.
        boolean mobile_or_email = intent.getBooleanExtra("mobile_type", false);

        resendProgress = (CircleProgressBar) findViewById(R.id.resend_progress);
        // Hides the ring ten seconds after creation, whatever else has shown it in the meantime.
        resendProgress.postDelayed(new Runnable() {
            @Override
            public void run() {
                resendProgress.setVisibility(View.GONE);
            }
        }, 10000);

        emailField = (EditText) findViewById(R.id.email_et);
        otpFields = new EditText[6];
        otpFields[0] = (EditText) findViewById(R.id.otp_et1);
        otpFields[1] = (EditText) findViewById(R.id.otp_et2);
        otpFields[2] = (EditText) findViewById(R.id.otp_et3);
        otpFields[3] = (EditText) findViewById(R.id.otp_et4);
        otpFields[4] = (EditText) findViewById(R.id.otp_et5);
        otpFields[5] = (EditText) findViewById(R.id.otp_et6);

        actualEntryField = (EditText) findViewById(R.id.actual_entry_et);
        // Each box forwards taps to the entry field, places the cursor at its end so new digits
        // append, and forces the keyboard open; the boxes never take typing themselves.
        for (int i = 0; i < 6; i++) {
            otpFields[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        actualEntryField.requestFocus();
                        actualEntryField.setSelection(actualEntryField.getText().toString().length());
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.
                                toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });
        }


        actualEntryField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action submits; returning true consumes it, while any other action
                // returns false so default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.i("otp_send", "--");
                    checkOtpFilled();
                    return true;
                }
                return false;
            }
        });

        sendButton = (Button) findViewById(R.id.send);
        sendButton.setBackgroundResource(R.drawable.customborder_rounded_focusable_button);
        MlearningUtils.applyThemeColor(activity, sendButton);
        // An unset or malformed stored theme color makes parseColor throw, and the bundled purple
        // becomes the ring's start color instead.
        try {
            resendProgress.setProgressStartColor(Color.parseColor(AppPreferences.getPref("THEME_COLOR")));
        } catch (Exception e) {
            resendProgress.setProgressStartColor(getResources().getColor(R.color.darkish_purple));


        }


        TextView resend = (TextView) findViewById(R.id.resend);
        application = (MlearningApplication) getApplication();
        // When the identifier extra is empty or absent the field keeps its layout text.
        if (getIntent() != null) {
            emailDetails = intent.getStringExtra("email_details");
            countryCode = intent.getStringExtra("country_code");


            if (AppHelper.isNotEmpty(emailDetails)) {
                // Phone flow example: country code "44" and details "7000000000" display as "+44
                // 7000000000"; the email flow shows the details unchanged.
                if (mobile_or_email == true)
                    emailField.setText("+" + countryCode + " " + emailDetails);
                else
                emailField.setText(emailDetails);
            }
        }


        // Fires on every edit, including the programmatic clears after a failed verify, so the
        // boxes always mirror the entry field.
        actualEntryField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                updateOtpBoxes(sequence);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
         // Submits only after checkOtpFilled confirms that all six boxes hold a character.
         sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                         checkOtpFilled();
            }
        });

        resend.setText(Html.fromHtml (getString(R.string.didnt_recieve_otp)));
         resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps show an error and send no request.
                if (AppHelper.isNetworkAvailable(activity)) {
                    // Re-enabling here lets a resend recover a button left disabled by an earlier
                    // verify attempt.
                    enableSendButton();
                    // A boolean resource picks the endpoint: with server options off the fixed
                    // routing URL is used, otherwise the URL saved under send_email_key.
                    boolean isOption = MlearningApplication.getInstance().getResources().getBoolean(R.bool.server_options_enabled);
                    String url;
                    if (!isOption) {
                        url = ApiConstants.routingDeviceUrl;
                    } else {
                        url = AppPreferences.getPref("send_email_key");
                    }
                    // Shows the ring for five seconds as feedback that the request went out.
                    resendProgress.setVisibility(View.VISIBLE);
                    resendProgress.postDelayed(() -> resendProgress.setVisibility(View.GONE), 5000);
                    // Two helpers split the chosen URL: one part becomes the base of the Retrofit
                    // instance and the other is the first argument to getOtp.
                    ApiInterface apiInterface = RetrofitFactory.createRetrofit(MlearningUtils.getParentPath(url)).create(ApiInterface.class);
                    // The identifier goes out with the country code prefixed, the same value
                    // verifyOtp2 sends; clone yields a fresh call object, since a Retrofit call
                    // can be enqueued only once.
                    apiInterface.getOtp(MlearningUtils.getFileName(url), countryCode +emailDetails, AppPreferences.getDefaultLanguage(activity), "1").
                            clone().enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            // An unsuccessful HTTP status or an empty body shows nothing; only a
                            // body carrying a status key produces a message.
                            if (response != null) {
                                if (response.isSuccessful()) {
                                    String mResponse = response.body().toString();
                                    JSONObject jsonObject;
                                    mResponse = StringUtils.trimmed(mResponse);
                                    if (AppHelper.isNotEmpty(mResponse)) {
                                        try {
                                            jsonObject = new JSONObject(mResponse);
                                            if (jsonObject.has("status")) {
                                                Boolean auth_status = jsonObject.getBoolean("status");
                                                // A true status with a non-empty server_url stores
                                                // the company URL and logo link; true with an empty
                                                // URL only asks the user to retry; false re-enables
                                                // the send button.
                                                if (auth_status) {
                                                    String servername = jsonObject.optString("server_url", "");
                                                    if (servername != null && !servername.isEmpty()) {
                                                        AppPreferences.setUserCompanyUrl(activity, servername);
                                                        String logoUrl = jsonObject.optString("logo_link", "");
                                                        AppPreferences.setUserCompanyLogo(activity, jsonObject.optString("logo_link", logoUrl));
                                                    } else {
                                                        MlearningUtils.showToast(activity, getString(R.string.please_try_again));

                                                    }
                                                } else {

                                                    enableSendButton();
                                                }
                                                // The server's message is toasted in every status
                                                // case, falling back to the generic error text when
                                                // the key is absent.
                                                String message = jsonObject.optString("message", getString(R.string.something_wrong_msg));
                                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception e) {
                                            // Parse errors are only logged, so a malformed body
                                            // leaves the screen as it was.
                                            ThrowableExtension.printStackTrace(e);
                                        }
                                    }
                                    // Shows the ring again after any successful HTTP reply.
                                    resendProgress.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable throwable) {
                            // The throwable is classified into an error type that maps to user
                            // text; an empty string means no dialog, but the button is re-enabled
                            // either way.
                            String error = ErrorMessages.getErrorMessage(ExceptionTypeResolver.classifyException(throwable, activity), application);
                            if (!"".equals(error)) {
                                AppHelper.showErrorDialog(activity, error);
                            }
                            enableSendButton();
                        }
                    });
                } else {
                    AppHelper.showErrorDialog(activity, activity.getString(R.string.internet_connect_error));
                    enableSendButton();
                }
            }
        });

        // Startup bypass: when AppHelper.emptyValue equals "1" in any case, the form is hidden and
        // verification starts at once; the demo-user check runs only when emptyValue is null, so a
        // value such as "0" triggers neither branch.
        try {
            if (AppHelper.emptyValue != null) {
                if (AppHelper.emptyValue.equalsIgnoreCase("1")) {
                    mainLayout.setVisibility(View.INVISIBLE);
                    verifyOtp2();
                }
            } else if (AppPreferences.isDemoUser(activity)) {
                verifyOtp2();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * Requires a character in each of the six boxes; one empty box shows a prompt and no request
     * is made. Example: entering "12345" fills five boxes and only shows the toast.
     */
    private void checkOtpFilled() {
        if (!AppHelper.isNotEmpty(otpFields[0].getText().toString()) ||
                !AppHelper.isNotEmpty(otpFields[1].getText().toString()) ||
                !AppHelper.isNotEmpty(otpFields[2].getText().toString()) ||
                !AppHelper.isNotEmpty(otpFields[3].getText().toString()) ||
                !AppHelper.isNotEmpty(otpFields[4].getText().toString()) ||
                !AppHelper.isNotEmpty(otpFields[5].getText().toString())) {
            Toast.makeText(activity, getString(R.string.please_enter_otp), Toast.LENGTH_SHORT).show();
        } else {
            verifyOtp2();
        }

    }

    /**
     * Copies each character of the entry text into its box with the filled underline drawn above
     * it and a negative 15dp drawable padding, then resets the remaining boxes to the plain
     * underline. Example: "482" fills boxes 0 to 2 and clears boxes 3 to 5. Any exception is
     * logged, leaving the boxes as far as the loop got.
     */
    private void updateOtpBoxes(CharSequence sequence) {
        try {
            int i = 0;
            for (i = 0; i < sequence.length(); i++) {
                // Reads the entry field rather than sequence; both hold the same text when the
                // watcher calls this method.
                otpFields[i].setText("" + actualEntryField.getText().toString().charAt(i));
                otpFields[i].setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.otp_underline_white, 0, 0);
                otpFields[i].setCompoundDrawablePadding((int) AppHelper.dpToPx(-15, activity));
            }
            // i carries on from the first loop, so only the boxes past the entered text are
            // cleared.
            for (; i < 6; i++) {
                otpFields[i].setText("");
                otpFields[i].setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.otp_underline, 0, 0);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Sends the assembled code with device and app details to the verify endpoint and applies the
     * reply. Callers are the send button, the done action, onResult and the startup bypass;
     * offline it only shows an error and re-enables sending.
     */
    public void verifyOtp2()
    {
        if (AppHelper.isNetworkAvailable(getApplicationContext())) {
            // Trimmed box texts are joined in order, so six single characters give a six-character
            // code.
            otp = otpFields[0].getText().toString().trim() + otpFields[1].getText().toString().trim()
                    + otpFields[2].getText().toString().trim() + otpFields[3].getText().toString().trim()
                    + otpFields[4].getText().toString().trim() + otpFields[5].getText().toString().trim();
            String emailAndId = countryCode + emailDetails;
            // Same branch order as the bypass in onCreate: emptyValue equal to "1" replaces the
            // code with AppHelper.blankValue, and only with emptyValue null does a demo user get
            // the fixed code.
            if (AppHelper.emptyValue != null) {
                if (AppHelper.emptyValue.equalsIgnoreCase("1")) {
                    otp = AppHelper.blankValue;
                }
            } else if (AppPreferences.isDemoUser(activity)) {
                otp = "123456";
            }
            // Records an analytics event keyed by the combined identifier before the request goes
            // out, so an attempt is counted even if the call later fails.
            JSONObject ucJson = AppHelper.buildJson(new String[]{QgEventKeys.userIdKey},
                    new String[]{emailAndId});

            EventTracker.getInstance(activity).trackEventWithParams(QgEventKeys.otpEvent, ucJson);
            // Disabled to block repeat submissions while the call is in flight; the failure paths
            // below call enableSendButton to reopen it.
            sendButton.setEnabled(false);
            // The endpoint comes from the send_email_otp_key preference; the registration id comes
            // from the MLearning preferences and is an empty string if never stored.
            String mUrl = AppPreferences.getPref("send_email_otp_key");
            SharedPreferences prefs = activity.getSharedPreferences("MLearning", Context.MODE_PRIVATE);
            String regId = prefs.getString("regId", "");
            // The company identifier stored from the routing reply goes with the verify call.
            ApiInterface apiInterface = RetrofitClient.createRetrofit().create(ApiInterface.class);
            // Posts the identifier, the code, the trimmed device id, the trimmed stored
            // identifier, the app version, device name, platform, registration id and package
            // name.
            apiInterface.verifyOtp(mUrl, emailAndId, EmailOTPActivity.this.otp, AppHelper.getDeviceId(activity).trim(), AppPreferences.getIdentifier(activity).trim(), AppHelper.getAppVersion(activity), DeviceInfo.getDeviceName(), "Android", regId, getApplicationContext().
                    getPackageName()).clone().enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // The progress dialog is hidden and session data cleared on every reply,
                    // before its contents are checked.
                    AppPreferences.hideProgressDialog(activity);
                    AppHelper.clearSessionData(activity);
                    try {
                        if (response != null && response.isSuccessful()) {
                            String mResponse = response.body().toString();
                            JSONObject jsonObject = null;
                            mResponse = StringUtils.trimmed(mResponse);
                            if (AppHelper.isNotEmpty(mResponse)) {
                                jsonObject = new JSONObject(mResponse);
                                // A reply with Authentication_status carries the profile; one with
                                // only a Response key carries an error text.
                                if (jsonObject.has("Authentication_status")) {
                                    Gson gson = new Gson();
                                    // Profile_data is re-serialized and mapped onto ProfileData by
                                    // Gson through matching field names.
                                    profile = gson.fromJson(jsonObject.optJSONObject("Profile_data").toString(), ProfileData.class);
                                    String firstName = profile.getFirstName();
                                    String lastName = profile.getLastName();
                                    // Only an isManager value of "1", in any case, marks the user
                                    // as a manager.
                                    String strIsManager = profile.getIsManager();
                                    if (strIsManager.equalsIgnoreCase("1")) {
                                        AppPreferences.setUserManager(activity, true);
                                    } else
                                        AppPreferences.setUserManager(activity, false);
                                    // The user id, feedback flag, language and company identifier
                                    // are saved once Authentication_status is present, before its
                                    // status is checked, so they are kept even when verification
                                    // does not succeed.
                                    String userId = profile.getUserId();
                                    String emailId = profile.getEmailId();
                                    AppPreferences.setUserId(activity, userId);
                                    AppPreferences.savePref("USER_ID_ENGAGEMENT", userId);
                                    AppHelper.setFeedbackRequired(getApplicationContext(), profile.getIsFeedbackRequired());
                                    AppPreferences.setLanguageKey(activity,jsonObject.optString("language"));


                                    AppHelper.noOp(userId, emailId, firstName,
                                            lastName, profile.getDesignation(), profile.getDepartment(), activity);
                                    AppPreferences.setCompIdentifier(activity, jsonObject.optString("companyIdentifier"));
                                    JSONObject statusObject = jsonObject.getJSONObject("Authentication_status");
                                    if (statusObject.has("status")) {
                                        // Only a non-empty status equal to "Success", ignoring
                                        // case, completes the login; any other value clears the
                                        // entry and re-enables the button with no message.
                                        String otpStatus = statusObject.getString("status");
                                        if (AppHelper.isNotEmpty(otpStatus) && otpStatus.equalsIgnoreCase("Success")) {
                                            AppPreferences.setUserEmail(activity, emailField.getText().toString());
                                            String mobile_number = profile.getPhone();
                                            AppPreferences.savePref("USER_PROFILE_IMAGE_URL", profile.getImageUrl());
                                            // The profile save runs off the main thread; the
                                            // remaining preferences are written without waiting
                                            // for it.
                                            new AsyncTask<Void, Void, Void>() {
                                                @Override
                                                protected Void doInBackground(Void... voids) {
                                                    MlearningUtils.saveProfile(profile, activity);
                                                    return null;
                                                }
                                            }.execute();
                                            AppPreferences.setUserEmailId(activity, emailId);
                                            AppPreferences.setMobileNo(EmailOTPActivity.this, mobile_number);
                                            AppPreferences.setFirstName(EmailOTPActivity.this, firstName);
                                            AppPreferences.setLastName(EmailOTPActivity.this, lastName);
                                            AppHelper.clearDeviceRegistration(activity);

                                            if (jsonObject.has("flash_card_settings")) {
                                                JSONObject flashcard_settings_object = jsonObject.getJSONObject("flash_card_settings");

                                                if (flashcard_settings_object != null) {

                                                    String exclusion_start_hours = null;
                                                    String exclusion_end_hours = null;
                                                    String snooze_time
                                                            = null;
                                                    if (flashcard_settings_object.has("exclusion_start_hours")) {
                                                        exclusion_start_hours = flashcard_settings_object.getString("exclusion_start_hours");
                                                    }
                                                    if (flashcard_settings_object.has("exclusion_end_hours")) {
                                                        exclusion_end_hours = flashcard_settings_object.getString("exclusion_end_hours");
                                                    }
                                                    if (flashcard_settings_object.has("snooze_time")) {
                                                        snooze_time = flashcard_settings_object.getString("snooze_time");
                                                    }
                                                    Date today = new Date();
                                                    CourseDatabase.formatDate(today);


                                                    // Snooze time must be an integer string: "30" gives
                                                    // 30, empty or absent gives 0, and a non-numeric
                                                    // value throws outside the inner try, reaching the
                                                    // outer catch that shows the generic error after the
                                                    // earlier values have already been saved.
                                                    int snoozetimeSecs = AppHelper.isNotEmpty(snooze_time) ? Integer.parseInt(snooze_time) : 0;
                                                    // The session database is opened here and closed in
                                                    // finally, so a failing insert does not leave it
                                                    // open. Existing tracking rows are cleared before
                                                    // the settings row with id 0 is inserted; with no
                                                    // rows the same insert runs alone.
                                                    try {

                                                        application.getSessionManager().open();
                                                        ArrayList<FlashCardTrackingPojo> trackingDatas = new ArrayList<>();
                                                        trackingDatas = application.getSessionManager().getFlashCardTrackingList();
                                                        if (trackingDatas != null && trackingDatas.size() > 0) {
                                                            application.getSessionManager().clearFlashCardTracking();
                                                            application.getSessionManager().insertFlashCardSettings(0, exclusion_start_hours, exclusion_end_hours, snoozetimeSecs, "", "");
                                                        } else {
                                                            application.getSessionManager().insertFlashCardSettings(0, exclusion_start_hours, exclusion_end_hours, snoozetimeSecs, "", "");
                                                        }
                                                        // The same three values are mirrored into the
                                                        // package-named preferences; a missing hour is
                                                        // stored as null.
                                                        SharedPreferences pref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                                                        SharedPreferences.Editor editor = pref.edit();
                                                        editor.putInt("snooze_flash", snoozetimeSecs);
                                                        editor.putString("start_flash", exclusion_start_hours);
                                                        editor.putString("end_flash", exclusion_end_hours);
                                                        editor.apply();


                                                    } catch (Exception ex) {
                                                        ThrowableExtension.printStackTrace(ex);
                                                    } finally {
                                                        application.getSessionManager().close();
                                                    }
                                                }
                                            }
                                            String snippet_start_hours = null;
                                            String snippet_end_hours = null;
                                            String snippet_snooze_time = null;
                                            String deactivate = null;
                                            // Each snippet field is optional and passed on as null
                                            // when absent; the settings are saved only when the
                                            // snippet_settings object exists.
                                            if (jsonObject.has("snippet_settings")) {
                                                JSONObject snippet_settings_object = jsonObject.getJSONObject("snippet_settings");
                                                if (snippet_settings_object.has("start_time")) {
                                                    snippet_start_hours = snippet_settings_object.getString("start_time");
                                                }
                                                if (snippet_settings_object.has("end_time")) {
                                                    snippet_end_hours = snippet_settings_object.getString("end_time");
                                                }
                                                if (snippet_settings_object.has("snooze_time")) {
                                                    snippet_snooze_time = snippet_settings_object.getString("snooze_time");
                                                }
                                                if (snippet_settings_object.has("deactivate")) {
                                                    deactivate = snippet_settings_object.getString("deactivate");
                                                }
                                                AppHelper.saveSnoozeSettings(activity, snippet_start_hours, snippet_end_hours, snippet_snooze_time, deactivate);
                                            }

                                            // Stored as text in the package-named preferences only
                                            // when the key is present.
                                            if (jsonObject.has("engagement_info_days")) {
                                                String engagement_info_days = jsonObject.getString("engagement_info_days");
                                                SharedPreferences pref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = pref.edit();
                                                editor.putString("engagement_info_days", engagement_info_days);
                                                editor.apply();
                                            }
                                            // A server-issued device id replaces the one stored
                                            // locally.
                                            if (jsonObject.has("Device_id")) {
                                                String device_id = jsonObject.getString("Device_id");
                                                AppHelper.setDeviceId(activity, device_id);
                                            }

                                            // The company logo is overwritten with the launching
                                            // intent's LOGO_KEY extra, which is null when that
                                            // extra was not supplied.
                                            AppPreferences.setUserCompanyLogo(activity,EmailOTPActivity.this.intent.getStringExtra("LOGO_KEY"));

                                            // optString returns an empty string for an absent key,
                                            // so the success screen receives non-null extras.
                                            String device_message = jsonObject.optString("device_message");
                                            String consent_form = jsonObject.optString("consent_form_url");

                                            Intent intent1 = new Intent(getApplicationContext(), SMSSuccessActivity.class);
                                            // CLEAR_TOP drops any activities above an existing
                                            // SMSSuccessActivity in the task.
                                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent1.putExtra("device_message_key", device_message);
                                            intent1.putExtra("CONSENT_FORM_URL", consent_form);
                                            startActivity(intent1);
                                            // Clearing the entry also clears the boxes through the
                                            // watcher; finish removes this screen so back does not
                                            // return to it.
                                            actualEntryField.setText("");
                                            enableSendButton();

                                            finish();
                                        } else {
                                            actualEntryField.setText("");
                                            enableSendButton();
                                        }
                                    }
                                } else if (jsonObject.has("Response")) {
                                    // A non-empty Response text is toasted and the form reset for
                                    // another try.
                                    String otpStatus = jsonObject.getString("Response");
                                    if (AppHelper.isNotEmpty(otpStatus)) {
                                        Toast.makeText(activity, otpStatus, Toast.LENGTH_SHORT).show();
                                        actualEntryField.setText("");
                                        enableSendButton();
                                    }
                                }
                            } else {
                                // An empty body, an unsuccessful HTTP status and any exception
                                // while applying the reply end the same way: generic error dialog,
                                // cleared entry, enabled button.
                                AppHelper.showErrorDialog(activity, getString(R.string.something_wrong_msg));
                                actualEntryField.setText("");
                                enableSendButton();
                            }
                        } else {
                            AppHelper.showErrorDialog(activity, getString(R.string.something_wrong_msg));
                            actualEntryField.setText("");
                            enableSendButton();
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        AppHelper.showErrorDialog(activity, getString(R.string.something_wrong_msg));
                        actualEntryField.setText("");
                        enableSendButton();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable throwable) {
                    AppPreferences.hideProgressDialog(activity);
                    actualEntryField.setText("");
                    enableSendButton();
                    String error = ErrorMessages.getErrorMessage(ExceptionTypeResolver.classifyException(throwable, activity), application);
                    if (!"".equals(error)) {
                        AppHelper.showErrorDialog(activity, error);
                    }
                }
            });
        } else {
            // No request is made while offline; the button is re-enabled in case an earlier call
            // left it disabled.
            AppHelper.showErrorDialog(activity, activity.getString(R.string.internet_connect_error));
            enableSendButton();
        }
    }

    /**
     * Each return to the foreground re-enables sending and starts a new ring animation, which
     * onPause cancels.
     */
    @Override
    protected void onResume() {
        super.onResume();
        enableSendButton();
        startResendProgress();
    }

    private void enableSendButton() {
        sendButton.setEnabled(true);
    }

    /**
     * Setting the entry text fires the watcher, which fills the boxes before verifyOtp2 reads
     * them, so the delivered code is verified at once without pressing send.
     */
    @Override
    public void onResult(String otp) {
        actualEntryField.setText(otp);
        autoLayout.setVisibility(View.GONE);
        verifyOtp2();
    }

    /**
     * The animator is cancelled and cleared so the next onResume starts a single fresh one instead
     * of adding a second.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (resendAnimator != null) {
            resendAnimator.cancel();
            resendAnimator = null;
        }
        // unregisterReceiver throws IllegalArgumentException when the receiver is not currently
        // registered; catching it keeps pausing from crashing.
        try{
            if(otpReceiver!=null) {
                unregisterReceiver(otpReceiver);
            }
        }
        catch(IllegalArgumentException e)
        {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Animates the ring from 0 to 100 over 4000 ms and repeats without end, so progress climbs
     * about 25 per second and then wraps to 0; it stops only through the cancel in onPause.
     */
    private void startResendProgress() {
        ValueAnimator anim = ValueAnimator.ofInt(0, 100);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int) animation.getAnimatedValue();
                resendProgress.setProgress(progress);
            }
        });
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setDuration(4000);
        anim.start();
        resendAnimator = anim;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
