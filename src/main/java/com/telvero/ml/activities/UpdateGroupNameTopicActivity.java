/*
 * Lets the user rename a chat group. The screen starts from the name passed in the intent and
 * shows how many characters remain out of 20. OK posts the trimmed name and the group ID as
 * multipart text parts to the group endpoint. On 200 or 204 it shows the server message, updates
 * the local chat name and returns NEW_GROUP_NAME with RESULT_OK to the caller.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.gson.JsonObject;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.retrofit.ApiInterface;
import com.telvero.ml.retrofit.ApiUrls;
import com.telvero.ml.retrofit.RetrofitFactory;
import com.telvero.ml.utilites.LocalContentStore;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.utils.RequestBodyFactory;
import com.telvero.ml.view.MCButton;
import com.telvero.ml.view.MCEditText;
import com.telvero.ml.view.MCTextView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateGroupNameTopicActivity extends BaseActivity {
	private Activity activity;
	private MCEditText groupNameEditText;
	private MCTextView charCountView;
	private ViewGroup rootView;
	/**
	 * Both are set only when the intent carries USER_GROUP_ID; otherwise groupId stays null and is
	 * still sent as the groupId part.
	 */
	private String groupId, groupName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_update_group_name_topic);

		activity = UpdateGroupNameTopicActivity.this;
		groupNameEditText = (MCEditText) findViewById(R.id.etgroupName);
		MCButton okButton = (MCButton) findViewById(R.id.ok_button);
		charCountView = (MCTextView) findViewById(R.id.tv_rest_text_count);
		MCButton cancelButton = (MCButton) findViewById(R.id.cancel_button);

		rootView = (ViewGroup) findViewById(R.id.activity_update_group_name_topic);

		if (getIntent().hasExtra("USER_GROUP_ID")) {
			groupName = getIntent().getStringExtra("USER_GROUP_NAME");
			groupId = getIntent().getStringExtra("USER_GROUP_ID");
			groupNameEditText.setText(groupName);
			// USER_GROUP_NAME must accompany USER_GROUP_ID, since its length is read directly. For
			// example, "Sales Team" (10 characters) shows 10 remaining.
			charCountView.setText(String.valueOf((20 - groupName.length())));
		}

		groupNameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The counter is recomputed after every edit as 20 minus the length; a
				// 25-character text would show -5.
				charCountView.setText(String.valueOf((20 - s.length())));
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the device is offline the tap does nothing, with no message.
				if (AppHelper.isNetworkAvailable(activity))
					updateGroupName(groupNameEditText.getText().toString().trim());
			}
		});
	}

	private void updateGroupName(String newName) {
		// A name that is empty after trimming sends no request and leaves the screen as it is.
		if (newName != null && !newName.isEmpty()) {

			AppPreferences.showProgressDialog(activity, "");
			Map<String, RequestBody> map = new HashMap<>();
			map.put("groupName", RequestBodyFactory.getInstance().createTextBody(newName));
			map.put("groupId", RequestBodyFactory.getInstance().createTextBody(groupId));
			// Same split as elsewhere: the parent path of groupV2Url is the base URL and its file
			// name is the endpoint argument.
			ApiInterface apiInterface = RetrofitFactory.createRetrofit(MlearningUtils.getParentPath(ApiUrls.getInstance().groupV2Url)).create(ApiInterface.class);
			apiInterface.updateGroupDetails(MlearningUtils.getFileName(ApiUrls.getInstance().groupV2Url), null, map).enqueue(new Callback<JsonObject>() {
				@Override
				public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
					AppPreferences.hideProgressDialog(activity);
					// A 204 reply has no body, which is why the message toast is guarded by the
					// null check below.
					if (response.code() == 200 || response.code() == 204) {
						try {
							if (response.body() != null) {
								JSONObject jsobj = new JSONObject(response.body().toString());
								Toast.makeText(activity, jsobj.getString("message"), Toast.LENGTH_SHORT).show();
							}
							Intent returnIntent = new Intent();

							String groupName = groupNameEditText.getText().toString().trim();
							returnIntent.putExtra("NEW_GROUP_NAME", groupName);
							// Updates the locally stored chat name for this group ID so local data
							// matches the server.
							LocalContentStore.updateChatUserName(getApplicationContext(), groupName, groupId);
							setResult(Activity.RESULT_OK, returnIntent);
							finish();
						} catch (Exception e) {
							com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
							finish();
							Toast.makeText(activity,getString(R.string.something_wrong_msg), Toast.LENGTH_SHORT).show();
							AppLog.logError("Data parsing error");
						}
					} else if (response.code() == 401) {
						AppHelper.showUserStatusDialog(activity, "deleted");
					} else {
						AppHelper.showResponseMessage(response.errorBody(), activity);
					}
				}

				@Override
				public void onFailure(Call<JsonObject> call, Throwable t) {
					// On a transport failure only the dialog is hidden and the call is logged; the
					// user stays on the screen and can retry.
					AppPreferences.hideProgressDialog(activity);
					AppLog.logDebug(call.toString());
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
