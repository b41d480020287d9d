/*
 * Shows the last step of a travel request: a summary list from SummaryAdapter, a terms checkbox,
 * and Back and Next buttons. Next checks, in order, that the activity reports the form complete,
 * that the checkbox is ticked and that the activity's isFormSaved flag is set, and only then
 * submits. When the activity reports the form incomplete, a dialog opens the preferences screen
 * instead. submitRequest sends the body with PUT in update mode or POST otherwise, shows a
 * progress dialog until the call returns, and finishes the activity on a 200 or 201 reply.
 */
package com.telvero.ml.travelbot.summary;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonObject;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.retrofit.ApiInterface;
import com.telvero.ml.retrofit.RetrofitFactory;
import com.telvero.ml.travelbot.TravelRequestActivity;
import com.telvero.ml.travelbot.preferences.TravelPreferencesActivity;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SummaryFragment extends Fragment {

    private SummaryAdapter adapter;
    /**
     * Shared with SummaryAdapter, which reads travelRequest from it. initViews and every click
     * handler dereference it, so newInstance or onAttach must set it before the view is created.
     */
    public TravelRequestActivity activity;
    private RecyclerView recyclerView;
    private Button nextButton;
    private Button backButton;
    private LinearLayout tncLayout;
    private CheckBox tncCheckBox;
    private TextView termsText;

    /**
     * The activity is held in a plain field, not in the fragment arguments. It is set when the
     * fragment is built through this factory, and again from onAttach when the fragment is
     * recreated through the no-argument constructor.
     */
    public static SummaryFragment newInstance(TravelRequestActivity activity) {
        SummaryFragment fragment = new SummaryFragment();
        fragment.activity = activity;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.travel_summary_fragment, null);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Does nothing until initViews has created the adapter, so a call before the view exists has
     * no effect.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a TravelRequestActivity host replaces the field; any other context leaves the value
        // from newInstance in place.
        if (context instanceof TravelRequestActivity) {
            activity = (TravelRequestActivity) context;
        }
    }

    private void initViews(View view) {

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        tncLayout = (LinearLayout) view.findViewById(R.id.tncLayout);
        tncCheckBox = (CheckBox) view.findViewById(R.id.tncCheckBox);
        termsText = (TextView) view.findViewById(R.id.termsOfAgreement);
        // The text ends in " T&C.", so the span range length - 5 to length - 1 covers the space
        // and "T&C" and leaves the final period plain. Changing the sentence's ending shifts what
        // gets styled.
        SpannableString ss = new SpannableString("I confirm that I have discussed with my manager/Pin owner for this travel. T&C.");
        ss.setSpan(new StyleSpan(Typeface.BOLD), ss.length() - 5, ss.length() - 1, 0);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darkish_purple)), ss.length() - 5, ss.length() - 1, 0);
        termsText.setText(ss);
        LinearLayoutManager llm = new LinearLayoutManager(activity.getApplicationContext());
        recyclerView.setLayoutManager(llm);
        adapter = new SummaryAdapter(SummaryFragment.this);
        recyclerView.setAdapter(adapter);

        nextButton = (Button) view.findViewById(R.id.nextBtn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order, so an incomplete form shows the preferences dialog
                // even when the terms box is unticked. The isFormSaved message appears only once
                // both earlier checks pass.
                if (activity.isFormComplete()) {
                    if (tncCheckBox.isChecked()) {
                        if (activity.isFormSaved) {
                            submitRequest();
                        } else {
                            MlearningUtils.showToast(activity, "Please change some content to modify this request.");

                        }
                    } else {
                        MlearningUtils.showToast(activity, "Please accept Terms and Conditions.");
                    }
                } else {
                    showPreferencesDialog();
                }
            }
        });
        backButton = (Button) view.findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.removeHostFragment();
            }
        });

        // Tapping the terms row only shows an information dialog with a single Ok button that
        // dismisses it.
        tncLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        activity, R.style.AlertDialogTheme);
                alertDialogBuilder
                        .setMessage("Ticket Booking Process Update - Tickets rates move up as travel desk waits for approvals to come in. In most cases, they do get approved. Based on confirmation from the employee; tickets would now be booked immediately. However, if tickets are modified/cancelled, the costs of such changes would be debited to the respective units (wherever such charges are applicable). Employees should therefore be sure of their bookings. The tickets would however be handed over post confirmation of booking from employee.");


                alertDialogBuilder.setNegativeButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                alertDialogBuilder.show();
            }
        });
    }

    private void showPreferencesDialog() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                activity, R.style.AlertDialogTheme);
        alertDialogBuilder
                .setMessage("Preferences are not set. Please set them before continue.");


        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.setPositiveButton("Continue",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The screen is started through activity.startActivityForResult with code
                        // 1000, so the result goes to the activity's onActivityResult, not to this
                        // fragment. The screen gets the preference endpoint, built from requestUrl
                        // plus "/preference", and the current preferences object, which may still
                        // be null.
                        Intent intent = new Intent(activity, TravelPreferencesActivity.class);
                        intent.putExtra("RequestURL", activity.requestUrl + "/preference");
                        intent.putExtra("preferenceData", activity.travelRequest.getPreferenceDetails());
                        activity.startActivityForResult(intent, 1000);
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.show();
    }

    private void submitRequest() {

        final Call<JsonObject> response;
        JsonObject mTravelJsonData = activity.travelRequest.toUpdateJson();

        // The progress dialog is shown before the call is built and hidden in both onResponse and
        // onFailure, so each path through the callback must keep the hide call.
        AppPreferences.showProgressDialog(activity, "");

        // In update mode the body is toJson, which keeps each itinerary's ticketId, and it goes by
        // PUT to requestUpdateUrl. Otherwise the body is toUpdateJson, without ticketId, and it
        // goes by POST to requestUrl. In both cases the URL is split into a parent path used as
        // the Retrofit base and a file name passed as the endpoint.
        if (activity.isUpdateMode) {
            response = RetrofitFactory//Update travel details using put method
                    .createRetrofit(MlearningUtils.getParentPath(activity.requestUpdateUrl))
                    .create(ApiInterface.class)
                    .sendDataAsPUT(MlearningUtils.getFileName(activity.requestUpdateUrl), activity.travelRequest.toJson());
        } else {
            response = RetrofitFactory //Submitting travel data using post method
                    .createRetrofit(MlearningUtils.getParentPath(activity.requestUrl))
                    .create(ApiInterface.class)
                    .sendDataAsPOST(MlearningUtils.getFileName(activity.requestUrl), activity.travelRequest.toUpdateJson());

        }
        // clone gives a fresh Call that can be enqueued even if the original was already used.
        // enqueue runs it off the main thread, and Retrofit on Android delivers the callbacks back
        // on the main thread.
        response.clone().enqueue(new Callback<JsonObject>() {

                                     @Override
                                     public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                                         AppPreferences.hideProgressDialog(activity);
                                         // Only 200 and 201 count as success. The body is turned
                                         // into an org.json object just to read its "message"
                                         // field for a toast. If the key is missing or the text
                                         // cannot be parsed, the exception is printed and the
                                         // activity still finishes.
                                         if (response != null && (response.code() == 200 || response.code() == 201)) {
                                             if (!response.body().toString().isEmpty()) {
                                                 JSONObject json = null;
                                                 try {
                                                     json = new JSONObject(response.body().toString());
                                                     try {
                                                         MlearningUtils.showToast(activity, json.getString("message"));
                                                     } catch (Exception e) {
                                                         ThrowableExtension.printStackTrace(e);
                                                     }

                                                 } catch (Exception e1) {
                                                     ThrowableExtension.printStackTrace(e1);
                                                 }
                                             }
                                             activity.finish();

                                         } else if (response != null) {

                                             // A 401 is reported through the user status dialog
                                             // with the "deleted" status; any other code shows the
                                             // message from the error body. In both cases the
                                             // activity stays open.
                                             if (response.code() == 401) {
                                                 AppHelper.showUserStatusDialog(activity, "deleted");
                                             } else {
                                                 AppHelper.showResponseMessage(response.errorBody(), activity);
                                             }
                                         }

                                     }

                                     @Override
                                     public void onFailure(Call<JsonObject> call, Throwable t) {

                                         // Reached when no HTTP response arrives, such as on a
                                         // network error; only a generic message is shown and the
                                         // activity stays open.
                                         AppPreferences.hideProgressDialog(activity);
                                         MlearningUtils.showToast(activity, activity.getResources().getString(R.string.something_wrong_msg));
                                     }
                                 }
        );
    }
}
