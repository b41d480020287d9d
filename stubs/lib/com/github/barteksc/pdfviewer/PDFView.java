/*
 * Stand-in for AndroidPdfViewer's PDFView (the library is not served here; its renderer is not
 * rebuilt). It keeps the library's builder: load() opens the file with the platform's PdfRenderer,
 * reports the page count to the load listener and shows the default page fitted to the view's
 * width; where the platform has no renderer, the page objects of the file are counted instead.
 * Swipe, zoom, double tap, annotations, password, scroll handle, antialiasing and spacing are
 * accepted and not applied.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final String TAG = "PDFView";
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private Bitmap page;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    private void open(File file, int defaultPage, OnLoadCompleteListener onLoad) {
        int pageCount;
        try {
            pageCount = render(file, defaultPage);
        } catch (IOException e) {
            Log.e(TAG, "cannot open " + file, e);
            // An unreadable file is only logged and onLoad is never called; the library would hand
            // the error to an onError listener, which this stub lacks.
            return;
        } catch (RuntimeException | LinkageError e) {
            // No platform renderer on this host (before API 21, or a test host): the pages of the
            // document's page tree are counted instead and nothing is drawn.
            try {
                pageCount = countPages(file);
            } catch (IOException e2) {
                Log.e(TAG, "cannot open " + file, e2);
                return;
            }
        }
        if (onLoad != null) {
            onLoad.loadComplete(pageCount);
        }
    }

    /**
     * Opens the file with PdfRenderer, draws its default page into the view and returns the page
     * count.
     */
    private int render(File file, int defaultPage) throws IOException {
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descriptor)) {
            int pageCount = renderer.getPageCount();
            if (pageCount > 0) {
                PdfRenderer.Page pdfPage = renderer.openPage(Math.min(Math.max(defaultPage, 0), pageCount - 1));
                int width = Math.max(getWidth(), getResources().getDisplayMetrics().widthPixels);
                int height = Math.max(1, width * pdfPage.getHeight() / Math.max(1, pdfPage.getWidth()));
                page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                page.eraseColor(Color.WHITE);
                pdfPage.render(page, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                pdfPage.close();
                invalidate();
            }
            return pageCount;
        }
    }

    /**
     * The number of page objects ("/Type /Page") in the file.
     */
    private static int countPages(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        }
        Matcher matcher = PAGE_OBJECT.matcher(new String(bytes, "ISO-8859-1"));
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the one default page is drawn, scaled to the view's width; unlike the library,
        // there is no scrolling to the other pages.
        if (page != null) {
            int height = getWidth() * page.getHeight() / page.getWidth();
            canvas.drawBitmap(page, null, new Rect(0, 0, getWidth(), height), null);
        }
    }

    /**
     * The options of one document load; load() opens it.
     */
    public class Configurator {
        private final File file;
        private int defaultPage;
        private OnLoadCompleteListener onLoad;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator password(String password) {
            return this;
        }

        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            return this;
        }

        public Configurator enableAntialiasing(boolean enable) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoad) {
            this.onLoad = onLoad;
            return this;
        }

        public void load() {
            // Runs at once on the calling thread; the library decodes in the background and calls
            // onLoad later.
            open(file, defaultPage, onLoad);
        }
    }
}
