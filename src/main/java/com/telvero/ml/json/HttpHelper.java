/*
 * Two blocking static helpers for HTTP calls. postJson sends a JSON string through Apache
 * HttpClient, and getText reads a URL with an HttpURLConnection GET. Both add the authorization
 * header and turn any exception into the output of ExceptionTypeResolver.classifyException. Both
 * also share the static activity field.
 */
package com.telvero.ml.json;

import android.app.Activity;

import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.errors.ExceptionTypeResolver;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpHelper {

	/**
	 * This field is passed to the exception classifier, and nothing in this class assigns it, so
	 * it holds whatever other code stored there.
	 */
	static Activity activity;

	/**
	 * getText resets this to false at its start, and nothing in this class sets it to true.
	 */
	public static boolean error;

	private static final String TAG = "a";

	/**
	 * Runs on the calling thread. appState is not used, and the result starts as "" so that it is
	 * replaced by either the body or the classifier output.
	 */
	public static String postJson(String url, String _json,
			MlearningApplication appState) {
		HttpResponse response;
		HttpPost request = new HttpPost(url.trim());

		HttpClient client;
		String result = "";

		try {
			StringEntity se = new StringEntity(_json, HTTP.UTF_8);
			se.setContentEncoding((Header) new BasicHeader(
					HTTP.CONTENT_TYPE, "application/json"));
			request.setHeader("Accept", "application/json");

			request.setHeader("Content-type", "application/json");

			request.setHeader("authorization", AppHelper.getAuthHeader(MlearningApplication.getAppContext()));
			request.setEntity(se);

			HttpParams httpParams = new BasicHttpParams();

			/* Setting the timeout in milliseconds until a connection is established */
			HttpConnectionParams.setConnectionTimeout(httpParams, 4000);

			/* Set the default socket timeout in milliseconds which is the timeout for waiting for data  */
			HttpConnectionParams.setSoTimeout(httpParams, 6000);

			client = new DefaultHttpClient(httpParams);
			response = client.execute(request);
			HttpEntity entity = response.getEntity();
			// Unlike the AsyncTask classes, this body is returned without trimming.
			result = EntityUtils.toString(entity, HTTP.UTF_8);


		} catch (Exception ex) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);

			result = ExceptionTypeResolver.classifyException(ex,activity);

		}

		return result;

	}

	/**
	 * Returns the response text, with every line ended by "\n".
	 */
	public static String getText(String url, MlearningApplication appState) {

		error = false;

		StringBuilder html = new StringBuilder();

		try {

			HttpParams httpParams = new BasicHttpParams();

			/* Setting the timeout in milliseconds until a connection is established */
			HttpConnectionParams.setConnectionTimeout(httpParams, 4000);

			/* Set the default socket timeout in milliseconds which is the timeout for waiting for data  */
			HttpConnectionParams.setSoTimeout(httpParams, 6000);


			// Only spaces are escaped, so "a b.pdf" becomes "a%20b.pdf". Other characters pass
			// through unchanged, and no trimming happens.
			url = url.replaceAll(" ", "%20");
			URL url1 = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
			if (conn != null) {
				conn.setDoInput(true);
				// This is the only timeout set on the connection; no connect timeout is set.
				conn.setReadTimeout(60000); // milliseconds
				conn.setUseCaches(false);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("authorization",AppHelper.getAuthHeader(MlearningApplication.getAppContext()));
				InputStream is = conn.getInputStream();
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						is));

				String line;
				// readLine strips line terminators and each line gets "\n" back, so a body of
				// "a\r\nb" becomes "a\nb\n".
				while ((line = rd.readLine()) != null) {
					html.append(line);
					html.append("\n");
				}
			}
		} catch (Exception ex) {
			// The classifier output is appended rather than assigned, so a failure partway through
			// the read returns the lines already read followed by the error code.
			html.append(ExceptionTypeResolver.classifyException(ex,activity));

		}

		return html.toString();
	}
}
