/*
 * Shows a downloaded PDF in a viewer under a themed toolbar. onCreate reads the file path and
 * title from the launching intent and loads the file at once if a path is given. The toolbar color
 * comes from the stored theme preference. While the activity is resumed, it listens for local
 * download broadcasts and reloads the same file when a reported item reaches 100 percent. The
 * progress view stays visible until the viewer reports that loading has finished.
 */
package com.telvero.ml;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;
import com.telvero.ml.services.DownloadingService;

import java.io.File;

public class BulletinPdfOpener extends AppCompatActivity {

    /**
     * Bound in onCreate and reused by every loadPdf call, so loadPdf depends on setContentView
     * having run.
     */
    private PDFView pdfView;
    /**
     * Taken from the "file" extra; loadPdf reads it on every call, including reloads triggered by
     * broadcasts.
     */
    String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulletin_pdf_opener);
        pdfView = (PDFView) findViewById(R.id.pdf_View);
        Intent intent=getIntent();
        Toolbar pdf_toolbar= (Toolbar) findViewById(R.id.pdf_toolbar);
        // The title is set only when "FILE_NAME" is present, and loading starts here only when
        // "file" is present.
        if (intent!=null) {
            filePath = intent.getStringExtra("file");
            String pdfName=intent.getStringExtra("FILE_NAME");
            if (pdfName!=null){
                TextView pdf_title= (TextView) pdf_toolbar.findViewById(R.id.pdf_title);
                pdf_title.setText(pdfName);
            }
            if (filePath!=null)
                loadPdf();
        }

        // Any failure while reading or parsing the stored color, such as a missing or malformed
        // value, lands in the catch, and the toolbar falls back to darkish_purple.
        try {
            final SharedPreferences sPrefs = getApplicationContext().getSharedPreferences("PalmLeaf_Pref", MODE_PRIVATE);
            final String themeColor = sPrefs.getString("THEME_COLOR", "");
            pdf_toolbar.setBackgroundColor(Color.parseColor(themeColor));
        } catch (Exception e) {
            pdf_toolbar.setBackgroundColor(getResources().getColor(R.color.darkish_purple));
        }
        TextView pdf_title= (TextView) pdf_toolbar.findViewById(R.id.pdf_title);

        ImageView back_iv= (ImageView)pdf_toolbar.findViewById(R.id.back_iv);

        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Expects parallel int arrays ITEM_POSITION and ITEM_PROGRESS. For each index whose progress
     * is 100 or more, it reloads filePath, so a broadcast reporting two finished items loads the
     * file twice. A missing array comes back null, and the resulting exception is caught and
     * printed.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int[] ids = intent.getIntArrayExtra("ITEM_POSITION");
                int[] progress = intent.getIntArrayExtra("ITEM_PROGRESS");
                for (int i = 0; i < ids.length; i++) {
                    Log.d("DownLoadTask", "" + ids[i]);
                    if (progress[i] >= 100) {
                        loadPdf();
                    }
                }
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
    };

    /**
     * Logs the progress value of each cancel broadcast, using 0 when the extra is absent; nothing
     * on screen changes.
     */
    private BroadcastReceiver logReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int id = intent.getIntExtra("ITEM_POSITION", 0);
                int progress = intent.getIntExtra("ITEM_PROGRESS", 0);
                Log.d("DownLoadTask", "" + progress);
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means download updates reach this screen
        // only while it is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, new IntentFilter(DownloadingService.progressAction));
        LocalBroadcastManager.getInstance(this).registerReceiver(logReceiver, new IntentFilter(DownloadingService.cancelAction));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logReceiver);
        super.onPause();
    }

    /**
     * Opens filePath in the viewer with a fixed set of builder options; the final load() starts
     * loading.
     */
    void loadPdf() {
        File file = new File(filePath);

        // Scrolls vertically from page 0 with no scroll handle, no password and no annotation
        // rendering. The completion callback hides the progress view once the document has loaded.
        pdfView.fromFile(file).enableSwipe(true).
                swipeHorizontal(false).
                enableDoubletap(true).
                defaultPage(0).
                enableAnnotationRendering(false).
                password(null).
                scrollHandle((ScrollHandle) null).
        enableAntialiasing(true).
        spacing(0).onLoad(new OnLoadCompleteListener() {
            @Override
            public void loadComplete(int pageCount) {
                View progressBar = findViewById(R.id.progress);
                progressBar.setVisibility(View.GONE);
            }
        }).load();
    }

}
