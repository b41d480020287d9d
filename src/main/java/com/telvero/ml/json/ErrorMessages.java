/*
 * Maps short error-code strings to user-facing text from the app's string resources. Almost every
 * recognised code gives the server-not-responding text, "ssl_retry" gives the try-again text, and
 * an unrecognised code gives an empty string. The result is also kept in a static field that lasts
 * between calls.
 */
package com.telvero.ml.json;

import com.comviva.palmleaf.R;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;

public class ErrorMessages {

	/**
	 * This field is shared by every caller, and it is returned as-is when the guard below fails,
	 * so such a call gets the message from the previous call.
	 */
	static String lastMessage = "";

	/*
	 * Given a String contianing error message, fetch and return the error
	 * message set in the application.
	 */
	public static String getErrorMessage(String errorString, MlearningApplication appState) {

		// If the check on errorString fails or appState is null, no branch runs and lastMessage
		// keeps its earlier value.
		if(AppHelper.isValidString(errorString) && appState != null) {

			if (errorString.equals("unsupported")) {
				lastMessage = appState.getString(R.string.server_not_responding);

			} else if (errorString.equals("ssl_retry")) {
				lastMessage = appState.getString(R.string.please_try_again);

			} else if (errorString.equals("clientprotocol")) {
				lastMessage = appState.getString(R.string.server_not_responding);

			} else if (errorString.equals("sockettimeout")) {
				lastMessage = appState.getString(R.string.server_not_responding);

			} else if (errorString.equals("connecttimeout")) {
				lastMessage = appState.getString(R.string.server_not_responding);

			} else if (errorString.equals("ioexception")) {
				lastMessage = appState.getString(R.string.server_not_responding);

			} else if (errorString.equals("parseexception")) {
				lastMessage = appState.getString(R.string.server_not_responding);

			} else if (errorString.equals("interrupted")) {
				lastMessage = appState.getString(R.string.server_not_responding);

			} else if (errorString.equals("aborted")) {
				lastMessage = appState.getString(R.string.server_not_responding);

			} else if (errorString.equals("nosuchmethod")) {
				lastMessage = appState.getString(R.string.server_not_responding);

			} else if (errorString.equals("illegalaccess")) {
				lastMessage = appState.getString(R.string.server_not_responding);

			} else if (errorString.equals("illegalargument")) {
				lastMessage = appState.getString(R.string.server_not_responding);

			} else if (errorString.equals("invocationtarget")) {
				lastMessage = appState.getString(R.string.server_not_responding);

			} else if (errorString.contains("DOCTYPE")) {
				lastMessage = appState.getString(R.string.server_not_responding);
			} else {
				// An unknown code clears the shared message, so this call returns an empty string
				// and not the one from the previous call.
				lastMessage = "";
			}
		}
		return lastMessage;
	}

}
