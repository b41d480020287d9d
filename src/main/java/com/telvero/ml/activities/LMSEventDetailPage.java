/*
 * Shows one event's web page, loaded from the "url_key" intent extra. After a page finishes
 * loading, it writes two values into the page's localStorage: currentUser, a JSON object whose
 * accesstoken holds the device id, and tenantUrl, the LMS_URL preference with "/api" appended. The
 * first time this happens it reloads once after 100 ms so the page can read them. Nothing is
 * loaded when the extra is missing or empty.
 */
package com.telvero.ml.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.utils.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public final class LMSEventDetailPage extends BaseActivity {
    private String url;
    /**
     * Flips to true on the first delayed reload, so later page finishes only rewrite localStorage
     * and do not reload again.
     */
    private boolean reloaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacypolicy);
        url = getIntent().getStringExtra("url_key");
        View toolbar = findViewById(R.id.toolbar_colleboration);
        ImageView back = (ImageView) toolbar.findViewById(R.id.back_button);
        back.setOnClickListener(v -> finish());
        TextView title = (TextView) toolbar.findViewById(R.id.header_title);
        title.setText("Event Details");

        if (null != url && !url.equals("")) {
            final WebView webView = (WebView) findViewById(R.id.webview);
            webView.clearCache(true);
            webView.clearHistory();
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // Web databases are stored under the app's private "databases" directory.
            String databasePath = getApplicationContext()
                    .getDir("databases", Context.MODE_PRIVATE).getPath();
            webView.getSettings().setDatabasePath(databasePath);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            JSONObject userJson = new JSONObject();
            try {
                userJson.put("accesstoken", AppHelper.getDeviceId(MlearningApplication.getAppContext()));
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onLoadResource(WebView view, String url) {

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    String user = userJson.toString();
                    String tenantUrl = AppPreferences.getPrefOrEmpty("LMS_URL") + "/api";

                    // evaluateJavascript exists only from KitKat on; older versions run the same
                    // script through a javascript: URL.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        view.evaluateJavascript("localStorage.setItem('currentUser','" + user + "');", null);
                        view.evaluateJavascript("localStorage.setItem('tenantUrl','" + tenantUrl + "');", null);
                    } else {
                        view.loadUrl("javascript:localStorage.setItem('currentUser','" + user + "');");
                        view.loadUrl("javascript:localStorage.setItem('tenantUrl','" + tenantUrl + "');");
                    }

                    // Reload once so the page picks up the values just stored
                    if (!reloaded) {
                        // The url used here is onPageFinished's parameter, which shadows the
                        // field, so the reload targets the page that just finished.
                        new Handler().postDelayed(() -> {
                            reloaded = !reloaded;
                            webView.loadUrl(url);
                        }, 100);
                    }

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return true;
                }
            });
            webView.loadUrl(url);
        }
    }
}
