/*
 * Lets the user rate the app on a five-step scale and send the rating to the server. On creation,
 * the last submitted rating is read from default shared preferences under "rateapp" and the
 * matching radio button is pre-checked. After that, the radio group listener keeps selectedRating
 * in step with the user's choice. The submit handler checks connectivity and that a rating is
 * selected, then requests the rating URL with the code appended. A successful, non-empty reply
 * stores the code back under "rateapp", shows a confirmation and closes the screen two seconds
 * later.
 */
package com.telvero.ml.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.MlearningUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class RateTheAppActivity extends BaseActivity {

	/**
	 * Rating restored in onCreate; getSavedRating never returns null or empty, so after restoring
	 * this holds the stored code or "0".
	 */
	String rating;

	RadioButton excellentRadio;

	RadioButton goodRadio;

	RadioButton averageRadio;

	RadioButton belowAverageRadio;

	RadioButton veryPoorRadio;

	MlearningApplication application;

	Activity activity;

	private Toast toast;

	/**
	 * Code sent to the server, "1" for excellent through "5" for very poor; it stays null until a
	 * button is checked or a saved rating is restored.
	 */
	String selectedRating = null;

	@TargetApi(14)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ratetheapp_screen);
		activity = this;
		application = (MlearningApplication) getApplication();

		// Any exception while wiring the views is printed and swallowed, leaving the screen with
		// whatever was set up before it.
		try {

			// Replaces the default action bar content with a centred title and a home image that
			// closes the screen.
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayShowHomeEnabled(false);
				getSupportActionBar().setDisplayShowTitleEnabled(false);
				getSupportActionBar().setDisplayShowCustomEnabled(true);
				getSupportActionBar().setBackgroundDrawable(
						new ColorDrawable(getResources().getColor(
								R.color.white)));
				getSupportActionBar().setCustomView(R.layout.tab_title);
				final TextView tv = (TextView) findViewById(android.R.id.text1);
				ImageView settingsCheck = (ImageView) findViewById(com.comviva.palmleaf.R.id.home);
				settingsCheck.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();

					}
				});
				settingsCheck.setVisibility(View.VISIBLE);
				tv.setGravity(Gravity.CENTER);
				tv.setText(R.string.ratetheapp);
			}
			final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.ratetheapp_rg);
			excellentRadio = (RadioButton) findViewById(R.id.excellent_rb);
			goodRadio = (RadioButton) findViewById(R.id.good_rb);
			averageRadio = (RadioButton) findViewById(R.id.average_rb);
			belowAverageRadio = (RadioButton) findViewById(R.id.belowavg_rb);
			veryPoorRadio = (RadioButton) findViewById(R.id.verypoor_rb);

			// Example: with nothing stored and selectedRating still null, getSavedRating returns
			// "0", which falls to the default branch below, so no button is pre-checked.
			if (getSavedRating() != null && !getSavedRating().isEmpty()) {
				rating = getSavedRating();
			}
			Button submitButton = (Button) findViewById(R.id.ratetheapp);

			MlearningUtils.applyThemeColor(activity, submitButton);
			if (!"null".equals(rating)) {

				// Maps the saved code back to its button and also primes selectedRating, so the
				// user can resubmit without touching the group.
				switch (rating) {
				case "1":
					excellentRadio.setChecked(true);
					selectedRating = "1";
					break;
				case "2":
					goodRadio.setChecked(true);
					selectedRating = "2";
					break;
				case "3":
					averageRadio.setChecked(true);
					selectedRating = "3";
					break;
				case "4":
					belowAverageRadio.setChecked(true);
					selectedRating = "4";
					break;
				case "5":
					veryPoorRadio.setChecked(true);
					selectedRating = "5";
					break;
				default:
					break;
				}
			}

			submitButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {

					if (AppHelper.isNetworkAvailable(RateTheAppActivity.this)) {
						// Both a real null and the literal text "null" count as no selection and
						// lead to the prompt toast.
						if (!"null".equalsIgnoreCase(selectedRating) && selectedRating != null) {
							try {
								ApiInterface apiService = RetrofitClient
										.createRetrofit().create(
												ApiInterface.class);
								// The code is appended directly to the rating URL; for example,
								// choosing Average sends the base URL followed by "3".
								String url = ApiConstants.applicationRatingByIdUrl
										+ selectedRating;
								Call<JsonObject> call = apiService.getDataCommon(url);
								// Enqueues a clone so the original call object is never executed
								// itself; Retrofit runs the callbacks later on the main thread.
								call.clone().enqueue(new Callback<JsonObject>() {

									@Override
									public void onResponse(Call<JsonObject> call,
											Response<JsonObject> response) {

										// Only a successful reply whose trimmed body is a valid
										// string counts; any other reply is ignored, with no toast
										// or dialog.
										if (response != null
												&& response.isSuccessful()
												&& AppHelper.isValidString(StringUtils.trimmed(response.body().toString()))) {
											// Persisting the code here lets the next visit
											// pre-check the same button through getSavedRating.
											savePreference("rateapp",
													selectedRating);

											Handler handler = new Handler();
											// The 2000 ms delay lets the confirmation toast appear
											// before the screen closes.
											handler.postDelayed(
													new Runnable() {
														@Override
														public void run() {

															finish();

														}
													}, 2000);
											toast = Toast
													.makeText(
															getApplicationContext(),
															getString(R.string.Successfully_Given_Rate),
															Toast.LENGTH_SHORT);
											toast.show();
										}
									}

									@Override
									public void onFailure(Call<JsonObject> call,
											Throwable t) {
										// Turns the failure into a user message; when
										// classification yields an empty string, the generic error
										// text is shown instead.
										String exceptionMsg1 = ErrorMessages
												.getErrorMessage(
														ExceptionTypeResolver
																.classifyException(
																		t,
																		activity),
														MlearningApplication
																.getInstance());
										if (!"".equals(exceptionMsg1)) {
											AppHelper.showErrorDialog(
													activity,
													exceptionMsg1);
										}else{
											AppHelper.showErrorDialog(
													activity,
													activity.getString(R.string.something_wrong_msg));
										}
									}
								});
							} catch (Exception e) {
								ThrowableExtension.printStackTrace(e);
							}
						}

						else {
							toast = Toast.makeText(getApplicationContext(),
									getString(R.string.Please_Select_Rating),
									Toast.LENGTH_SHORT);
							toast.show();
						}

					} else {
						AppHelper.showErrorDialog(RateTheAppActivity.this,activity.getString(R.string.internet_connect_error));

					}

				}
			});

			radioGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							// -1 means no button is checked, and in that case selectedRating keeps
							// its previous value.
							if (radioGroup.getCheckedRadioButtonId() != -1) {
								int id = radioGroup.getCheckedRadioButtonId();
								View radioButton = radioGroup
										.findViewById(id);
								int radioId = radioGroup
										.indexOfChild(radioButton);
								RadioButton btn = (RadioButton) radioGroup
										.getChildAt(radioId);
								// The rating comes from the button's label compared
								// case-insensitively with the string resources, so a label
								// matching none of the five keeps the previous value.
								String selection = (String) btn.getText();

								if (selection
										.equalsIgnoreCase(getResources().getString(R.string.excellent))) {
									selectedRating = "1";
								} else if (selection
										.equalsIgnoreCase(getResources().getString(R.string.good))) {
									selectedRating = "2";
								} else if (selection
										.equalsIgnoreCase(getResources().getString(R.string.average))) {
									selectedRating = "3";
								} else if (selection
										.equalsIgnoreCase(getResources().getString(R.string.poor))) {
									selectedRating = "4";
								} else if (selection
										.equalsIgnoreCase(getResources().getString(R.string.very_poor))) {
									selectedRating = "5";
								}
							}
						}
					});
		} catch (Exception ae) {
			ThrowableExtension.printStackTrace(ae);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * To get the saved rating from preference, "0" when none is stored.
	 */
	private String getSavedRating() {
		// A missing key defaults to the current selectedRating, and a null or empty result becomes
		// "0", so callers never receive null.
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		String currentRating = pref.getString("rateapp", selectedRating);
		if (currentRating != null && !currentRating.isEmpty()) {
			return currentRating;
		} else {
			return "0";
		}
	}

	/**
	 * Save selected rating in preferences
	 */
	private void savePreference(String key, String value) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		// commit writes synchronously and returns only once the value has been written.
		editor.commit();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels any toast still showing, so it does not linger after the user leaves this
		// screen.
		if (toast != null) {
			toast.cancel();
		}

	}
}
