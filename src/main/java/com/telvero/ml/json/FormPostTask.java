/*
 * Posts URL-encoded form parameters on an AsyncTask background thread and returns the trimmed
 * response body. On any exception it returns whatever ExceptionTypeResolver.classifyException
 * gives for it. The URL, context and parameter list are fixed at construction, and sendForm
 * ignores the varargs passed to execute.
 */
package com.telvero.ml.json;

import android.content.Context;
import android.os.AsyncTask;

import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class FormPostTask extends AsyncTask<String, Void, String> {

	/**
	 * This context is used only when classifying an exception.
	 */
	Context context = null;
	public static boolean formFlag;
	private String url;
	/**
	 * The constructor replaces this initial list with the caller's list, which is then encoded
	 * when the task runs.
	 */
	List<NameValuePair> formParams = new ArrayList<NameValuePair>();

	public FormPostTask(String url, Context context, List<NameValuePair> params) {
		this.url = url;
		this.context = context;
		this.formParams = params;
	}

	@Override
	protected String doInBackground(String... params) {
		return sendForm(params);
	}

	/**
	 * Builds a new client for each call, with a 4000 ms connect timeout and a 6000 ms read
	 * timeout. A missing response entity makes EntityUtils throw, so that case also ends in the
	 * catch block.
	 */
	protected String sendForm(String... params) {

		HttpClient httpclient;
		HttpPost request;
		HttpResponse response;
		request = new HttpPost(url.trim());

		String result = null;
		AppPreferences.logInfo(url, url);

		try {
			request.setHeader("Content-Type",
					"application/x-www-form-urlencoded");

			// The header comes from the application context, not from the context given to this
			// task.
			request.setHeader("authorization", AppHelper.getAuthHeader(MlearningApplication.getAppContext()));
			// The pairs are encoded as UTF-8 form data, so a pair name with value "a b" is sent as
			// name=a+b.
			request.setEntity(new UrlEncodedFormEntity(formParams, HTTP.UTF_8));

			HttpParams httpParams = new BasicHttpParams();

			/* Setting the timeout in milliseconds until a connection is established */
			HttpConnectionParams.setConnectionTimeout(httpParams, 4000);

			/* Set the default socket timeout in milliseconds which is the timeout for waiting for data  */
			HttpConnectionParams.setSoTimeout(httpParams, 6000);

			httpclient = new DefaultHttpClient(httpParams);
			response = httpclient.execute(request);
			HttpEntity entity = response.getEntity();
			result = EntityUtils.toString(entity, HTTP.UTF_8);
			// Trimming removes surrounding whitespace from the body, such as a trailing newline.
			result = result.trim();

		}

		catch (Exception ex) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
			result = ExceptionTypeResolver.classifyException(ex, context);
		}

		return result;

	}

}
