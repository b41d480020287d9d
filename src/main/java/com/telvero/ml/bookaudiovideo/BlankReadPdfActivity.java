/*
 * Opens a downloaded PDF by passing its path and the caller's title to BulletinPdfOpener and
 * closing itself, so it never shows a layout of its own. When the path extra is null or the file
 * does not exist, a toast is shown and the activity stays open; with no path extra at all it
 * simply finishes.
 */
package com.telvero.ml.bookaudiovideo;

import android.content.Intent;
import android.os.Bundle;

import com.comviva.palmleaf.R;
import com.telvero.ml.BulletinPdfOpener;
import com.telvero.ml.activities.BaseActivity;
import com.telvero.ml.utils.MlearningUtils;

import java.io.File;

public final class BlankReadPdfActivity extends BaseActivity {
    private boolean resultReceived;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("path")) {
            String filePath = getIntent().getStringExtra("path");
            if (filePath != null) {
                File file = new File(filePath);
                if (file.exists()) {
                    Intent intent = new Intent(BlankReadPdfActivity.this,
                            BulletinPdfOpener.class);
                    intent.putExtra("file", filePath);
                    intent.putExtra("FILE_NAME", getIntent().getStringExtra("title"));
                    startActivity(intent);
                    finish();
                } else {
                    MlearningUtils.showToast(BlankReadPdfActivity.this,
                            getString(R.string.file_not_found));
                }
            } else {
                MlearningUtils.showToast(BlankReadPdfActivity.this,
                        getString(R.string.please_download));
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // resultReceived is not assigned anywhere in this class, so it stays false and any
        // returned result closes the activity.
        if (!resultReceived) {
            finish();
        }
    }
}
