/*
 * Background GET of a single URL fixed at construction, returning the response body as text.
 * doInBackground calls fetch, which escapes spaces, applies a 4 s connect timeout and a 6 s read
 * timeout, sends the app's authorization header and reads the entity as UTF-8. On any exception
 * the result is the classification string from ExceptionTypeResolver instead of a body, so callers
 * get a String either way.
 */
package com.telvero.ml.snippet;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.common.AppHelper;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ContentFetchTask extends AsyncTask{
    String url;
    Activity activity;
    MlearningApplication app;

    /**
     * The activity supplies both the application object and the context for error classification.
     */
    public ContentFetchTask(Activity activity, String url){
        this.activity = activity;
        app = (MlearningApplication) this.activity.getApplication();
        this.url = url;

    }

    protected String fetch(String... params) {

        // Only spaces are escaped, so "a b" becomes "a%20b"; all other characters are sent as
        // given.
        String publicURL = url.replaceAll(" ", "%20");
        String result = "";
        HttpGet httpGet = new HttpGet(publicURL);
        try {
            HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            int timeoutConnection = 4000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 6000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            httpGet.setHeader("authorization", AppHelper.getAuthHeader(MlearningApplication.getAppContext()));
            DefaultHttpClient client = new DefaultHttpClient(httpParameters);
            HttpResponse httpResponse = client.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            // Trimmed so leading or trailing whitespace in the body does not reach callers.
            result = EntityUtils.toString(httpEntity, "UTF-8").trim();

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            result = ExceptionTypeResolver.classifyException(e, activity);

        }
        return result;

    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetch();
    }
}
