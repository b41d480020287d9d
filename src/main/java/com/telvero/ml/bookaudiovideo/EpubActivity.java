/*
 * Displays an unpacked EPUB book, or a single-page web article, from a directory on disk, and
 * tracks reading progress and time spent reading. onCreate reads the intent extras and calls
 * openBook. openBook parses META-INF/container.xml and the package document into itemsById and the
 * ordered spineIds. showSpineItem then passes the current spine entry to loadItem, which adds a
 * script and wrapper divs to the XHTML and loads it into the EpubWebView. Flings turn pages inside
 * a chapter with animated horizontal scrolling and move between chapters at the edges. A
 * navigation to a URL ending in setPageProgress triggers a one-time seek to the starting progress.
 * finish returns the current progress as the result, and onResume and onPause bracket a timing
 * session that is stored as learning hours.
 */
package com.telvero.ml.bookaudiovideo;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.activities.BaseActivity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.pojo.LearningHourBean;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.view.MCTextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class EpubActivity extends BaseActivity {

    /**
     * Sets up state before the book opens: the learning-hour list must exist before onPause runs,
     * and the web view client and touch listener are attached before openBook, so the first
     * chapter's load reaches PageWebViewClient. A courseType of "completed" forces the starting
     * progress to 0, so a finished course reopens at the beginning. The progress dialog shown here
     * is hidden only in PageWebViewClient.shouldOverrideUrlLoading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetLearningHours();
        app = (MlearningApplication) getApplication();
        AppPreferences.showProgressDialog(this, "");
        setContentView(R.layout.activity_epub);
        intent = getIntent();
        setupToolbar();
        progress = intent.getIntExtra("progress", 0);
        courseType = intent.getStringExtra("courseType");
        if (courseType.equals("completed")) {
            progress = 0;
        }

        courseCode = intent.getStringExtra(AppHelper.courseCodeParam);
        courseId = intent.getStringExtra("course_id");
        bookPath = getIntent().getStringExtra("path");
        webView = (EpubWebView) findViewById(R.id.webView);
        gestureDetector = new GestureDetector(this, new FlingListener());
        // Every touch is passed to the gesture detector and reported as consumed, so the web view
        // never scrolls from touches itself; paging happens only through the animations started
        // from FlingListener.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        webView.setWebViewClient(new PageWebViewClient());
        openBook();
    }

    /**
     * Directory of the unpacked book; every file path is built by plain concatenation onto it, so
     * it must end with a separator.
     */
    private String bookPath;
    /**
     * Directory part of the package file path relative to bookPath, such as "OEBPS/" for
     * "OEBPS/content.opf"; it is prefixed to every manifest href.
     */
    private String contentBase;
    /**
     * Makes sure the starting progress is applied only at the first setPageProgress signal, not
     * again on every later chapter load.
     */
    private boolean progressApplied;
    /**
     * Starting position in percent from the intent; currentProgress also returns it while the
     * content width is still 0.
     */
    private int progress;
    private MlearningApplication app;
    private ArrayList<LearningHourBean> learningHours;
    /**
     * Epoch milliseconds when the current timing session began; set in onResume and moved forward
     * by saveLearningHour.
     */
    private long sessionStart;
    private long sessionEnd;
    private String courseId;
    private String courseCode;
    private Intent intent;
    private String courseType;
    private GestureDetector gestureDetector;
    /**
     * The last page-turn animation; callers check isRunning so that a new turn does not start in
     * the middle of one.
     */
    ObjectAnimator scrollAnimator;
    /**
     * XHTML manifest items keyed by manifest id; items of other media types are not stored here.
     */
    HashMap<String, AudioVideoBookItem> itemsById = new HashMap<String, AudioVideoBookItem>();
    /**
     * Manifest ids in reading order; spineIndex indexes into this list.
     */
    ArrayList<String> spineIds = new ArrayList<String>();
    int spineIndex = 0;
    private Toolbar toolbar;
    private ImageView backButton;
    /**
     * Set by parseMetadata; it stays null when a display-options file exists but has no
     * fixed-layout option.
     */
    Boolean reflowable;
    EpubWebView webView;

    /**
     * initializes book
     */
    private void openBook() {

        // load the xml
        parsePackage();

        // When the spine is empty, nothing is loaded; parsePackage also returns early, after
        // calling finish, on a missing or unparsable container or package file.
        if (spineIds.size() > 0) {
            showSpineItem();
        }
    }

    /**
     * With more than one spine item, progress is counted by chapter: spineIndex * 100 / size, with
     * the last chapter forced to 100. For 5 chapters, index 2 gives 40 and index 4 gives 100. With
     * a single item, it measures how far the right edge of the visible page reaches across the
     * content width: scrollX 720, width 360 and content width 1800 give 60.
     */
    private int currentProgress() {
        if (spineIds.size() > 1) { // epub
            if (spineIndex == spineIds.size() - 1) {
                return 100;
            } else {
                return (spineIndex * 100) / spineIds.size();
            }
        } else { //webarticle
            int endOfPage = webView.getScrollX() + webView.getWidth();
            int endOfBook = webView.getContentWidth();
            if (endOfBook == 0) {
                return progress;
            }
            return endOfPage * 100 / endOfBook;
        }
    }

    /**
     * Inverse of currentProgress. For chapters the result is rounded up: 40% of 5 chapters gives
     * ceil(2.0) = index 2, 41% gives ceil(2.05) = 3, clamped to the last index, and anything below
     * 1% goes to the first chapter. For an article, the percentage becomes a pixel offset rounded
     * down to a whole page: 60% of 1800 at width 360 is 1080, page 3, so scrollX is animated to
     * 1080.
     */
    private void seekToProgress(float progress) {
        if (spineIds.size() > 1) { // epub
            if ((int) progress == 0) {
                spineIndex = 0;
            } else {
                spineIndex = Math.max(0, Math.min(spineIds.size() - 1, (int) Math.ceil(progress * spineIds.size() / 100)));
            }
            showSpineItem();
        } else { // article
            int page = (int) ((progress / 100.0) * webView.getContentWidth())/webView.getWidth();
            scrollAnimator = ObjectAnimator.ofInt(webView, "scrollX", webView.getScrollX(), page * webView.getWidth());
            scrollAnimator.setDuration(200);
            scrollAnimator.start();
        }

    }

    /**
     * While the visible right edge is short of the content width, this scrolls to the next page
     * boundary: scrollX 400 at width 360 is page 1, so the target is 720. Otherwise it moves to
     * the next chapter if there is one, and does nothing on the last page of the last chapter. A
     * running animation blocks a turn within the chapter but not a chapter change.
     */
    public void nextPage() {

        if ((float) (webView.getScrollX() + webView.getWidth()) < webView.getContentWidth()) {
            if (scrollAnimator != null && scrollAnimator.isRunning()) {
                return;
            }
            int page = (webView.getScrollX() / webView.getWidth()) + 1;
            scrollAnimator = ObjectAnimator.ofInt(webView, "scrollX", webView.getScrollX(), page * webView.getWidth());
            scrollAnimator.setDuration(200);
            scrollAnimator.start();
        } else if (spineIndex < spineIds.size() - 1) {
            spineIndex++;
            showSpineItem();
        }
    }

    /**
     * From a partly scrolled position this snaps back to the start of the current page; from an
     * exact page boundary it moves one page back. At width 360, scrollX 400 goes to 360 and
     * scrollX 720 goes to 360. At scrollX 0 it loads the previous chapter. FlingListener checks
     * for a running animation before calling this method.
     */
    public void previousPage() {
        if (webView.getScrollX() > 0) {
            int page = webView.getScrollX() / webView.getWidth();
            if (page < 0)
                page = 0;
            if ((webView.getWidth() * page) == webView.getScrollX() && page != 0) {
                page = page - 1;
            }
            scrollAnimator = ObjectAnimator.ofInt(webView, "scrollX", webView.getScrollX(), page * webView.getWidth());
            scrollAnimator.setDuration(200);
            scrollAnimator.start();

        } else if (spineIndex > 0) {
            spineIndex--;
            showSpineItem();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sessionStart = currentTime();
        setupToolbar();
    }


    /**
     * Looks up the item for the current spineIndex, so callers must keep spineIndex within the
     * spine's range.
     */
    private void showSpineItem() {
        AudioVideoBookItem pubitem = itemsById.get(spineIds.get(spineIndex));
        loadItem(pubitem);
    }

    /**
     * loads a book item into the web view
     */
    private void loadItem(AudioVideoBookItem item) {
        try {
            // The subheading holds the item's path relative to bookPath (contentBase plus href,
            // set in parsePackage), and the footer holds its media type.
            String content = readFile(bookPath + item.getSubHeading());
            // The support script is inserted before every </head>; onPageFinished calls its
            // initializeReflowAble function.
            String injection = "<script src='file:///android_asset/ReaderSupport.js'/>";
            content = content.replace("</head>", injection + "</head>");
            String annotationInjection = "<div id=\"setColumnDimensions\" class=\"anno2\"><div id=\"setMarginAndFont\" class=\"anno2\">";
            StringBuffer contentWithTag = new StringBuffer();
            // Copies everything up to and including the ">" of the opening body tag, adds the two
            // wrapper divs, then appends the rest; the search is lowercase, so <BODY is found too.
            // For "<html><body class='x'>text", the prefix is "<html><body class='x'>", lenOfBody
            // is 22, and "text" follows the divs. lenOfBody is taken before the divs are added, so
            // it indexes the original content.
            int posOfBody = content.toLowerCase().indexOf("<body");
            contentWithTag.append(content.substring(0, posOfBody));
            String temp = content.substring(posOfBody, content.length());
            contentWithTag.append(temp.substring(0, temp.indexOf(">") + 1));
            int lenOfBody = contentWithTag.length();
            contentWithTag.append(annotationInjection).append(content.substring(lenOfBody, content.length()));
            String html = contentWithTag.toString();
            // Closes the two wrapper divs before </body> so that they wrap the whole body content.
            html = html.replace("</body>", "</div></div></body>");
            String mimetype = item.getFooter();
            String dirBase = item.getSubHeading().contains("/") ? item.getSubHeading().substring(0, item.getSubHeading().lastIndexOf("/"))
                    + "/" : "";
            webView.loadDataWithBaseURL("file://" + bookPath + dirBase, html, mimetype, "utf-8", null);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * reads content of a file
     */
    public String readFile(String path) throws Exception {
        // The bytes are decoded by readStream using the platform default charset.
        File file = new File(path);
        FileInputStream in = new FileInputStream(file);
        String result = readStream(in);
        in.close();
        return result;
    }

    /**
     * Reads line by line and ends every line with "\n", so line separators become "\n" and the
     * result always ends with one; the reader and the stream under it are closed afterwards.
     */
    public String readStream(InputStream in) throws Exception {
        BufferedReader in2 = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();
        String s = "";
        while ((s = in2.readLine()) != null) {
            sb.append(s).append("\n");
        }
        in2.close();
        return sb.toString();
    }

    /**
     * Follows the EPUB lookup: the rootfile full-path in container.xml names the package document,
     * and when several rootfile elements exist, the last one wins. A missing or unparsable file
     * shows a toast and calls finish, which also reports progress. On success it fills
     * contentBase, reflowable, itemsById and spineIds, appending without clearing.
     */
    public void parsePackage() {
        // identify root.
        File file = new File(bookPath + "META-INF/container.xml");
        if (!file.exists()) {
            Toast.makeText(EpubActivity.this, "Invalid ePub", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Document doc = parseXml((bookPath + "META-INF/container.xml"));
        if (doc == null) {
            Toast.makeText(EpubActivity.this, "Invalid ePub", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        NodeList rootfiles = doc.getElementsByTagName("rootfile");
        String packageFile = "";

        for (int i = 0, len = rootfiles.getLength(); i < len; i++) {
            Element rootfile = (Element) rootfiles.item(i);
            packageFile = rootfile.getAttribute("full-path");
        }

        // parse opf
        doc = parseXml((bookPath + packageFile));
        if (doc == null) {
            Toast.makeText(EpubActivity.this, "Invalid ePub", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        contentBase = "";

        // content base if different from book path
        String[] parts = packageFile.split("/");
        if (parts.length > 1) {
            for (int i = 0; i <= parts.length - 2; i++) {
                contentBase += parts[i] + "/";
            }
        }

        // reader obtain meta info
        parseMetadata(doc);

        // manifest has items
        NodeList manifests = doc.getElementsByTagName("manifest");
        for (int i = 0, len = manifests.getLength(); i < len; i++) {
            Element manifest = (Element) manifests.item(i);
            NodeList items = manifest.getElementsByTagName("item");
            for (int j = 0; j < items.getLength(); j++) {
                Element item = (Element) items.item(j);
                AudioVideoBookItem pubItem = new AudioVideoBookItem();
                pubItem.setHeading(item.getAttribute("id"));
                pubItem.setSubHeading(contentBase + item.getAttribute("href"));
                pubItem.setFooter(item.getAttribute("media-type"));

                if (item.getAttribute("title") != null) {
                    pubItem.setDescription(item.getAttribute("title"));
                }
                // Only XHTML items are kept, because loadItem needs an HTML document with a body
                // tag.
                if (pubItem.getFooter().equalsIgnoreCase("application/xhtml+xml")) {
                    itemsById.put(pubItem.getHeading(), pubItem);
                }
            }
        }
        // spine has order
        NodeList spines = doc.getElementsByTagName("spine");
        for (int i = 0, len = spines.getLength(); i < len; i++) {
            Element spine = (Element) spines.item(i);
            NodeList itemrefs = spine.getElementsByTagName("itemref");
            for (int j = 0; j < itemrefs.getLength(); j++) {
                Element itemref = (Element) itemrefs.item(j);
                spineIds.add(itemref.getAttribute("idref"));
            }
        }
    }

    /**
     * A meta whose property contains "layout" sets the layout: "pre-paginated" means fixed,
     * anything else reflowable. The break leaves only the inner loop, so a later metadata element
     * can override it. Without such a meta, an option named fixed-layout with text "true" in the
     * display-options file under META-INF marks the book as fixed; with no such file, the book
     * counts as reflowable.
     */
    public void parseMetadata(Document doc) {
        Boolean foundReflow = false;
        NodeList metas = doc.getElementsByTagName("metadata");
        for (int i = 0, len = metas.getLength(); i < len; i++) {
            Element meta1 = (Element) metas.item(i);
            NodeList metas2 = meta1.getElementsByTagName("meta");
            for (int j = 0; j < metas2.getLength(); j++) {
                Element meta2 = (Element) metas2.item(j);
                if (meta2.getAttribute("property").contains("layout")) {
                    foundReflow = true;
                    reflowable = !meta2.getTextContent().trim().equalsIgnoreCase("pre-paginated");
                    break;
                }
            }
        }
        if (!foundReflow) {
            File file = new File(bookPath + "META-INF/com.apple.ibooks.display-options.xml");
            if (file.exists()) {
                Document opt = parseXml(bookPath + "META-INF/com.apple.ibooks.display-options.xml");
                NodeList opts = opt.getElementsByTagName("option");
                for (int i = 0, len = opts.getLength(); i < len; i++) {
                    Element opt1 = (Element) opts.item(i);
                    if (opt1.getAttribute("name").equalsIgnoreCase("fixed-layout")) {
                        reflowable = !opt1.getTextContent().equalsIgnoreCase("true");
                        return;
                    }
                }
            } else {
                reflowable = true;
            }
        }
    }

    /**
     * Uses a default DOM builder, which is namespace-unaware, so getElementsByTagName matches raw
     * tag names such as "rootfile". Entity references are not expanded. Any error is logged and
     * null is returned, and callers treat null as an invalid book.
     */
    public Document parseXml(String path) {
        Document document = null;
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
                .newInstance();
        documentBuilderFactory.setExpandEntityReferences(false);
        try {
            DocumentBuilder documentBuilder = documentBuilderFactory
                    .newDocumentBuilder();

            document = documentBuilder.parse(new File(path));

        } catch (Exception e) {
            Log.e("Error: ", e.getMessage());
            return null;
        }
        return document;
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("progress", currentProgress());
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveLearningHour();
        app.getSessionManager().open();
        app.getSessionManager().insertLearningHours(learningHours);
        resetLearningHours();
    }

    private void saveLearningHour() {
        // Adds an entry only when the session lasted over 1000 ms, so sub-second visits are
        // dropped; either way the next session starts now. Times are stored as decimal strings of
        // epoch milliseconds.
        sessionEnd = currentTime();
        if (sessionEnd - sessionStart > 1000) {
            LearningHourBean hour = new LearningHourBean();
            hour.setCourseCode(courseCode);
            hour.setCourseId(courseId);
            hour.setModuleId("-99");
            hour.setLpItemId("-99");
            hour.setStartTime(sessionStart + "");
            hour.setEndTime(sessionEnd + "");
            learningHours.add(hour);
        }
        sessionStart = sessionEnd;
        sessionEnd = 0;
    }

    private long currentTime() {
        return System.currentTimeMillis();
    }

    private void resetLearningHours() {
        learningHours = new ArrayList<LearningHourBean>();
    }

    /**
     * Turns horizontal flings into page turns. Only the start and end X matter: velocity and
     * vertical movement are ignored, and a fling with equal X values does nothing but is still
     * consumed.
     */
    private class FlingListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float swipeLength = 0.0f;
            if ((e1.getX() > e2.getX())) {
                swipeLength = e1.getX() - e2.getX();
                // 150 is the minimum swipe length.
                if ((int) swipeLength > 150) {
                    nextPage();
                } else {
                    // A short left swipe snaps back to the start of the current page, so scrollX
                    // 400 at width 360 returns to 360.
                    if (scrollAnimator != null && scrollAnimator.isRunning()) {
                        return true;
                    }
                    int page = webView.getScrollX() / webView.getWidth();
                    scrollAnimator = ObjectAnimator.ofInt(webView, "scrollX", webView.getScrollX(), page * webView.getWidth());
                    scrollAnimator.setDuration(200);
                    scrollAnimator.start();
                }
            } else if ((e2.getX() > e1.getX())) {
                swipeLength = e2.getX() - e1.getX();
                if ((int) swipeLength > 150) {
                    // A long right swipe is ignored while an animation is running; otherwise
                    // previousPage handles it.
                    if (scrollAnimator != null && scrollAnimator.isRunning()) {
                        return true;
                    }
                    previousPage();
                } else {
                    if (scrollAnimator != null && scrollAnimator.isRunning()) {
                        return true;
                    }
                    int page = webView.getScrollX() / webView.getWidth();
                    if (page < 0)
                        page = 0;
                    if ((webView.getWidth() * page) != webView.getScrollX() || page == 0) {
                        page = page + 1;
                    }
                    scrollAnimator = ObjectAnimator.ofInt(webView, "scrollX", webView.getScrollX(), page * webView.getWidth());
                    scrollAnimator.setDuration(200);
                    scrollAnimator.start();
                }
            }
            return true;
        }
    }

    /**
     * THEME_COLOR is parsed as a colour; if parsing fails, the darkish_purple resource is used
     * instead. The back button calls finish, so it also reports progress, and the arrow icon is
     * tinted with white_two.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        try {
            toolbar.setBackgroundColor(Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR")));
        } catch (Exception e) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.darkish_purple));
        }
        setSupportActionBar(toolbar);
        backButton = (ImageView) toolbar.findViewById(R.id.backBtn);
        MCTextView titleBar = (MCTextView) toolbar.findViewById(R.id.title_bar);
        titleBar.setText(getIntent().getStringExtra("title"));
        TextView toolbarAction = (TextView) toolbar.findViewById(R.id.toolbar_action);
        toolbarAction.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_left);
        drawable.setColorFilter(getResources().getColor(R.color.white_two), PorterDuff.Mode.SRC_IN);
        backButton.setImageDrawable(drawable);
    }

    /**
     * onPageFinished runs the injected initializeReflowAble after every chapter load.
     * shouldOverrideUrlLoading returns true for every navigation, so the web view never leaves the
     * loaded chapter. Any navigation hides the progress dialog, and one ending in setPageProgress
     * performs the one-time seek.
     */
    private class PageWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webView.loadUrl("javascript:initializeReflowAble();");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppPreferences.hideProgressDialog(EpubActivity.this);
            if (url.endsWith("setPageProgress")) {
                if (!progressApplied) {
                    progressApplied = true;
                    seekToProgress(progress);
                }
            }
            return true;
        }
    }
}
