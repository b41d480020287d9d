/*
 * Builds a SnippetDetailsPojo from the string extras of a snippet push and hands it, together with
 * the download URL and this activity, to AppHelper.downloadSnippet. Passing the activity lets the
 * snippet page be started for a result. onActivityResult closes this screen when request code
 * 10000 comes back. An intent without extras closes the screen at once.
 */
package com.telvero.ml.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.pojo.SnippetDetailsPojo;

/**
 * Opened by a snippet push (ComvivaFirebaseMessagingService): downloads the pushed snippet with
 * SnippetDownloadTask, which then opens it in NotificationForHtmlActivity with request code
 * 10000. This screen closes when that one returns.
 */
public class SnippetNotification extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getIntent().getExtras();
        // With no extras there is nothing to download, so the screen ends right away.
        if (data == null) {
            finish();
            return;
        }
        SnippetDetailsPojo snippet = new SnippetDetailsPojo();
        // Every field comes from a string extra; a missing key, or one holding a non-string value,
        // leaves that field null.
        snippet.setSnippetId(data.getString("details_id"));
        snippet.setCourseid(data.getString("course_id"));
        snippet.setDocumentpath(data.getString("document_name"));
        snippet.setDate(data.getString("date"));
        snippet.setOrderid(data.getString("display_order"));
        snippet.setSnippet_ZipFileSize(data.getString("zip_file_size"));
        snippet.setSnippet_UnzipFileSize(data.getString("unzip_file_size"));
        snippet.setCoursecode(data.getString("course_code"));
        snippet.setCoursetitle(data.getString("course_title"));
        AppHelper.downloadSnippet(snippet, data.getString("download_url"), this,
                (MlearningApplication) getApplication());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code are ignored, and the screen stays open.
        if (requestCode == 10000) {
            finish();
        }
    }
}
