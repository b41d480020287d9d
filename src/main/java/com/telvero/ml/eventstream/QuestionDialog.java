/*
 * Lets a viewer type a name and a question during a stream and posts the question to the server
 * for that stream. onCreate builds the layout and prefills the name from preferences. The submit
 * button validates both fields and, when they pass, starts an asynchronous call that shows
 * progress on the host activity and reports the outcome there as a toast or a dialog.
 */
package com.telvero.ml.eventstream;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.dbpojo.auth.AuthResponse;
import com.telvero.ml.dbpojo.auth.AuthStatus;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuestionDialog extends Dialog {

    private String tag = this.getClass().getSimpleName();

    /**
     * The stream screen this dialog belongs to, used for system services, strings and stored
     * names. It is set to null once Back is pressed.
     */
    private StreamUsingSurfaceViewActivity activity = null;

    private EditText nameField = null;
    private EditText questionField = null;
    private Button submitButton = null;
    private View formView = null;
    private View anchorView = null;
    private String defaultName = null;
    private String streamId;

    /**
     * Body of the most recent successful reply, kept for the callback's checks.
     */
    private AuthResponse response;
    /**
     * Activity that hosts the progress indicator, the toasts and the error dialogs for the
     * request.
     */
    private Activity  hostActivity;

    public QuestionDialog(@NonNull StreamUsingSurfaceViewActivity context, View anchorView, String streamId, Activity hostActivity) {
        super(context);
        activity = context;
        this.anchorView = anchorView;
        this.hostActivity = hostActivity;
        this.streamId = streamId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView adds content, or Android
        // throws, so this order matters.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_question);
        nameField = (EditText) findViewById(R.id.name);

        // The joined name always holds at least the space, so the field is always prefilled. If
        // both parts are empty it shows one space, which submitQuestion then rejects.
        defaultName = AppPreferences.getFirstName(activity) + " " + AppPreferences.getLastName(activity);
        if (!("").equals(defaultName)) {
            nameField.setText(defaultName);
            nameField.setSelection(nameField.getText().length());
        }
        questionField = (EditText) findViewById(R.id.question);
        submitButton = (Button) findViewById(R.id.submit_question);
        formView = findViewById(R.id.scroll_question_form);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitQuestion();
            }
        });
    }


    /**
     * Hides the keyboard, clears old errors and checks the name before the question, so only one
     * error shows at a time. With both fields blank, only the name field is flagged.
     */
    private void submitQuestion() {

        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(formView.getWindowToken(), 0);
        } catch (Exception e) {
            Log.d(tag,"" + e);
        }

        // Reset errors.
        nameField.setError(null);
        questionField.setError(null);
        // Store values at the time of the submit attempt.
        String name = nameField.getText().toString();
        String question = questionField.getText().toString();
        boolean cancel = false;
        View focusView = null;
        // Check for a valid Name.
        if (TextUtils.isEmpty(name) || name.trim().equals("")) {
            nameField.setError(activity.getString(R.string.error_field_required));
            focusView = nameField;
            cancel = true;
        } else if (!TextUtils.isEmpty(question) && !question.trim().equals("") ) {
            // Both fields are filled in.
        } else {
            questionField.setError(activity.getString(R.string.error_field_required));
            focusView = questionField;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't submit and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Send the question to the server.
            sendQuestion(question);
        }

    }


    /**
     * Only streamId and the question go to the server; the name field is validated but not sent.
     * Both callbacks hide the progress indicator shown here before doing anything else.
     */
    private void sendQuestion(final String question) {
        AppPreferences.showProgressDialog(hostActivity,"");
        String url = ApiConstants.saveStreamingQuestionsUrl;
        ApiInterface apiService = RetrofitClient.createRetrofit().create(ApiInterface.class);
        Call<AuthResponse> call = apiService.getStreamQN(url,streamId,question);
        // Enqueuing a clone runs a fresh copy of the call asynchronously. Retrofit on Android
        // delivers both callbacks on the main thread, so they may touch views.
        call.clone().enqueue(new Callback<AuthResponse>() {
            @Override
            public void onResponse(Call<AuthResponse> call, Response<AuthResponse> responseObj) {
                AppPreferences.hideProgressDialog(hostActivity);
                // A reply that is not HTTP 2xx only hides the progress indicator; nothing else is
                // shown.
                if(responseObj != null && responseObj.isSuccessful()) {
                    response = responseObj.body();
                    if (response != null) {

                        // With the status "Success" the message is always toasted, but the dialog
                        // closes only when getSuccess() is true, so a rejected question keeps the
                        // form open for another try.
                        if (response.getAuthenticationStatus() != null && "Success".equalsIgnoreCase(response.getAuthenticationStatus().getStatus())) {
                            if (response.getSuccess()) {
                                dismiss();
                            }
                            Toast.makeText(hostActivity, response.getMessage(), Toast.LENGTH_SHORT).show();

                        } else {

                            // Any other status goes to the app's user-status dialog. The
                            // not-submitted toast appears here only if that step throws.
                            try {
                                AuthStatus authStatus = response.getAuthenticationStatus();
                                if (authStatus != null) {
                                    String status = authStatus.getStatus();
                                    if (status != null) {
                                        AppHelper.showUserStatusDialog(hostActivity,status);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showNotSubmitted();

                            }
                        }

                    } else {
                        showNotSubmitted();
                    }
                }
            }

            @Override
            public void onFailure(Call<AuthResponse> call, Throwable throwable) {
                AppPreferences.hideProgressDialog(hostActivity);
                // The throwable is classified into an error key and then mapped to text. An empty
                // text falls back to the generic something-wrong message.
                String error = ExceptionTypeResolver.classifyException(throwable,hostActivity);
                String errorMessage = ErrorMessages.getErrorMessage(error, MlearningApplication.getInstance());
                if (!("").equals(errorMessage)) {
                    if (errorMessage.equalsIgnoreCase("sockettimeout") || errorMessage.equalsIgnoreCase("connecttimeout")) {
                        AppHelper.showErrorDialog((Context) hostActivity,errorMessage);
                    } else {
                        AppHelper.showErrorDialog((Context) hostActivity, errorMessage);
                    }
                } else {
                    AppHelper.showErrorDialog((Context) hostActivity, hostActivity.getString(R.string.something_wrong_msg));
                }
            }

        });


    }



    @Override
    public void dismiss() {
        super.dismiss();
        Log.d(tag, "dismiss is called");
    }

    @Override
    public void onBackPressed() {
        // Back closes the dialog and then clears activity, which both onCreate and submitQuestion
        // read.
        dismiss();
        resetParameters();
    }

    private void resetParameters() {
        Log.d(tag, "resetAllParameters");
        activity = null;
    }

    private void showNotSubmitted() {
        Toast.makeText(hostActivity, R.string.qn_not_submitted, Toast.LENGTH_SHORT).show();
    }

}
