/*
 * Handles a tap on a push notification about a peer: it reads the peer's user id and message from
 * the launching intent and, when the id is valid, opens that peer's profile if the network is
 * available. Otherwise it sends the user to the main drawer screen and closes itself. A missing or
 * invalid id leaves this screen open and starts nothing.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.pojo.UserProfileDetailsPojo;
import com.telvero.ml.utils.ProfileNavigator;

public class PushNotificationReporteeDetails extends BaseActivity {

	private String peerUserId;
	private String peerMessage;
	private Activity activity;
	private MlearningApplication application;

	UserProfileDetailsPojo userProfile = new UserProfileDetailsPojo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;

		application = (MlearningApplication) activity.getApplication();
		if (getIntent() != null) {
			peerUserId = getIntent().getStringExtra("peer_userid");
			peerMessage = getIntent().getStringExtra("peer_message");
		}

		if (AppHelper.isValidString(peerUserId)) {

			if (AppHelper.isNetworkAvailable(activity)) {

				ProfileNavigator.openProfile(activity, peerUserId);
			} else {
				// Offline fallback: the "FlashScreen" value travels under the announcement key,
				// and finish() takes this screen off the back stack.
				Intent settingsIntent = new Intent(activity,
						MainDrawerActivity.class);
				settingsIntent.putExtra(AppHelper.adminAnnouncementKey,
						"FlashScreen");
				settingsIntent
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(settingsIntent);
				finish();
			}
		}

	}

}
