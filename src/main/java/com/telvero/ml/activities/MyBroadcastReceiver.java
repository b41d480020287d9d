/*
 * Reacts to a broadcast by comparing current network availability with the application-wide
 * isFirstLaunch flag. When the two disagree, it starts MainDrawerActivity in a new task and flips
 * the flag so it matches connectivity; when they agree, it only logs.
 */
package com.telvero.ml.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.utils.AppPreferences;

public final class MyBroadcastReceiver extends BroadcastReceiver {
	private static final String tag=MyBroadcastReceiver.class.getName();
	public MyBroadcastReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {

			// Example: the flag is true and the network drops, so the offline/true branch opens
			// the main screen and sets the flag to false. A later broadcast while still offline
			// then hits the offline/false branch and does nothing.
			if(AppHelper.isNetworkAvailable(MlearningApplication.getInstance()) == true && MlearningApplication.getInstance().isFirstLaunch == true){

			} else if(AppHelper.isNetworkAvailable(MlearningApplication.getInstance()) == false && MlearningApplication.getInstance().isFirstLaunch == false){

			} else if(AppHelper.isNetworkAvailable(MlearningApplication.getInstance()) == false && MlearningApplication.getInstance().isFirstLaunch == true){
				Intent openMain = new Intent(context, MainDrawerActivity.class);
				openMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				openMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The activity is started from the application context, which is why a new-task
				// flag is needed.
				MlearningApplication.instance.startActivity(openMain);
				MlearningApplication.getInstance().isFirstLaunch = false;
			}else if( AppHelper.isNetworkAvailable(MlearningApplication.getInstance()) == true && MlearningApplication.getInstance().isFirstLaunch == false){
				Intent openMain = new Intent(context, MainDrawerActivity.class);
				openMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				openMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MlearningApplication.instance.startActivity(openMain);
				MlearningApplication.getInstance().isFirstLaunch = true;
			}
			AppPreferences.logInfo(tag,"From Alram Receiver on receive");
		}catch (Exception e){
			// Any exception is printed and swallowed, so the broadcast never fails.
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
	}


}
