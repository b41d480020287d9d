/*
 * Drives the sign-in entry screen, where one text field accepts either an email address or a
 * mobile number. A text watcher switches the field between email mode and mobile mode, and mobile
 * mode shows a country-code box. Submitting posts the identifier to a routing endpoint. Its reply
 * stores the company server URL and feature switches in preferences, then either opens the OTP
 * screen or loads a single-sign-on page in a WebView. That page's "js" callback URL yields a
 * session token, which is verified against the company server. A separate Google sign-in path
 * posts the account to a registration endpoint. Both success paths save the profile, open
 * SMSSuccessActivity and finish, and a local broadcast can also close this screen.
 */
package com.telvero.ml.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.QgEventKeys;
import com.telvero.ml.customviews.HttpAuthDialog;
import com.telvero.ml.customviews.PermissionDialog;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.pojo.FlashCardTrackingPojo;
import com.telvero.ml.pojo.UserProfileDetailsPojo;
import com.telvero.ml.receivers.OtpReciever;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.retrofit.ApiInterface;
import com.telvero.ml.retrofit.RetrofitFactory;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.CourseDatabase;
import com.telvero.ml.utils.DeviceInfo;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.vo.logindata.CompanyConfig;
import com.telvero.ml.vo.logindata.FlashCardSettings;
import com.telvero.ml.vo.logindata.ProfileData;
import com.telvero.ml.vo.logindata.SnippetSettings;
import com.syleza.sdk.EventTracker;
import com.telvero.ml.vo.logindata.AudioCall;
import com.telvero.ml.vo.logindata.VideoCall;
import com.telvero.ml.vo.sendemailotp.WSSendEmailVarify;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The two listener interfaces are wired up elsewhere in the class: buildGoogleApiClient passes
 * this activity as the connection-failure listener, and HttpAuthDialog reports typed credentials
 * back through onCredentials.
 */
public final class EmailSendActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener, HttpAuthDialog.CredentialsListener {
    /**
     * Single input for both identifiers; updateInputMode swaps its length filter between 50
     * characters in email mode and 10 in mobile mode.
     */
    private EditText emailEditText;
    private Button sendEmailButton;
    private String logoLink;
    private Activity activity;
    private MlearningApplication application;
    private LinearLayout countryCodeLayout;
    private EditText countryCodeEditText;
    private WebView webView;
    private HttpAuthDialog authDialog;
    /**
     * Reset to 0 by each loadSsoPage call and raised on every HTTP auth challenge; the fourth
     * challenge destroys the WebView instead of prompting again.
     */
    private int authFailureCount;
    /**
     * Most recent URL the SSO WebView was sent to or navigated to, handed to HttpAuthDialog so
     * onCredentials can reload that same page with credentials.
     */
    private String lastUrl;
    private GoogleApiClient googleApiClient;
    /**
     * True means the field is treated as an email (country box hidden); false means a mobile
     * number. The watcher sets it on every edit and submitEmail branches on it.
     */
    private boolean isInvalidMobile;
    /**
     * Country name to dial code (for example "+12"), filled from the country-code asset; raw
     * HashMap typing means lookups return Object and are converted with toString.
     */
    private HashMap dialCodeByCountryName;
    /**
     * Country code from the asset (upper-case, as stored there) to country name; detectCountryCode
     * chains this map into dialCodeByCountryName.
     */
    private HashMap countryNameByCode;
    /**
     * Dial code digits without the plus sign, or "" when no country matched; it is prefixed to the
     * number in requestOtp and also decides the mobile_type extra.
     */
    private String countryCode;
    /**
     * Trimmed field text captured by submitEmail; the requestOtp callback reads it later to build
     * the OTP screen intent, so it must be set before requestOtp runs.
     */
    private String email;
    /**
     * Created only when the OTP path is taken; onPause unregisters it, but the reference is kept,
     * so a later pause hits the caught IllegalArgumentException.
     */
    private OtpReciever smsReceiver;
    private ImageView helpCenterView;
    /**
     * Request code given to requestPermissions and matched by the switch in
     * onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 100;
    private PermissionDialog permissionDialog;
    private SignInButton googleSignInButton;
    private IntentFilter smsReceivedFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
    /**
     * Fires on every change to the field, including the programmatic setText in onCreate, so the
     * input mode always follows the current text.
     */
    final TextWatcher mobileTextWatcher = new TextWatcher() {
        int length;
        String text;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Pre-set to email mode; onTextChanged recomputes the real value before
            // afterTextChanged reads it.
            isInvalidMobile = true;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            text = s.toString();
            length = text.length();
            // Input is treated as a mobile number only when it is up to 10 digits without a leading zero
            isInvalidMobile = text.isEmpty() || !text.matches("[1-9][0-9]*") || length > 10;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Applies the mode after each edit, for example "98765" shows the country box with a
            // 10-character limit, and typing "@" next fails the digit pattern and hides it again.
            updateInputMode(isInvalidMobile);
        }
    };
    private TextView freeTrialView;
    /**
     * Request code for the Google sign-in intent; onActivityResult only handles results carrying
     * this value.
     */
    private int googleSignInRequestCode = 1990;
    /**
     * Built from the verify-token reply and written by a background task, so it must hold the
     * final values before that task executes.
     */
    private UserProfileDetailsPojo userProfile;


    /**
     * Opens the help centre, but only after the field holds a valid email, which becomes the
     * anonymous identity attached to the support session.
     */
    public void startZenDesk(View view) {
        String email_et = emailEditText.getText().toString().trim();

        if (isValidEmail(email_et)) {
            final Identity identity = new AnonymousIdentity.Builder()
                    .withEmailIdentifier(email_et)
                    .build();


            // The support SDK may not be initialised yet; in that case the identity is skipped and
            // feedback still opens.
            if (ZendeskConfig.INSTANCE != null) {
                ZendeskConfig.INSTANCE.setIdentity(identity);
            }


            AppPreferences.showFeedback(this);
        } else {
            Toast.makeText(activity, this.getString(R.string.please_enter_email), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field so anonymous listeners and Retrofit callbacks can reach the activity
        // without qualified this.
        activity = this;
        setContentView(R.layout.email_enterscreen);
        // Pan mode keeps the focused field visible above the keyboard without resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        emailEditText = findViewById(R.id.email_et);
        sendEmailButton = findViewById(R.id.send_email);
        helpCenterView = findViewById(R.id.helpcenter);
        helpCenterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Any failure from the support SDK is only logged, so tapping help never closes
                // the screen.
                try {
                    startZenDesk(view);
                } catch (Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                }
            }
        });
        sendEmailButton.setBackgroundResource(R.drawable.customborder_rounded_focusable_button);
        countryCodeLayout = findViewById(R.id.countryCodeText);
        countryCodeEditText = findViewById(R.id.countryCode);

        freeTrialView = findViewById(R.id.free_trial);
        freeTrialView.setPaintFlags(freeTrialView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        application = (MlearningApplication)getApplication();
        // Must run before any sign-in tap, because the Google button's click handler reads
        // googleApiClient.
        buildGoogleApiClient();

        // Tapping the underlined free-trial text only reveals the Google sign-in button; the
        // button itself starts the flow.
        freeTrialView.setOnClickListener(showGoogleSignInListener);

        isInvalidMobile = false;
        // Registered before the stored email is restored, so restoring it immediately sets the
        // input mode for that text.
        emailEditText.addTextChangedListener(mobileTextWatcher);
        String email = AppPreferences.getUserEmailId(this);
        if (AppHelper.isValidString(email)) {
            emailEditText.setText(email);
        }
        // Linked maps keep the asset's order; the pair lets a two-letter code resolve to a dial
        // code in two lookups.
        dialCodeByCountryName = new LinkedHashMap<String, String>();
        countryNameByCode = new LinkedHashMap<String, String>();
        try {
            // Each asset element is expected to carry "name", "dial_code" and "code" keys; a
            // missing key throws JSONException.
            String jsonArray = AppHelper.readAssetFile(this, "countrycode.json");
            JSONArray jArray = new JSONArray(jsonArray);
            for (int i = 0; i < jArray.length(); i++) {

                JSONObject obj = jArray.getJSONObject(i);

                String countryName = obj.getString("name");
                String dialCode = obj.getString("dial_code");
                String code = obj.getString("code");

                dialCodeByCountryName.put(countryName, dialCode);
                countryNameByCode.put(code, countryName);
            }
        } catch (JSONException e) {
            // A parse error ends the loop, keeping the entries already read, so country detection
            // then works only for those countries.
            ThrowableExtension.printStackTrace(e);
        }


        googleSignInButton = findViewById(R.id.google_sign_in_button);
        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks connectivity first, because the Google chooser would otherwise start a
                // flow whose registration request cannot be sent.
                if (AppHelper.isNetworkAvailable(activity)) {
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                    startActivityForResult(signInIntent, googleSignInRequestCode);
                } else {
                    AppHelper.showErrorDialog(activity, getString(R.string.internet_connect_error));
                }

            }
        });

        // Runs after the maps are filled; called earlier, every lookup would miss and countryCode
        // would become "".
        detectCountryCode();
        // Asks for location permission once per creation, explaining it first through
        // PermissionDialog when anything is missing.
        checkPermissions();
        sendEmailButton.setOnClickListener(submitClickListener);

        emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action goes through the same submit listener as the button,
                // so both paths share validation.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.i("email_id_send", "--");
                    sendEmailButton.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Resolves a default dial code from the SIM's country, falling back to the system locale's
     * country when the SIM reports nothing.
     */
    private void detectCountryCode() {
        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        String iso = manager.getSimCountryIso();
        try {
            // Covers devices without a SIM or with an empty SIM country; any error while reading
            // the locale is logged and the SIM value is kept.
            if (null == iso || iso.equals("")) {
                iso = Resources.getSystem().getConfiguration().locale.getCountry();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // With no country at all, countryCode keeps its previous value; otherwise a miss in either
        // map yields "".
        if (null != iso) {
            Object countryName = countryNameByCode.get(iso.toUpperCase());
            Object dialCode = countryName == null ? null : dialCodeByCountryName.get(countryName);
            // Example: iso "xx" becomes "XX"; if the asset maps "XX" to a country whose dial code
            // is "+12", countryCode becomes "12".
            countryCode = dialCode == null ? "" : dialCode.toString().replace("+", "");
        }
    }


    /**
     * The parameter shadows the field, so inside the callback countryCode is the argument: "" for
     * email sign-in, the dial code for mobile sign-in.
     */
    private void requestOtp(final String countryCode) {
        if (AppHelper.isNetworkAvailable(activity)) {
            // Disabled to block repeat taps while the request is in flight; the callbacks, the
            // catch block and onResume enable it again.
            sendEmailButton.setEnabled(false);
            String urlValue = "";
            // When the server_options_enabled resource is false the fixed routing URL is used;
            // otherwise the URL saved under "send_email_key" is used.
            if (!MlearningApplication.getAppContext().getResources().getBoolean(R.bool.server_options_enabled)) {
                urlValue = ApiConstants.routingDeviceUrl;
            } else {
                String url = AppPreferences.getPref("send_email_key");
                urlValue = url;
            }
            String requestData = "";
            // The dial code is simply glued to the input, for example "12" + "5551234" sends
            // "125551234", while email sign-in sends the address unchanged.
            requestData = countryCode + email;
            try {
                AppPreferences.showProgressDialog(activity,"");
                // Retrofit needs a base URL, so the URL is split into parent path and file name,
                // and the file name is passed as the dynamic path.
                String parentUrl = MlearningUtils.getParentPath(urlValue);
                String fileName = MlearningUtils.getFileName(urlValue);
                // clone() enqueues a fresh copy of the call; the reply is handled on the main
                // thread, so views are touched directly.
                RetrofitFactory.createRetrofit(parentUrl).create(ApiInterface.class)
                        .getOtp(fileName, requestData, AppPreferences.getDefaultLanguage(activity)).clone().enqueue(new retrofit2.Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response != null && response.isSuccessful()) {
                            String verifyEmailResponse = StringUtils.trimmed(response.body().toString());
                            // Re-enabled as soon as any successful body arrives, before it is
                            // parsed, so a parse failure still leaves the button usable.
                            sendEmailButton.setEnabled(true);
                            if (AppHelper.isValidString(verifyEmailResponse)) {
                                try {
                                    Gson gson = new Gson();
                                    // Typed fields come from the Gson object, while server_url,
                                    // message and errorCode are read from the raw JSONObject.
                                    WSSendEmailVarify emailValidation = gson.fromJson(verifyEmailResponse, WSSendEmailVarify.class);
                                    JSONObject jsonObject = new JSONObject(verifyEmailResponse);
                                    // A reply without a boolean status is treated as malformed and
                                    // shows the generic error toast.
                                    if ((null != emailValidation) && (null != emailValidation.getStatus())) {
                                        if (emailValidation.getStatus()) {
                                            // The company server URL is the base for later calls
                                            // such as token verification; without it the user is
                                            // only asked to try again, and the flow continues.
                                            String serverUrl = jsonObject.optString("server_url", "");
                                            if ((serverUrl != null) && (!serverUrl.isEmpty())) {
                                                AppPreferences.setUserCompanyUrl(activity, serverUrl);
                                                AppPreferences.setIdentifier(activity, emailValidation.getIdentifier());
                                            } else {
                                                MlearningUtils.showToast(activity, getString(R.string.please_try_again));
                                            }
                                            // Kept in the field because the OTP intent and the
                                            // later SSO token flow both store or forward the logo
                                            // link.
                                            logoLink = emailValidation.getLogoLink();
                                            String maskCode = emailValidation.getMaskCode();
                                            if (maskCode != null) {
                                                AppPreferences.savePref("MASK_CODE", maskCode);
                                            }
                                            String themeColor = emailValidation.getThemeColor();
                                            if (themeColor != null) {
                                                AppPreferences.savePref("THEME_COLOR", themeColor);
                                            }
                                            AudioCall audioCall = emailValidation.getAudioCall();
                                            VideoCall videoCall = emailValidation.getVideoCall();
                                            // Each feature block stores a URL and an integer
                                            // status under a pair of preference keys, and only
                                            // when the reply includes that feature, so features
                                            // missing from the reply keep their previously saved
                                            // values.
                                            if (emailValidation.getDISCUSSIONFORUM() != null) {
                                                AppPreferences.savePref("DISCUSSIONFORUM_URL", emailValidation.getDISCUSSIONFORUM().getUrl());
                                                AppPreferences.setPrefInt("DISCUSSIONFORUM_STATUS", emailValidation.getDISCUSSIONFORUM().getStatus());
                                            }

                                            if (audioCall != null) {
                                                AppPreferences.savePref("AUDIO_CALL_URL", audioCall.getUrl());
                                                AppPreferences.setPrefInt("AUDIO_CALL_STATUS", audioCall.getStatus());
                                            }
                                            if (videoCall != null) {
                                                AppPreferences.savePref("VIDEO_CALL_URL", videoCall.getUrl());
                                                AppPreferences.setPrefInt("VIDEO_CALL_STATUS", videoCall.getStatus());

                                            }
                                            if (emailValidation.getTASK_MANAGER() != null) {
                                                AppPreferences.savePref("TASK_MANAGER_URL", emailValidation.getTASK_MANAGER().getUrl());
                                                AppPreferences.setPrefInt("TASK_MANAGER_STATUS", emailValidation.getTASK_MANAGER().getStatus());
                                            }
                                            if (emailValidation.getEVENT_MANAGER() != null) {
                                                AppPreferences.savePref("EVENT_MANAGER_URL", emailValidation.getEVENT_MANAGER().getUrl());
                                                AppPreferences.setPrefInt("EVENT_MANAGER_STATUS", emailValidation.getEVENT_MANAGER().getStatus());
                                            }
                                            if (emailValidation.getEXPLORE() != null) {
                                                AppPreferences.setPrefInt("EXPLORE_STATUS", emailValidation.getEXPLORE().getStatus());
                                                AppPreferences.savePref("EXPLORE_URL", emailValidation.getEXPLORE().getUrl());
                                            }
                                            if (emailValidation.getLEADERBOARD() != null) {
                                                AppPreferences.setPrefInt("LEADERBOARD_STATUS", emailValidation.getLEADERBOARD().getStatus());
                                                AppPreferences.savePref("LEADERBOARD_URL", emailValidation.getLEADERBOARD().getUrl());
                                            }
                                            if (emailValidation.getUSERPROFILE() != null) {
                                                AppPreferences.setPrefInt("USERPROFILE_STATUS", emailValidation.getUSERPROFILE().getStatus());
                                                AppPreferences.savePref("USERPROFILE_URL", emailValidation.getUSERPROFILE().getUrl());
                                            }
                                            if (emailValidation.getASSIGNANDONGOING() != null) {
                                                AppPreferences.setPrefInt("ASSIGN_AND_ONGOING_STATUS", emailValidation.getASSIGNANDONGOING().getStatus());
                                                AppPreferences.savePref("ASSIGN_AND_ONGOING_URL", emailValidation.getASSIGNANDONGOING().getUrl());
                                            }
                                            if (emailValidation.getTRENDING() != null) {
                                                AppPreferences.setPrefInt("TRENDING_STATUS", emailValidation.getTRENDING().getStatus());
                                                AppPreferences.savePref("TRENDING_URL", emailValidation.getTRENDING().getUrl());
                                            }
                                            if (emailValidation.getrECOMMENDED() != null) {
                                                AppPreferences.setPrefInt("RECOMMENDED_STATUS", emailValidation.getrECOMMENDED().getStatus());
                                                AppPreferences.savePref("RECOMMENDED_URL", emailValidation.getrECOMMENDED().getUrl());
                                            }
                                            if (emailValidation.getPEERUPDATES() != null) {
                                                AppPreferences.setPrefInt("PEER_UPDATES_STATUS", emailValidation.getPEERUPDATES().getStatus());
                                                AppPreferences.savePref("PEER_UPDATES_URL", emailValidation.getPEERUPDATES().getUrl());
                                            }
                                            if (emailValidation.getMYWORK() != null) {
                                                AppPreferences.setPrefInt("MYCONTRIBUTION_STATUS", emailValidation.getMYWORK().getStatus());
                                                AppPreferences.savePref("MYCONTRIBUTION_URL", emailValidation.getMYWORK().getUrl());
                                            }
                                            if (emailValidation.getBOT() != null) {
                                                AppPreferences.setPrefInt("BOT_STATUS", emailValidation.getBOT().getStatus());
                                                AppPreferences.savePref("BOT_URL", emailValidation.getBOT().getUrl());
                                            }
                                            if (emailValidation.getCHAT() != null) {
                                                AppPreferences.setPrefInt("CHAT_STATUS", emailValidation.getCHAT().getStatus());
                                                AppPreferences.savePref("CHAT_URL", emailValidation.getCHAT().getUrl());
                                            }

                                            if (emailValidation.getBULLETIN() != null) {
                                                AppPreferences.setPrefInt("BULLETIN_STATUS", emailValidation.getBULLETIN().getStatus());
                                                AppPreferences.savePref("BULLETIN_URL", emailValidation.getBULLETIN().getUrl());
                                            }
                                            if (emailValidation.getNOTIFICATION() != null) {
                                                AppPreferences.setPrefInt("NOTIFICATION_STATUS", emailValidation.getNOTIFICATION().getStatus());
                                                AppPreferences.savePref("NOTIFICATION_URL", emailValidation.getNOTIFICATION().getUrl());
                                            }
                                            if (emailValidation.getSURVEY() != null) {
                                                AppPreferences.setPrefInt("SURVEY_STATUS", emailValidation.getSURVEY().getStatus());
                                                AppPreferences.savePref("SURVEY_URL", emailValidation.getSURVEY().getUrl());
                                            }
                                            if (emailValidation.getPOLL() != null) {
                                                AppPreferences.setPrefInt("POLL_STATUS", emailValidation.getPOLL().getStatus());
                                                AppPreferences.savePref("POLL_URL", emailValidation.getPOLL().getUrl());
                                            }
                                            if (emailValidation.getVIDEOSTREAMING() != null) {
                                                AppPreferences.setPrefInt("VIDEOSTREAMING_STATUS", emailValidation.getVIDEOSTREAMING().getStatus());
                                                AppPreferences.savePref("VIDEOSTREAMING_URL", emailValidation.getVIDEOSTREAMING().getUrl());
                                            }
                                            if (emailValidation.getEXPLOREMETHODOLOGY() != null) {
                                                AppPreferences.setPrefInt("Explore_Method_Status", emailValidation.getEXPLOREMETHODOLOGY().getStatus());
                                                AppPreferences.savePref("Explore_Method_url", emailValidation.getEXPLOREMETHODOLOGY().getUrl());
                                            }
                                            if(emailValidation.getPalmleafDrive() != null){
                                                AppPreferences.setPrefInt("DRIVE_STATUS", emailValidation.getPalmleafDrive().getStatus());
                                                AppPreferences.savePref("DRIVE_URL", emailValidation.getPalmleafDrive().getUrl());
                                            }

                                            if(emailValidation.getLmsManager() != null){
                                                AppPreferences.setPrefInt("LMS_STATUS", emailValidation.getLmsManager().getStatus());
                                                AppPreferences.savePref("LMS_URL", emailValidation.getLmsManager().getUrl());
                                            }

                                            // A reply without a single-sign-on URL means OTP
                                            // sign-in; otherwise the SSO page is loaded and no OTP
                                            // screen opens.
                                            String singleSignOn = emailValidation.getSingleSignOn();
                                            if (singleSignOn == null) {
                                                // Passes the company server URL with a true flag to
                                                // ApiConstants before the OTP screen is opened.
                                                ApiConstants.sendEmailOtp(serverUrl, true);
                                                // Listens for the SMS retriever broadcast while this
                                                // screen is active; onPause unregisters it.
                                                smsReceiver = new OtpReciever();
                                                registerReceiver(smsReceiver, new IntentFilter(
                                                        "com.google.android.gms.auth.api.phone.SMS_RETRIEVED"));
                                                // Both timestamps are stored on AppHelper for the
                                                // OTP screen to read; a null emptyValue also
                                                // triggers the server message toast below.
                                                AppHelper.emptyValue = emailValidation.getsendTimestamp();
                                                AppHelper.blankValue = emailValidation.gettimeStampCode();

                                                Intent intent = new Intent(getApplicationContext(), EmailOTPActivity.class);
                                                intent.putExtra("LOGO_KEY", logoLink);
                                                intent.putExtra("email_details", email);
                                                intent.putExtra("country_code", countryCode);
                                                // An empty dial code means the identifier was an
                                                // email, so the OTP screen gets mobile_type false.
                                                if (countryCode.equals("")) {
                                                    intent.putExtra("mobile_type", false);
                                                } else {
                                                    intent.putExtra("mobile_type", true);
                                                }
                                                startActivity(intent);
                                                if (AppHelper.emptyValue == null) {
                                                    Toast.makeText(activity, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                                                }
                                                AppPreferences.hideProgressDialog(activity);

                                            } else {
                                                // The SSO header from the reply is sent as the
                                                // authorization header of the first page load; the
                                                // progress dialog stays up until that flow reports.
                                                loadSsoPage(singleSignOn, emailValidation.getSsoHeader());
                                            }
                                        } else {
                                            AppPreferences.hideProgressDialog(activity);
                                            // A missing errorCode yields "", parseInt throws, and
                                            // the outer catch hides the progress dialog without
                                            // showing a message.
                                            int errorCode = Integer.parseInt(jsonObject.optString("errorCode"));
                                            // Error code 102 gets an alert with a single OK
                                            // button; any other code gets the standard error
                                            // dialog, both using the server message when present.
                                            if (errorCode == 102) {
                                                AppHelper.createAlertDialog(activity, jsonObject.optString("message", getString(R.string.something_wrong_msg)), null, null, true, "OK", "");
                                            } else {
                                                AppHelper.showErrorDialog(activity, jsonObject.optString("message", getString(R.string.something_wrong_msg)));
                                            }
                                        }
                                    } else {
                                        AppPreferences.hideProgressDialog(activity);
                                        Toast.makeText(activity, getString(R.string.something_wrong_msg), Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception e) {
                                    // Any parse or preference error is logged and the spinner
                                    // removed; the button was already re-enabled above.
                                    ThrowableExtension.printStackTrace(e);
                                    AppPreferences.hideProgressDialog(activity);
                                }
                            } else {
                                AppPreferences.hideProgressDialog(activity);
                            }

                        } else {
                            // An unsuccessful HTTP status only removes the spinner; no message is
                            // shown.
                            AppPreferences.hideProgressDialog(activity);
                        }

                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        AppPreferences.hideProgressDialog(activity);
                        sendEmailButton.setEnabled(true);
                        // The throwable is classified into an error type and mapped to text; an
                        // empty text suppresses the dialog.
                        String errorMessage = ErrorMessages.getErrorMessage(ExceptionTypeResolver.classifyException(t, activity), application);
                        if (!"".equals(errorMessage)) {
                            AppHelper.showErrorDialog(activity, errorMessage);
                        }

                    }
                });
            } catch (Exception e) {
                // Covers failures while building the request, such as a malformed URL, and
                // surfaces the exception text as a toast.
                AppPreferences.hideProgressDialog(activity);
                sendEmailButton.setEnabled(true);
                ThrowableExtension.printStackTrace(e);
                Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Without a connection no request is built, so the button is enabled again at once.
            AppHelper.showErrorDialog(activity, activity.getString(R.string.internet_connect_error));
            sendEmailButton.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any spinner still attached to this activity so it does not outlive the window.
        AppPreferences.hideProgressDialog(activity);
        try {
            // Unregistering is wrapped because the receiver may not be registered, for example
            // when onResume never ran.
            if (finishReceiver != null) {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(finishReceiver);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the button that requestOtp disabled, for example after returning from the OTP
        // screen.
        sendEmailButton.setEnabled(true);
        // Lets later screens close this one with the AppHelper.finishEmailScreen local broadcast;
        // onDestroy removes the registration.
        LocalBroadcastManager.getInstance(activity).registerReceiver(finishReceiver, new IntentFilter(AppHelper.finishEmailScreen));
    }

    /**
     * finish() is the only action; errors are logged so a late broadcast cannot crash the app.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                finish();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    };

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submitEmail();

        }
    };

    public boolean isValidEmail(String email) {
        Pattern pattern = Pattern
                .compile("^[_'A-Za-z0-9-\\+]+(\\.[_'A-Za-z0-9-]+)*@"
                        + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        return pattern.matcher(email).matches();
    }

    /**
     * Email mode hides the country box and allows 50 characters; mobile mode shows it and caps the
     * field at 10 digits.
     */
    private void updateInputMode(boolean isInvalid) {
        InputFilter[] FilterArray;
        if (isInvalid) {
            countryCodeLayout.setVisibility(View.GONE);
            FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(50);
            emailEditText.setFilters(FilterArray);


        } else {
            // The box's current text replaces countryCode whenever the two differ, and the result
            // is then written back into the box.
            String updatedCode = countryCodeEditText.getText().toString();
            if (!countryCode.equalsIgnoreCase(updatedCode)) {
                countryCode = updatedCode;
            }
            countryCodeLayout.setVisibility(View.VISIBLE);
            countryCodeEditText.setText(countryCode);
            FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(10);
            emailEditText.setFilters(FilterArray);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Only set once the OTP path ran; unregistering a receiver that is not registered
            // throws IllegalArgumentException, which is caught here.
            if (smsReceiver != null) {
                unregisterReceiver(smsReceiver);
            }
        } catch (IllegalArgumentException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Validates the field according to the current mode and hands the identifier to requestOtp;
     * failures only show a toast.
     */
    private void submitEmail() {
        email = emailEditText.getText().toString().trim();
        String eventName = QgEventKeys.loginEvent;
        String[] keyValue = new String[1];
        keyValue[0] = QgEventKeys.userEmailId;
        String[] valuekeyValue = new String[1];
        valuekeyValue[0] = email;
        JSONObject dataJson = AppHelper.buildJson(keyValue, valuekeyValue);
        // The login event with the entered text is tracked on every tap, before validation and
        // even when the field is empty.
        EventTracker.getInstance(activity).trackEventWithParams(eventName, dataJson);
        if (AppHelper.isValidString(email)) {

            // Email mode: requestOtp gets an empty dial code only after the pattern check passes.
            if (isInvalidMobile) {
                if (isValidEmail(email)) {
                    requestOtp("");
                } else {
                    Toast.makeText(activity, getString(R.string.invalid_email_address), Toast.LENGTH_SHORT).show();
                }
            } else {
                // Mobile mode re-reads the country box, because the user may have edited the
                // detected code.
                String updatedCode = countryCodeEditText.getText().toString();
                if (!countryCode.equalsIgnoreCase(updatedCode)) {
                    countryCode = updatedCode;
                }
                if (isCountryCodePresent(updatedCode)) {
                    // Both a non-empty country box and a length of 3 to 10 digits are required
                    // before the request is sent.
                    if (isValidMobileLength(email)) {
                        requestOtp(countryCode);
                    } else {
                        Toast.makeText(activity, getString(R.string.invalid_mobile_number), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, getString(R.string.enter_country_code), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            sendEmailButton.setEnabled(true);
            String message = getResources().getString(R.string.please_enter_email);
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Only emptiness is checked; the box contents are not validated further.
     */
    private boolean isCountryCodePresent(String s) {
        return !s.equals("");
    }

    /**
     * Inclusive bounds: "123" passes, "12" fails, and the watcher's 10-digit limit matches the
     * upper bound.
     */
    private boolean isValidMobileLength(String mobile) {
        return mobile.length() >= 3 && mobile.length() <= 10;
    }

    /**
     * Below API 23 permissions are granted at install time, so only the dialog cleanup runs.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionRationnaleArr = new ArrayList<>();
            final List<String> permissionsToRequest = new ArrayList<>();
            String message = "";
            int[] imageArray = new int[2];
            // addMissingPermission returns false in every case, so the rationale entry is always
            // added and any missing permission is explained through PermissionDialog first.
            if (!addMissingPermission(permissionsToRequest, Manifest.permission.ACCESS_FINE_LOCATION)) {
                permissionRationnaleArr.add(getString(R.string.access_loc));
            }
            // Message and first image slot are set only when location is still missing; slot 1
            // stays 0.
            if (permissionsToRequest.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                message = getString(R.string.palmleaf_location_access);
                imageArray[0] = R.drawable.permission_location;
            }

            if (permissionsToRequest.size() > 0) {
                if (permissionRationnaleArr.size() > 0) {
                    // Continue closes the explanation and opens the system prompt with the
                    // collected permissions under permissionRequestCode.
                    View.OnClickListener onContinue = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            permissionDialog.dismiss();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), permissionRequestCode);
                            }
                        }
                    };
                    View.OnClickListener onNotNow = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            permissionDialog.dismiss();
                            dismissPermissionDialog();
                        }
                    };
                    // Shown only while the activity is not finishing, since showing a dialog on a
                    // finishing window can fail.
                    permissionDialog = new PermissionDialog(activity, message, imageArray, onContinue, onNotNow);
                    if (!activity.isFinishing()) {
                        permissionDialog.show();
                    }
                } else {
                    requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), permissionRequestCode);
                }
            } else {
                dismissPermissionDialog();
            }
        } else {
            dismissPermissionDialog();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode:
                // Both entries default to granted, so a permission missing from the result arrays
                // does not count as denied.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.RECEIVE_SMS, PackageManager.PERMISSION_GRANTED);

                // Results overwrite the defaults by index; the platform supplies equal-length
                // arrays.
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                if ((perms.get(Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED &&
                        perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    // Either outcome only closes the explanation dialog; sign-in continues whether
                    // or not location was granted.
                    dismissPermissionDialog();
                } else {
                    dismissPermissionDialog();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Safe to call when no dialog was created or it is already hidden; both cases are skipped.
     */
    private void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
    }

    /**
     * Appends the permission to the list when it is not granted on API 23 or later; the return
     * value is always false.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean addMissingPermission(List<String> permissionsList, final String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
            }
        }
        return false;
    }

    /**
     * Builds the SSO login URL, clears cookies, and watches navigation for a "js" callback URL
     * that carries the result as JSON.
     */
    private void loadSsoPage(String ssoUrlSource, String authorization) {
        authFailureCount = 0;
        // Appends device type and package name, assuming the source already has a query string,
        // for example "...?a=1" becomes "...?a=1&dt=ANDROID&pid=" followed by the package name.
        String ssoUrl = ssoUrlSource + "&dt=ANDROID" + "&pid=" + activity.getPackageName();
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        // Removing all cookies and then refusing new ones makes each SSO attempt start with no
        // saved login session.
        cookieManager.removeAllCookie();
        cookieManager.removeSessionCookie();
        cookieManager.setAcceptCookie(false);
        webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();
        // The SSO page needs JavaScript and may open windows; its final result arrives as a
        // navigation to a "js" URL.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        Map<String, String> headersMap = new HashMap<String, String>();
        // The header goes with this first load only; later navigations inside the page do not
        // carry it.
        headersMap.put("authorization", authorization);
        lastUrl = ssoUrl;
        webView.loadUrl(ssoUrl, headersMap);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Recorded before the check so an HTTP auth prompt on this page reloads the right
                // address.
                lastUrl = url;
                // The SSO page reports its result through a "js" prefixed URL carrying JSON
                if (url.startsWith("js")) {
                    // Drops the two-letter prefix and one more character, for example
                    // "js:{\"status\":true}" yields "{\"status\":true}".
                    String str = url.substring(3);
                    if (AppHelper.isValidString(str)) {
                        try {
                            JSONObject jsonObject = new JSONObject(str);
                            if (AppHelper.isValidString(jsonObject.toString())) {
                                boolean status = jsonObject.optBoolean("status", false);
                                String message = jsonObject.optString("message", getString(R.string.something_wrong_msg));

                                // A true status stores the session token as the device id and
                                // verifies it; false or missing shows the message, defaulting to
                                // the generic error.
                                if (status) {
                                    String sessionToken = jsonObject.optString("sessionToken");
                                    AppHelper.setDeviceId(activity, sessionToken);
                                    onSessionTokenReceived(sessionToken);
                                } else {
                                    showErrorAndReset(message);
                                }
                            }

                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            showErrorAndReset(getString(R.string.something_wrong_msg));
                        }
                    } else {
                        showErrorAndReset(getString(R.string.something_wrong_msg));
                    }
                    // Returning true stops the WebView from trying to load the callback URL
                    // itself.
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // Each challenge counts, including retries after wrong credentials, so the user
                // gets three attempts.
                authFailureCount++;
                if (authFailureCount <= 3) {
                    AppPreferences.hideProgressDialog(activity);
                    authDialog = new HttpAuthDialog(activity, host, realm, lastUrl);
                    authDialog.show();
                } else {
                    // After three prompts the WebView is discarded; a later onCredentials would
                    // then find webView null.
                    webView.destroy();
                    webView = null;
                }
            }
        });
    }

    /**
     * Reloads the failed page with the typed credentials placed in the URL's user-info part.
     */
    @Override
    public void onCredentials(final String host, final String realm, String userName, String password, String lastUrl) {
        AppPreferences.showProgressDialog(activity,"");
        // Reload the last URL with the credentials embedded as user info
        String authUserPass = userName + ":" + password + "@";
        String[] urlArray = lastUrl.split("https://");
        String baseDomain = "https://";
        String fullUrl = baseDomain + authUserPass + urlArray[1];
        webView.loadUrl(fullUrl);
    }

    /**
     * Clears the spinner and any open auth dialog before the error, so only the error dialog stays
     * on screen.
     */
    @SuppressWarnings("deprecation")
    private void showErrorAndReset(String message) {
        AppPreferences.hideProgressDialog(activity);
        if (authDialog != null && authDialog.isDialogShowing()) {
            authDialog.dismissDialog();
        }
        AppHelper.showErrorDialog(activity, message);
    }

    /**
     * Exchanges the SSO session token for the user profile at the company server URL saved by
     * requestOtp, then stores it and opens the success screen.
     */
    private void onSessionTokenReceived(final String sessionToken) {
        if (AppHelper.isNetworkAvailable(getApplicationContext())) {
            AppPreferences.showProgressDialog(activity,"");
            SharedPreferences sharedpreferences = activity.getSharedPreferences("MLearning", Context.MODE_PRIVATE);
            // The push registration id is read from the "MLearning" preferences; "" when none was
            // stored yet.
            String regId = sharedpreferences.getString("regId", "");
            String userCompanyUrl = AppPreferences.getUserCompanyUrl(activity);
            String verifyTokenUrl = userCompanyUrl + ApiConstants.verifyTokenUrl;
            // Sends app version, device info, platform, push id, package name, current time in
            // milliseconds and screen density with an X, for example density 2.0 becomes "2.0X".
            RetrofitClient.createRetrofit()
                    .create(com.telvero.ml.rest.ApiInterface.class)
                    .calVerifyToken(verifyTokenUrl, AppHelper.getAppVersion(activity), DeviceInfo.getDeviceLocationInfo(activity), "Android", regId, activity.getPackageName(),"" + System.currentTimeMillis(),
                            String.valueOf(activity.getResources().getDisplayMetrics().density) + "X").clone().enqueue(new retrofit2.Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    AppPreferences.hideProgressDialog(activity);
                    // The last feedback date is recorded on every reply, successful or not.
                    AppHelper.saveLastFeedbackDate(activity);
                    try {
                        if (response == null || !response.isSuccessful()) {
                            AppHelper.showErrorDialog(activity, getString(R.string.something_wrong_msg));
                        } else {
                            String jsonToken = StringUtils.trimmed(response.body().toString());
                            if (AppHelper.isValidString(jsonToken)) {
                                JSONObject jsonObj = new JSONObject(jsonToken);
                                // A new profile object is filled step by step, then saved off the
                                // main thread once authentication succeeds.
                                userProfile = new UserProfileDetailsPojo();
                                String firstName = jsonObj.optString("FirstName");
                                userProfile.setFirstname(firstName);
                                String lastName = jsonObj.optString("LastName");
                                userProfile.setLastname(lastName);
                                String isManager = jsonObj.optString("isManager");
                                userProfile.setIs_manager(isManager);
                                // Only the exact string "1", ignoring case, marks the user as a
                                // manager; anything else, including absence, clears the flag.
                                if (isManager.equalsIgnoreCase("1")) {
                                    AppPreferences.setUserManager(activity, true);
                                } else {
                                    AppPreferences.setUserManager(activity, false);
                                }
                                final String userId = jsonObj.optString("user_id");
                                userProfile.setUserid(userId);

                                final String emailId = jsonObj.optString("email_id");
                                userProfile.setEmail(emailId);

                                // The user id is stored both as the main user id and under
                                // "USER_ID_ENGAGEMENT" before authentication is checked.
                                AppPreferences.setUserId(activity, userId);
                                AppPreferences.savePref("USER_ID_ENGAGEMENT", userId);

                                AppHelper.setFeedbackRequired(getApplicationContext(), jsonObj.optBoolean("isFeedbackRequired"));
                                AppHelper.noOp(userId, emailId, firstName, lastName, jsonObj.optString("Designation"),
                                        jsonObj.optString("Department"), activity);
                                // Without an Authentication_status object the reply may instead
                                // carry a "Response" text, which is toasted.
                                if (jsonObj.has("Authentication_status")) {
                                    JSONObject authObj = jsonObj.getJSONObject("Authentication_status");
                                    if (authObj.has("status")) {
                                        String status = authObj.getString("status");
                                        // Only "Success" in any case continues sign-in; any other
                                        // status text is toasted and the user stays on this
                                        // screen.
                                        if (AppHelper.isValidString(status) && status.equalsIgnoreCase("Success")) {
                                            final String phone = jsonObj.optString("phone");
                                            userProfile.setPhone(phone);
                                            final String pictureUri = jsonObj.optString("image_url");
                                            userProfile.setPicture_uri(pictureUri);
                                            // Saving the profile runs on a background thread; the
                                            // stored preferences below are written on the main
                                            // thread independently.
                                            new AsyncTask<Void, Void, Void>() {
                                                @Override
                                                protected Void doInBackground(Void... voids) {
                                                    AppHelper.saveUserProfile(activity, userProfile);
                                                    return null;
                                                }
                                            }.execute();
                                            AppPreferences.setUserEmailId(activity, emailId);
                                            AppPreferences.setUserEmail(activity, emailId);
                                            AppPreferences.setMobileNo(EmailSendActivity.this.activity, phone);
                                            AppPreferences.setFirstName(activity, firstName);
                                            AppPreferences.setLastName(activity, lastName);
                                            AppHelper.clearDeviceRegistration(activity);
                                            // Flash card settings replace earlier ones in the
                                            // session database and are mirrored into the package
                                            // preferences.
                                            if (jsonObj.has("flash_card_settings")) {
                                                JSONObject flashCardObj = jsonObj.getJSONObject("flash_card_settings");
                                                if (flashCardObj != null) {
                                                    String exclusionStartHours = null;
                                                    String exclusionEndHours = null;
                                                    String snoozeTime = null;
                                                    if (flashCardObj.has("exclusion_start_hours")) {
                                                        exclusionStartHours = flashCardObj.getString("exclusion_start_hours");
                                                    }
                                                    if (flashCardObj.has("exclusion_end_hours")) {
                                                        exclusionEndHours = flashCardObj.getString("exclusion_end_hours");
                                                    }
                                                    if (flashCardObj.has("snooze_time")) {
                                                        snoozeTime = flashCardObj.getString("snooze_time");
                                                    }
                                                    CourseDatabase.setCurrentDate(new Date());
                                                    int snzTmeValue = 0;
                                                    // The snooze time defaults to 0 when absent; a
                                                    // non-numeric value throws and the outer catch ends
                                                    // the flow without navigating.
                                                    if (AppHelper.isValidString(snoozeTime)) {
                                                        snzTmeValue = Integer.parseInt(snoozeTime);
                                                    }
                                                    // The session database is opened for this block and
                                                    // always closed in finally, even when an insert
                                                    // fails.
                                                    try {
                                                        application.getSessionManager().open();
                                                        ArrayList<FlashCardTrackingPojo> flashCardTrackingData = new ArrayList<>();
                                                        flashCardTrackingData = application.getSessionManager().getFlashCardTrackingList();
                                                        // Existing tracking rows are cleared before the
                                                        // single settings row is inserted; with none, the
                                                        // row is inserted directly.
                                                        if (flashCardTrackingData != null && flashCardTrackingData.size() > 0) {
                                                            application.getSessionManager().clearFlashCardTracking();
                                                            application.getSessionManager().insertFlashCardSettings(0,
                                                                    exclusionStartHours,
                                                                    exclusionEndHours, snzTmeValue, "", "");
                                                        } else {
                                                            application.getSessionManager().insertFlashCardSettings(0,
                                                                    exclusionStartHours,
                                                                    exclusionEndHours, snzTmeValue, "", "");
                                                        }

                                                        final SharedPreferences.Editor edtr = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit();
                                                        edtr.putInt("snooze_flash", snzTmeValue);
                                                        edtr.putString("start_flash", exclusionStartHours);
                                                        edtr.putString("end_flash", exclusionEndHours);
                                                        // commit writes synchronously, so these values are
                                                        // on disk before the success screen starts.
                                                        edtr.commit();

                                                    } catch (Exception e) {
                                                        ThrowableExtension.printStackTrace(e);
                                                    } finally {
                                                        application.getSessionManager().close();
                                                    }
                                                }
                                            }
                                            // Missing snippet fields are passed as null to
                                            // saveSnoozeSettings.
                                            if (jsonObj.has("snippet_settings")) {
                                                final JSONObject snippetSettingsObj = jsonObj.getJSONObject("snippet_settings");
                                                String startTime = null;
                                                String endTime = null;
                                                String snoozeTime = null;
                                                String deactivate = null;
                                                if (snippetSettingsObj.has("start_time")) {
                                                    startTime = snippetSettingsObj.getString("start_time");
                                                }
                                                if (snippetSettingsObj.has("end_time")) {
                                                    endTime = snippetSettingsObj.getString("end_time");
                                                }
                                                if (snippetSettingsObj.has("snooze_time")) {
                                                    snoozeTime = snippetSettingsObj.getString("snooze_time");
                                                }
                                                if (snippetSettingsObj.has("deactivate")) {
                                                    deactivate = snippetSettingsObj.getString("deactivate");
                                                }
                                                AppHelper.saveSnoozeSettings(activity, startTime, endTime, snoozeTime, deactivate);
                                            }
                                            if (jsonObj.has("engagement_info_days")) {
                                                String engagementInfoDays = jsonObj.getString("engagement_info_days");
                                                SharedPreferences.Editor edtr = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit();
                                                edtr.putString("engagement_info_days", engagementInfoDays);
                                                edtr.apply();
                                            }
                                            // A Device_id in the reply replaces the session token
                                            // stored as the device id by the SSO callback.
                                            if (jsonObj.has("Device_id")) {
                                                String deviceId = jsonObj.getString("Device_id");
                                                AppHelper.setDeviceId(activity, deviceId);
                                            }
                                            // Stores the logo link that requestOtp kept from the
                                            // routing reply.
                                            AppPreferences.setUserCompanyLogo(activity, logoLink);
                                            String deviceMessage = jsonObj.optString("device_message");
                                            Intent intent = new Intent(getApplicationContext(),
                                                    SMSSuccessActivity.class);
                                            // CLEAR_TOP together with finish() below leaves the
                                            // success screen without this one behind it.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.putExtra("device_message_key", deviceMessage);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            Toast.makeText(activity, status, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else if (jsonObj.has("Response")) {
                                    String response1 = jsonObj.getString("Response");
                                    if (AppHelper.isValidString(response1)) {
                                        Toast.makeText(activity, response1, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                AppHelper.showErrorDialog(activity, getString(R.string.something_wrong_msg));
                            }
                        }
                    } catch (Exception ex) {
                        ThrowableExtension.printStackTrace(ex);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    AppPreferences.hideProgressDialog(activity);
                    // Same error mapping as the OTP request; an empty text shows no dialog.
                    String errorMessage = ErrorMessages.getErrorMessage(ExceptionTypeResolver.classifyException(t, activity), application);
                    if (!"".equals(errorMessage)) {
                        AppHelper.showErrorDialog(activity, errorMessage);
                    }
                }
            });
        } else {
            AppHelper.showErrorDialog(activity, activity.getString(R.string.internet_connect_error));
        }
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Raised by the auto-managed Google client when it cannot connect; only a generic toast is
        // shown.
        Toast.makeText(activity, getString(R.string.something_wrong_msg), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Google sign-in result is handled here; other request codes just reach the
        // superclass.
        if (requestCode == googleSignInRequestCode) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    /**
     * A failed Google result is only logged; a successful one with an email is registered on the
     * server, which returns the company setup.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d("handleSignInResult", "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            String email = acct.getEmail();
            if (AppHelper.isValidString(email)) {
                SharedPreferences preferences = activity.getSharedPreferences("MLearning", Context.MODE_PRIVATE);
                String firstName = acct.getGivenName();
                String lastName = acct.getFamilyName();
                Uri profileImg = acct.getPhotoUrl();
                // The registration body combines Google profile fields, device and app details,
                // the push id and the Google id token.
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("firstname", firstName);
                jsonObject.addProperty("lastname", lastName);
                jsonObject.addProperty("email", email);
                jsonObject.addProperty("profile_img", profileImg != null ? profileImg.toString() : null);
                jsonObject.addProperty("source", "GOOGLE");
                jsonObject.addProperty(AppHelper.versionKey, AppHelper.getAppVersion(activity));
                jsonObject.addProperty("packageId", getApplicationContext().getPackageName());
                jsonObject.addProperty("deviceName", DeviceInfo.getDeviceLocationInfo(activity));
                jsonObject.addProperty("deviceType", "Android");
                jsonObject.addProperty("deviceToken", preferences.getString("regId", ""));
                // The id token is present because buildGoogleApiClient requests one with the web
                // client id.
                jsonObject.addProperty("source_token", acct.getIdToken());
                // The URL is split like the OTP request because Retrofit needs a base URL plus a
                // path.
                String url = AppPreferences.getMainUrl() + ApiConstants.d2cRegisterUrl;
                AppPreferences.showProgressDialog(activity,"");
                String parentUrl = MlearningUtils.getParentPath(url);
                String fileName = MlearningUtils.getFileName(url);
                RetrofitFactory.createRetrofit(parentUrl).create(ApiInterface.class)
                        .postGoogleSignINData(fileName, jsonObject).clone().enqueue(new retrofit2.Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        AppPreferences.hideProgressDialog(activity);
                        // Only 200 and 201 are processed; any other status, or a null response,
                        // only removes the spinner.
                        if (response != null && (response.code() == 200 || response.code() == 201)) {
                            if (!response.body().toString().isEmpty()) {
                                try {
                                    JSONObject jsonObj = new JSONObject(response.body().toString());
                                    // Registration success is signalled by errorCode 201 inside
                                    // the body; optInt gives 0 when the key is absent, which
                                    // counts as failure.
                                    int errorCode = jsonObj.optInt("errorCode");
                                    String errorMessage = jsonObj.optString("message");
                                    if (errorCode == 201) {
                                        String serverUrl = jsonObj.optString("server_url", "");
                                        if ((serverUrl != null) && (!serverUrl.isEmpty())) {
                                            AppPreferences.setUserCompanyUrl(activity, serverUrl);
                                            AppPreferences.setIdentifier(activity, jsonObj.optString("identifier"));
                                        } else {
                                            MlearningUtils.showToast(activity, getString(R.string.something_wrong_msg));
                                        }
                                        // Called with the server URL even when it is empty, after
                                        // the empty case has only shown a toast.
                                        ApiConstants.sendEmailOtp(serverUrl, true);
                                        AppPreferences.setUserCompanyLogo(activity, jsonObj.optString("logo_link"));
                                        String deviceId;
                                        Intent intent;

                                        // Each settings block is optional and is saved through
                                        // MlearningUtils only when present as an object.
                                        JSONObject compConfig = jsonObj.optJSONObject("company_config");
                                        if (compConfig != null) {
                                            CompanyConfig mCompanyConfig = new Gson().fromJson(String.valueOf(compConfig), CompanyConfig.class);
                                            MlearningUtils.saveCompanyConfig(mCompanyConfig);
                                        }

                                        JSONObject profileData = jsonObj.optJSONObject("profile_data");
                                        if (profileData != null) {
                                            ProfileData mProfileData = new Gson().fromJson(String.valueOf(profileData), ProfileData.class);
                                            MlearningUtils.saveProfile(mProfileData, activity);
                                            // The stored email comes from the server's profile
                                            // data, not from the Google account.
                                            AppPreferences.setUserEmailId(activity, mProfileData.getEmailId());
                                        }

                                        JSONObject flashCardSettings = jsonObj.optJSONObject("flash_card_settings");
                                        if (flashCardSettings != null) {
                                            FlashCardSettings mFlashCardSettings = new Gson().fromJson(String.valueOf(flashCardSettings), FlashCardSettings.class);
                                            MlearningUtils.saveFlashCardSettings(mFlashCardSettings, activity);
                                        }
                                        JSONObject snippetSettings = jsonObj.optJSONObject("snippet_settings");
                                        if (snippetSettings != null) {
                                            SnippetSettings mSnippetSettings = new Gson().fromJson(String.valueOf(snippetSettings), SnippetSettings.class);
                                            MlearningUtils.saveSnippetSettings(mSnippetSettings, activity);
                                        }
                                        // optString gives "" when absent, so a reply without this
                                        // key overwrites the stored value with "".
                                        String engagementInfoDays = jsonObj.optString("engagement_info_days");
                                        SharedPreferences.Editor preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit();
                                        preferences.putString("engagement_info_days", engagementInfoDays);
                                        // Records that the session came from Google sign-in, next
                                        // to the engagement days in the package preferences.
                                        preferences.putBoolean("GOOGLE_SIGN_IN", true);
                                        preferences.apply();
                                        deviceId = jsonObj.optString("Device_id");
                                        AppHelper.setDeviceId(activity, deviceId);
                                        String deviceMessage = jsonObj.optString("device_message");
                                        intent = new Intent(activity, SMSSuccessActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("device_message_key", deviceMessage);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        // Any other error code signs out of Google so the next
                                        // attempt can pick an account again, then shows the server
                                        // message.
                                        signOutGoogle();
                                        Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception ex) {
                                    // Parse failures also sign out and show the exception message
                                    // as a toast.
                                    signOutGoogle();
                                    Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                signOutGoogle();
                                // Reached with an empty body on 200 or 201; a 401 code is routed
                                // to the user status dialog, anything else to the error-body
                                // message.
                                if (response.code() == 401) {
                                    AppHelper.showUserStatusDialog(activity, "deleted");
                                } else {
                                    AppHelper.showResponseMessage(response.errorBody(), activity);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        AppPreferences.hideProgressDialog(activity);
                        // Network failure signs out of Google and shows the generic error.
                        signOutGoogle();
                        Toast.makeText(activity, R.string.something_wrong_msg, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                // A Google account without an email cannot be registered, so only a toast is
                // shown.
                Toast.makeText(activity, R.string.invalid, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Requests email and an id token for the web client id; without the id token the registration
     * body would carry no source_token.
     */
    private void buildGoogleApiClient() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // Auto-manage ties connect and disconnect to this activity's lifecycle and sends
        // connection failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(activity)
                .enableAutoManage((FragmentActivity) activity, (GoogleApiClient.OnConnectionFailedListener) activity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

    }
    private void signOutGoogle() {
        // Clears the Google account after a failed registration; the callback receives the status
        // but takes no action.
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {
                // The result is not used
            }
        });
    }


    /**
     * Bound to the free-trial text in onCreate; it only makes the sign-in button visible.
     */
    View.OnClickListener showGoogleSignInListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            googleSignInButton.setVisibility(View.VISIBLE);

        }
    };

}
