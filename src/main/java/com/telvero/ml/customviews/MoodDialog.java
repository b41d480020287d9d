/*
 * Shows a grid of moods and posts the chosen one to the user-mood endpoint. onCreate sets a
 * transparent, untitled window, binds the grid to a MoodAdapter that receives this dialog, and
 * opens the application's session manager. submitMood records today's date in preferences before
 * any network work. When the network is available it posts the mood code and a formatted
 * timestamp. It always dismisses the dialog, so a pick closes it even offline, and only failures
 * are shown to the user, through an error dialog.
 */
package com.telvero.ml.customviews;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonObject;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.view.MCButtonNormal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MoodDialog extends Dialog {

    private Activity activity;
    private MlearningApplication application;
    private GridView moodGrid;
    private MoodAdapter moodAdapter;
    MCButtonNormal continueButton;
    MoodListener moodListener;
    private String userId;
    public MoodDialog(Activity activity) {
        super(activity);
        this.activity = activity;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mood_action_layout);
        // Clears the window background so only the layout's own drawing shows.
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        bindViews();
        application = (MlearningApplication) activity.getApplication();
        // Opened each time the dialog is created, and this dialog does not close it.
        application.getSessionManager().open();
        userId=AppPreferences.getFirstName(activity);

    }

    private void bindViews() {
        continueButton = (MCButtonNormal) findViewById(R.id.continue_button);
        moodGrid = (GridView) findViewById(R.id.gridView);
        // The adapter receives this dialog, which lets it call submitMood with the index the user
        // picks.
        moodAdapter = new MoodAdapter(this);
        moodGrid.setAdapter(moodAdapter);

        TextView skip = (TextView) findViewById(R.id.noShareView);

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping goes through the same path with index 5, which is sent to the server as
                // mood type 6.
                submitMood(5);

            }
        });
    }

    public void setMoodListener(MoodListener moodListener) {
        this.moodListener = moodListener;
    }

    public interface MoodListener {
    }

    /**
     * Package-private so the adapter in this package can call it with a zero-based index.
     */
    void submitMood(int selectedMood){
        //Get current date in dd/MM/yyyy format
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String moodDate = sdfDate.format(new Date());
        // Saved before the network check, so the date is stored even when nothing is sent, for
        // example when offline.
        AppPreferences.setMoodPopupDate(activity,moodDate);

        if (AppHelper.isNetworkAvailable(activity)){
            try {
                ApiInterface apiInterface = RetrofitClient.createRetrofit().create(ApiInterface.class);
                String url = ApiConstants.userMoodUrl;
                JsonObject jsonObject = new JsonObject();
                // Converts the zero-based index to the server's one-based code: index 0 sends 1
                // and index 5 sends 6.
                jsonObject.addProperty("moodtype", selectedMood+1);
                jsonObject.addProperty("mood_datetime", AppHelper.formatDate(new Date(), activity));
                Call<JsonObject> call = apiInterface.submitDataToServer(url, jsonObject );

                call.clone().enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        String errorMsg = ExceptionTypeResolver.classifyException(t, activity);

                        String AppMessage = ErrorMessages.getErrorMessage(errorMsg, MlearningApplication.getInstance());
                        // An empty message means no user-facing text maps to the error, so no
                        // dialog is shown.
                        if(!"".equals(AppMessage)) {
                            AppHelper.showErrorDialog(activity, AppMessage);
                        }
                    }
                });
            }catch (Exception e){
                ThrowableExtension.printStackTrace(e);
            }
        }
        // Runs on every path, including offline and after a failure to build the request. The
        // request itself finishes after the dialog has closed.
        dismiss();
    }

}
