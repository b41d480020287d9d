/*
 * Posts a caller-supplied string as JSON on an AsyncTask background thread and returns the trimmed
 * response body. On any exception it returns ExceptionTypeResolver.classifyException's result. The
 * URL, body and context are fixed at construction, and the varargs given to execute are ignored.
 */
package com.telvero.ml.json;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.errors.ExceptionTypeResolver;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class JsonPostTask extends AsyncTask<String, Void, String> {

	public static boolean cancelled;
	protected ProgressDialog progressDialog = null;
	Context context = null;
	private String url, body;


	public JsonPostTask(String url, Context context, String body) {
		this.url = url;
		this.context = context;
		this.body = body;

	}

	@Override
	protected String doInBackground(String... params) {
		return sendPost(params);
	}

	/**
	 * Builds a new client for each call, with a 4000 ms connect timeout and a 6000 ms read
	 * timeout.
	 */
	protected String sendPost(String... params) {
		HttpClient httpclient;
		HttpPost request;
		HttpResponse response;
		// body is sent as given, without any format processing.
		String data = body;
		request = new HttpPost(url.trim());

		String result = null;
		// String concatenation turns a null body into the text "null", so the entity is always
		// built from a non-null string.
		data += "";
		try {
			StringEntity se = new StringEntity(data, HTTP.UTF_8);

			request.setHeader("Content-Type", "application/json");

			// The header comes from the application context, while the task's own context is kept
			// for error classification.
			request.setHeader("authorization", AppHelper.getAuthHeader(MlearningApplication.getAppContext()));
			request.setEntity(se);

			HttpParams httpParams = new BasicHttpParams();

			/* Setting the timeout in milliseconds until a connection is established */
			HttpConnectionParams.setConnectionTimeout(httpParams, 4000);

			/* Set the default socket timeout in milliseconds which is the timeout for waiting for data  */
			HttpConnectionParams.setSoTimeout(httpParams, 6000);

			httpclient = new DefaultHttpClient(httpParams);
			response = httpclient.execute(request);
			HttpEntity entity = response.getEntity();
			result = EntityUtils.toString(entity, HTTP.UTF_8);
			// Trimming removes surrounding whitespace, for example a trailing newline.
			result = result.trim();

		}

		catch (Exception ex) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
			result = ExceptionTypeResolver.classifyException(ex,context);
		}

		return result;

	}

}
