package com.telvero.ml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;
import com.telvero.ml.activities.HelpActivity;
import com.telvero.ml.activities.EmailSendActivity;
import com.telvero.ml.activities.NotificationForHtmlActivity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.customviews.PermissionDialog;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.pojo.SnippetDetailsPojo;
import com.telvero.ml.receivers.GeofenceReceiver;
import com.telvero.ml.receivers.SnippetAlarmReceiver;
import com.telvero.ml.receivers.TrackingAlaramReceiver;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.CourseDatabase;
import com.telvero.ml.utils.ParcelHelper;
import com.telvero.ml.utils.PalmLeafDatabaseHelper;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvero.ml.pojo.LearningHourBean;
import com.telvero.ml.services.DownloadItem;
import com.telvero.ml.services.DownloadingService;
import com.telvero.ml.services.LearningHourDataSyncService;
import com.telvero.ml.services.SynchronizeDataService;
import com.telvero.ml.dbpojo.LessonProgressPojo;
import com.telvero.ml.dbpojo.ParcelableRecord;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import android.media.MediaPlayer;
import android.widget.VideoView;
import com.telvero.ml.activities.AudioPlayActivity;
import com.telvero.ml.activities.VedioDisplayActivity;
import com.telvero.ml.utils.IntentExtraKeys;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.activities.SplashActvity;
import org.robolectric.android.controller.ActivityController;
import com.telvero.ml.bookaudiovideo.AudioPlayerActivity;
import com.telvero.ml.bookaudiovideo.AudioVideoBooksDescription;
import com.telvero.ml.pojo.CourseDetailNew;
import com.telvero.ml.bookaudiovideo.VideoPlayerActivity;
import com.telvero.ml.BulletinPdfOpener;
import com.telvero.ml.bookaudiovideo.BlankReadPdfActivity;
import com.telvero.ml.bookaudiovideo.EpubActivity;
import com.telvero.ml.bookaudiovideo.InteractiveVideoActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/** Media players and readers, downloads, background sync, alarms, receivers and small dialogs. */
public class MediaTest extends AppTestBase {

    // ---- course description --------------------------------------------------------------------

    @Test
    public void audioVideoAndBookCoursesShowTheirDetailsAndTheAudioDownloadsAndPlays() throws Exception {
        Activity home = Robolectric.buildActivity(MainDrawerActivity.class, signIn(ASHA)).setup().get();
        AudioVideoBooksDescription video = openFromCourseList(home, "204", "SAF-001", "AUDIO_VIDEO");
        assertDetails(video, "Fire Safety Basics", "Safety Team", "Free");
        AudioVideoBooksDescription book = openFromCourseList(home, "206", "SAL-300", "BOOKSUMMARIES");
        assertDetails(book, "The Trusted Advisor in Brief", "Sales Academy", "4.99");
        AudioVideoBooksDescription audio = openFromCourseList(home, "205", "SAF-002", "AUDIO_VIDEO");
        assertDetails(audio, "First Aid on the Go", "Dr. Mira Sen", "Free");

        // Download: the size dialog, its download button, then the screen reopens as enrolled.
        downloadFromItsPage(audio);
        Intent enrolled = nextScreen(audio);
        assertEquals(AudioVideoBooksDescription.class.getName(), enrolled.getComponent().getClassName());
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(new File(AppHelper.getCourseDir("SAF-002", app), "document/first-aid.mp3").exists());
        assertEquals("Dr. Mira Sen", ((MlearningApplication) app).getSessionManager().getAudioVideoBookDetails(205).getAuthor());
        assertTrue(server.findUser(ASHA).getAsJsonArray("ongoing_courses").contains(new com.google.gson.JsonPrimitive("205")));

        AudioVideoBooksDescription again = Robolectric.buildActivity(AudioVideoBooksDescription.class, enrolled).setup().get();
        assertEquals("Play", ((TextView) again.findViewById(R.id.download_for_offline_btn)).getText().toString());
        again.findViewById(R.id.downloadlayout).performClick();
        Intent player = shadowOf(again).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), player.getComponent().getClassName());
    }

    /** Taps the course page's download button, then the size dialog's download button. */
    private static void downloadFromItsPage(AudioVideoBooksDescription course) {
        // Robolectric's file systems report no free space; a phone has some (1 GB here).
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 262144, 262144, 262144);
        course.findViewById(R.id.downloadlayout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.download_file) != null)
                .findFirst().get().findViewById(R.id.download_file).performClick();
    }

    /** A click on the course's row in the learning list, as CourseListAdapter sets it up. */
    private static AudioVideoBooksDescription openFromCourseList(Activity home, String id, String code, String vehicle) throws InterruptedException {
        CourseDetailNew course = new CourseDetailNew();
        course.setmCourseID(id);
        course.setmCourseCode(code);
        course.setmVehicleType(vehicle);
        course.setmCourseType("");
        course.setmCourseTitle(code);
        AppHelper.createCourseClickListener(course, "Assigned_courses", home, (MlearningApplication) home.getApplication(), home)
                .onClick(new View(home));
        Intent details = nextScreen(home);
        assertEquals(AudioVideoBooksDescription.class.getName(), details.getComponent().getClassName());
        return Robolectric.buildActivity(AudioVideoBooksDescription.class, details).setup().get();
    }

    private static void assertDetails(Activity screen, String title, String author, String price) {
        assertEquals(title, ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals(author, ((TextView) screen.findViewById(R.id.author)).getText().toString());
        assertEquals(price, ((TextView) screen.findViewById(R.id.price)).getText().toString());
    }

    // ---- course players -----------------------------------------------------------------------

    @Test
    public void courseAudioAndVideoPlayFromWhereTheUserLeftAndLogTheListeningTime() throws Exception {
        signIn(ASHA);
        Application app = RuntimeEnvironment.getApplication();
        File document = new File(AppHelper.getCourseDir("SAF-001", app), "document");
        File audio = write(new File(document, "exits.mp3").getPath(), "exits");
        File video = write(new File(document, "drill.mp4").getPath(), "drill");
        // Robolectric decodes no media: each source gets the length a device would read from the file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120000, 0));

        ActivityController<AudioPlayerActivity> audioScreen = Robolectric.buildActivity(AudioPlayerActivity.class, player(app, AudioPlayerActivity.class, audio, 50)).setup();
        AudioPlayerActivity player = audioScreen.get();
        assertEquals("Fire Safety Basics", ((TextView) player.findViewById(R.id.title_bar)).getText().toString());
        assertEquals("02:00", ((TextView) player.findViewById(R.id.completeTimerTextView)).getText().toString());
        MediaPlayer media = ReflectionHelpers.getField(player, "mediaPlayer");
        assertTrue(media.isPlaying());
        assertTrue(media.getCurrentPosition() >= 60000 && media.getCurrentPosition() < 61000);
        Thread.sleep(1100);
        player.findViewById(R.id.btnPlayPause).performClick();
        player.findViewById(R.id.backBtn).performClick();
        assertEquals(50, shadowOf(player).getResultIntent().getIntExtra("progress", -1));

        ActivityController<VideoPlayerActivity> videoScreen = Robolectric.buildActivity(VideoPlayerActivity.class, player(app, VideoPlayerActivity.class, video, 0)).setup();
        assertEquals("Fire Safety Basics", ((TextView) videoScreen.get().findViewById(R.id.title_bar)).getText().toString());
        ShadowVideoView screen = shadowOf((VideoView) videoScreen.get().findViewById(R.id.video_player_view));
        assertEquals(video.getCanonicalPath(), new File(screen.getVideoPath()).getCanonicalPath());
        assertEquals(ShadowVideoView.START, screen.getCurrentVideoState());
        Thread.sleep(1100);
        videoScreen.pause();

        // Both sessions are stored as the course's learning hours, for the next upload.
        ArrayList<LearningHourBean> hours = ((MlearningApplication) app).getSessionManager().getLearningHours("204");
        assertEquals(2, hours.stream().filter(hour -> "-99".equals(hour.getModuleId())).count());
    }

    @Test
    public void courseAudioWhoseFileIsGoneSaysFileNotFoundAndCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File gone = new File(AppHelper.getCourseDir("SAF-001", app), "document/exits.mp3");

        AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class, player(app, AudioPlayerActivity.class, gone, 50)).setup().get();

        assertEquals(app.getString(R.string.file_not_found) + gone.getPath(), ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    @Test
    public void interactiveVideoPausesWithTheScreenAndTurnsAsItsPageAsks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File page = write(new File(AppHelper.getCourseDir("SAF-001", app), "document/index.html").getPath(), "<html></html>");
        ActivityController<InteractiveVideoActivity> controller = Robolectric.buildActivity(InteractiveVideoActivity.class,
                player(app, InteractiveVideoActivity.class, page, 0)).setup();
        InteractiveVideoActivity screen = controller.get();
        WebView web = screen.findViewById(R.id.smallflashcard_image);
        assertEquals("javascript:startInteractiveVideo();", shadowOf(web).getLastLoadedUrl());

        // At its question the page turns the screen and waits for the answer.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "js:{\"Orientation\":2}");
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        controller.pause();
        assertEquals("javascript:pauseInteractiveVideo();", shadowOf(web).getLastLoadedUrl());
        screen.findViewById(R.id.close).performClick();
        assertEquals(100, shadowOf(screen).getResultIntent().getIntExtra("progress", -1));
    }

    // ---- book summaries ----------------------------------------------------------------------

    @Test
    public void epubBookIsReadPageByPageToTheEnd() throws Exception {
        String book = writeThreeChapterBook();
        EpubActivity reader = openEpub(book, 0);
        WebView page = reader.findViewById(R.id.webView);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Chapter one"));

        reader.nextPage();
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Chapter two"));
        assertEquals("file://" + book + "OEBPS/", shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
        reader.previousPage();
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Chapter one"));
        reader.nextPage();
        reader.nextPage();
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Chapter three"));
        reader.findViewById(R.id.backBtn).performClick();
        assertEquals(100, shadowOf(reader).getResultIntent().getIntExtra("progress", -1));
    }

    @Test
    public void epubBookReopensAtTheChapterWhereTheUserLeft() throws Exception {
        // Left on the second of three chapters, the course description hands back the 33 it stored.
        EpubActivity reader = openEpub(writeThreeChapterBook(), 33);
        WebView page = reader.findViewById(R.id.webView);

        // The page asks for the stored progress once it is laid out (Robolectric runs no JavaScript).
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "js:setPageProgress");

        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Chapter two"));
        reader.findViewById(R.id.backBtn).performClick();
        assertEquals(33, shadowOf(reader).getResultIntent().getIntExtra("progress", -1));
    }

    /** An EPUB book summary of three chapters, as a course's download unpacks it. */
    private String writeThreeChapterBook() throws Exception {
        String book = new File(AppHelper.getCourseDir("BKS-001", RuntimeEnvironment.getApplication()), "document/summary").getPath() + "/";
        write(book + "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>");
        write(book + "OEBPS/content.opf", "<package><metadata/><manifest>"
                + "<item id=\"c1\" href=\"one.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"c2\" href=\"two.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"c3\" href=\"three.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "</manifest><spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/><itemref idref=\"c3\"/></spine></package>");
        for (String chapter : new String[]{"one", "two", "three"}) {
            write(book + "OEBPS/" + chapter + ".xhtml", "<html><head></head><body><p>Chapter " + chapter + "</p></body></html>");
        }
        return book;
    }

    /** As the course description screen opens an EPUB book summary at its stored progress. */
    private EpubActivity openEpub(String book, int progress) {
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(EpubActivity.class, new Intent(app, EpubActivity.class)
                .putExtra("path", book).putExtra("title", "Ten Habits").putExtra(AppHelper.courseCodeParam, "BKS-001")
                .putExtra("course_id", "205").putExtra("progress", progress).putExtra("courseType", "Ongoing_courses")).setup().get();
    }

    @Test
    public void pdfBookSummaryOpensInThePdfViewer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File pdf = new File(AppHelper.getCourseDir("BKS-002", app), "document/summary.pdf");
        write(pdf.getPath(), "%PDF-1.4\n1 0 obj << /Type /Page >> endobj\n2 0 obj << /Type /Page >> endobj\n%%EOF");
        // As the course description screen opens a PDF book summary.
        Activity blank = Robolectric.buildActivity(BlankReadPdfActivity.class, new Intent(app, BlankReadPdfActivity.class)
                .putExtra("path", pdf.getPath()).putExtra("title", "Ten Habits")).setup().get();
        Intent viewer = shadowOf(blank).getNextStartedActivity();
        assertTrue(blank.isFinishing());

        Activity opener = Robolectric.buildActivity(BulletinPdfOpener.class, viewer).setup().get();

        assertEquals("Ten Habits", ((TextView) opener.findViewById(R.id.pdf_title)).getText().toString());
        assertEquals(View.GONE, opener.findViewById(R.id.progress).getVisibility());
    }

    private static File write(String path, String text) throws java.io.IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    /** The intent the course description screen sends to its players. */
    private static Intent player(Context context, Class<?> screen, File file, int progress) {
        return new Intent(context, screen).putExtra("path", file.getPath()).putExtra("title", "Fire Safety Basics")
                .putExtra(AppHelper.courseCodeParam, "SAF-001").putExtra("course_id", "204").putExtra("progress", progress);
    }

    // ---- attachment players -------------------------------------------------------------------

    @Test
    public void attachmentAudioAndVideoOpenAndPlay() throws Exception {
        signIn(ASHA);
        Application app = RuntimeEnvironment.getApplication();
        File audio = attachment(app, "briefing.mp3");
        File video = attachment(app, "walkthrough.mp4");
        // Robolectric decodes no media: each source gets the length a device would read from the file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(95000, 0));

        // As an approval's or application's attachment row opens them.
        AudioPlayActivity player = Robolectric.buildActivity(AudioPlayActivity.class, new Intent(app, AudioPlayActivity.class)
                .putExtra("VEDIO_URL", audio.getPath()).putExtra(IntentExtraKeys.titleExtra, "REQ-7")).setup().get();
        VedioDisplayActivity viewer = Robolectric.buildActivity(VedioDisplayActivity.class, new Intent(app, VedioDisplayActivity.class)
                .putExtra("VEDIO_URL", video.getPath()).putExtra(IntentExtraKeys.titleExtra, "REQ-7")).setup().get();

        assertEquals("REQ-7", ((TextView) player.findViewById(R.id.title_bar)).getText().toString());
        assertEquals("01:35", ((TextView) player.findViewById(R.id.completeTimerTextView)).getText().toString());
        MediaPlayer media = ReflectionHelpers.getField(player, "mediaPlayer");
        assertTrue(media.isPlaying());
        player.findViewById(R.id.btnPlayPause).performClick();
        assertFalse(media.isPlaying());

        assertEquals("REQ-7", ((TextView) viewer.findViewById(R.id.title_bar)).getText().toString());
        ShadowVideoView screen = shadowOf((VideoView) viewer.findViewById(R.id.videoView));
        assertEquals(video.getPath(), screen.getVideoURIString());
        assertEquals(ShadowVideoView.START, screen.getCurrentVideoState());
    }

    @Test
    public void attachmentAudioThatIsGoneSaysFileNotFound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String gone = new File(app.getFilesDir(), "gone.mp3").getPath();

        Robolectric.buildActivity(AudioPlayActivity.class, new Intent(app, AudioPlayActivity.class).putExtra("VEDIO_URL", gone)).setup();

        assertEquals(app.getString(R.string.file_not_found) + gone, ShadowToast.getTextOfLatestToast());
    }

    private static File attachment(Context context, String name) throws java.io.IOException {
        File file = new File(context.getFilesDir(), name);
        Files.write(file.toPath(), name.getBytes());
        return file;
    }

    // ---- Learning Byte banner -----------------------------------------------------------------

    @Test
    public void learningByteBannerShowsTheServersMessageAndOpensItsPageOnTap() throws Exception {
        JsonObject feature = new JsonObject();
        feature.addProperty("status", 1);
        server.company().getAsJsonObject("config").add("INFOTAINMENT", feature);
        signIn(ASHA);
        Application app = RuntimeEnvironment.getApplication();
        File content = AppHelper.getLearningContentDir(app);

        // The launcher's session check stores the company's settings, with the banner switched on;
        // the home screen opened next time starts it.
        Intent fromLauncher = nextScreen(Robolectric.buildActivity(SplashActvity.class).setup().get());
        Robolectric.buildActivity(MainDrawerActivity.class, fromLauncher).setup();
        waitUntil(() -> AppPreferences.getPrefInt("INFOTAINMENT") == 1);
        ActivityController<MainDrawerActivity> home = Robolectric.buildActivity(MainDrawerActivity.class, fromLauncher).setup();
        waitUntil(() -> new File(content, "PRD-100/bundles/bundles.html").exists() && new File(content, "SAF-001/exits/exits.html").exists());
        // Five minutes pass before the first message is due.
        Object banner = ReflectionHelpers.getField(home.get(), "infotainmentController");
        ReflectionHelpers.setField(banner, "lastShownMinute", (int) ReflectionHelpers.getField(banner, "lastShownMinute") - 5);
        home.pause().resume();

        View layout = home.get().findViewById(R.id.infotainment_layout);
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals("Did you know? Bundles sell twice as well when shown first.",
                ((TextView) layout.findViewById(R.id.moodResponseView)).getText().toString());
        layout.performClick();

        Intent page = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(NotificationForHtmlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Learning Byte", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("HTML_LINK").endsWith("/PRD-100/bundles/bundles.html"));
        assertEquals("Y", ((MlearningApplication) app).getSessionManager().getInfotainmentItems("Y", false).get(0).getIsShown());
        JsonObject asha = server.findUser(ASHA);
        waitUntil(() -> asha.has("learning_byte_views") && asha.has("learning_byte_clicks"));
        assertEquals(1, asha.get("learning_byte_views").getAsInt());
        assertEquals(1, asha.get("learning_byte_clicks").getAsInt());
    }

    // ---- downloads and background sync -------------------------------------------------------

    @Test
    public void downloadServiceFetchesTwoFilesAndReportsEachDone() throws Exception {
        signIn(ASHA);
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Integer> progress = listenForDownloads(app, DownloadingService.progressAction);
        File pdf = new File(app.getFilesDir(), "price-list-2027.pdf");
        File video = new File(app.getFilesDir(), "safety-walkthrough.mp4");

        DownloadingService service = Robolectric.buildService(DownloadingService.class).create().get();
        service.onStartCommand(download(app, "price-list-2027.pdf", pdf, 0), 0, 1);
        service.onStartCommand(download(app, "safety-walkthrough.mp4", video, 1), 0, 2);

        waitUntil(() -> progress.size() == 2 && progress.values().stream().allMatch(p -> p == 100));
        assertEquals(text(server.data().getAsJsonArray("media_files").get(0)), new String(Files.readAllBytes(pdf.toPath())));
        assertEquals(text(server.data().getAsJsonArray("media_files").get(1)), new String(Files.readAllBytes(video.toPath())));
    }

    @Test
    public void downloadServiceFetchesAFileAgainAfterItsCopyWasRemoved() throws Exception {
        signIn(ASHA);
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Integer> cancelled = listenForDownloads(app, DownloadingService.cancelAction);
        File pdf = new File(app.getFilesDir(), "price-list-2027.pdf");
        DownloadingService service = Robolectric.buildService(DownloadingService.class).create().get();
        Map<String, ? extends android.os.AsyncTask<?, ?, ?>> tasks = ReflectionHelpers.getField(service, "tasks");
        service.onStartCommand(download(app, "price-list-2027.pdf", pdf, 0), 0, 1);
        waitUntil(() -> !tasks.isEmpty() && tasks.values().stream().allMatch(t -> t.getStatus() == android.os.AsyncTask.Status.FINISHED));
        assertTrue(pdf.delete());

        // The row's file is gone, so a tap starts the same download again.
        service.onStartCommand(download(app, "price-list-2027.pdf", pdf, 0), 0, 2);

        waitUntil(() -> cancelled.containsKey("0") || (!tasks.isEmpty() && tasks.values().stream().allMatch(t -> t.getStatus() == android.os.AsyncTask.Status.FINISHED)));
        assertFalse(cancelled.containsKey("0"));
        assertEquals(text(server.data().getAsJsonArray("media_files").get(0)), new String(Files.readAllBytes(pdf.toPath())));
    }

    @Test
    public void downloadOfAFileTheServerLacksIsCancelledAndLeavesNoFile() throws Exception {
        signIn(ASHA);
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Integer> cancelled = listenForDownloads(app, DownloadingService.cancelAction);
        File missing = new File(app.getFilesDir(), "missing.pdf");

        Robolectric.buildService(DownloadingService.class).create().get().onStartCommand(download(app, "missing.pdf", missing, 3), 0, 1);

        waitUntil(() -> cancelled.containsKey("3"));
        assertFalse(missing.exists());
    }

    /** The intent a drive or bulletin row sends for a file of the stand-in. */
    private Intent download(Context context, String name, File target, int position) {
        DownloadItem item = new DownloadItem();
        item.setId(server.url() + "media/files/" + name);
        item.setLabel(name);
        item.setFilePath(target.getPath());
        item.setPosition(position);
        return new Intent(context, DownloadingService.class).putExtra("ENTITY", item).setAction("START");
    }

    /** As the drive and bulletin screens listen: the progress per file id, or per position for a cancel. */
    private static Map<String, Integer> listenForDownloads(Context context, String action) {
        Map<String, Integer> seen = new ConcurrentHashMap<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String[] ids = intent.getStringArrayExtra("packetIds");
                int[] values = intent.getIntArrayExtra("ITEM_PROGRESS");
                for (int i = 0; ids != null && i < ids.length; i++) {
                    // Two download threads broadcast each other's progress too, in either order: keep the highest.
                    seen.merge(ids[i].substring(ids[i].lastIndexOf('/') + 1), values[i], Math::max);
                }
                if (ids == null) {
                    seen.put(String.valueOf(intent.getIntExtra("ITEM_POSITION", -1)), intent.getIntExtra("ITEM_PROGRESS", -1));
                }
            }
        }, new IntentFilter(action));
        return seen;
    }

    private static String text(JsonElement file) {
        return file.getAsJsonObject().get("content").getAsString();
    }

    @Test
    public void reconnectSendsOfflineNotifyCourseFlashCardSettingsLearningHoursAndCardStatuses() throws Exception {
        signIn(ASHA);
        Application app = RuntimeEnvironment.getApplication();
        // Stored while offline: a course to be notified of, flash cards to switch off, two learning
        // hours and two flash-card statuses.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("notify", true).putInt("notify_cid", 204).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Deactive", true).commit();
        CourseDatabase db = ((MlearningApplication) app).getSessionManager();
        db.insertLearningHours(new ArrayList<>(Arrays.asList(hour("201", "SAL-101", "1000", "1600"), hour("202", "SAL-210", "2000", "2300"))));
        db.insertFlashCardStatus("201", "1", "2", "read", "2026-12-14");
        db.insertFlashCardStatus("201", "4", "5", "skipped", "2026-12-14");

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runStartedService(app, SynchronizeDataService.class);
        runStartedService(app, LearningHourDataSyncService.class);

        JsonObject asha = server.findUser(ASHA);
        waitUntil(() -> asha.has("flashcard_settings") && asha.has("notified_courses") && asha.has("flash_card_statuses"));
        assertEquals("204", asha.getAsJsonArray("notified_courses").get(0).getAsString());
        assertEquals("inactive", asha.get("flashcard_settings").getAsString());
        assertEquals(2, asha.getAsJsonArray("flash_card_statuses").size());
        assertEquals("skipped", asha.getAsJsonArray("flash_card_statuses").get(1).getAsJsonObject().get("card_status").getAsString());
        assertEquals(600, asha.getAsJsonObject("learning").getAsJsonObject("201").get("seconds").getAsInt());
        assertEquals(300, asha.getAsJsonObject("learning").getAsJsonObject("202").get("seconds").getAsInt());
        // Marked sent: the flags are cleared, the statuses and learning hours deleted.
        waitUntil(() -> !PreferenceManager.getDefaultSharedPreferences(app).getBoolean("Deactive", true)
                && !app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getBoolean("notify", true));
        waitUntil(() -> "".equals(db.getFlashCardsJson()) && db.getLearningHours(null).isEmpty());
    }

    @Test
    public void reconnectSendsCourseProgressStoredOfflineAndMarksItSent() throws Exception {
        signIn(ASHA);
        Application app = RuntimeEnvironment.getApplication();
        CourseDatabase db = ((MlearningApplication) app).getSessionManager();
        // Stored while offline: the first module's two cards of courses 201 and 202 done, each module at 100 %.
        for (int course : new int[]{201, 202}) {
            db.insertItemViewPaths(course, (MlearningApplication) app, Arrays.asList(new ParcelableRecord(course, 1, 2, "completed", 1),
                    new ParcelableRecord(course, 1, 3, "completed", 1)));
            db.updateProgressDetail(module(course, 1));
        }
        db.updateScore("201", "80");

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runStartedService(app, SynchronizeDataService.class);

        JsonObject asha = server.findUser(ASHA);
        waitUntil(() -> asha.has("learning") && asha.getAsJsonObject("learning").has("202") && db.getProgressDetails(false, "").isEmpty());
        JsonObject learning = asha.getAsJsonObject("learning");
        assertEquals(2, learning.getAsJsonObject("201").getAsJsonObject("items").size());
        assertEquals("completed", learning.getAsJsonObject("202").getAsJsonObject("items").getAsJsonObject("3").get("status").getAsString());
        // Marked sent: no card status of either course is left to send.
        assertTrue(db.getCardRecords(201, true).isEmpty());
        assertTrue(db.getCardRecords(202, true).isEmpty());
        // The game score played offline too, though no screen waits for the answer.
        waitUntil(() -> db.getUnsyncedGames().isEmpty());
    }

    @Test
    public void finishedAudioCourseSyncAnsweredAfterAReconnectSyncStillGoesOnOnItsScreen() throws Exception {
        Activity home = Robolectric.buildActivity(MainDrawerActivity.class, signIn(ASHA)).setup().get();
        AudioVideoBooksDescription audio = openFromCourseList(home, "205", "SAF-002", "AUDIO_VIDEO");
        downloadFromItsPage(audio);
        AudioVideoBooksDescription course = Robolectric.buildActivity(AudioVideoBooksDescription.class, nextScreen(audio)).setup().get();
        course.findViewById(R.id.downloadlayout).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // Listened to the end: the screen starts its course sync; then the network comes back, queuing a full sync.
        shadowOf(course).receiveResult(shadowOf(course).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("progress", 100));
        Intent courseSync = shadowOf(app).getNextStartedService();
        assertEquals(333, courseSync.getIntExtra("syncType", 0));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent[] fullSync = new Intent[1];
        waitUntil(() -> (fullSync[0] = shadowOf(app).getNextStartedService()) != null
                && SynchronizeDataService.class.getName().equals(fullSync[0].getComponent().getClassName()));

        // The service handles both, one after the other, before the course sync's answer is in.
        SynchronizeDataService service = Robolectric.buildIntentService(SynchronizeDataService.class, courseSync).create().get();
        for (Intent intent : new Intent[]{courseSync, fullSync[0]}) {
            ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        }
        // The course sync's answer still reaches the screen, which goes on to upload the course's learning hours.
        waitUntil(() -> {
            Intent next = shadowOf(app).getNextStartedService();
            return next != null && next.hasExtra("receiverTagLearning");
        });
    }

    private static LessonProgressPojo module(int courseId, int moduleId) {
        LessonProgressPojo module = new LessonProgressPojo();
        module.setCourseId(courseId);
        module.setModuleId(moduleId);
        module.setProgress(100);
        module.setStatus("completed");
        module.setSync("F");
        return module;
    }

    private static LearningHourBean hour(String courseId, String code, String start, String end) {
        LearningHourBean hour = new LearningHourBean();
        hour.setCourseId(courseId);
        hour.setCourseCode(code);
        hour.setModuleId("1");
        hour.setLpItemId("2");
        hour.setStartTime(start);
        hour.setEndTime(end);
        return hour;
    }

    /** Robolectric records a started service without running it: runs the one the app started, as the system would. */
    private static void runStartedService(Application app, Class<? extends android.app.Service> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && type.getName().equals(started[0].getComponent().getClassName()));
        Robolectric.buildService(type, started[0]).create().startCommand(0, 1);
    }

    // ---- alarms and receivers ----------------------------------------------------------------

    @Test
    public void courseReminderRearmsForTheLearningHourUntilTheCourseIsDone() throws Exception {
        signIn(ASHA);
        Application app = RuntimeEnvironment.getApplication();
        Calendar inAnHour = Calendar.getInstance();
        inAnHour.add(Calendar.HOUR_OF_DAY, 1);
        AppPreferences.setLearningHour(app, inAnHour.get(Calendar.HOUR_OF_DAY) * 60 + inAnHour.get(Calendar.MINUTE));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        TrackingAlaramReceiver.scheduleAlarm(app, "204", 0);

        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        inAnHour.set(Calendar.SECOND, 0);
        long expected = inAnHour.getTimeInMillis();
        assertTrue(Math.abs(next.triggerAtTime - expected) < 60000 || Math.abs(next.triggerAtTime - expected + 86400000L) < 60000);

        // Once the course is completed the alarm cancels itself.
        ((MlearningApplication) app).getSessionManager().updateCourseCompletion("204", "SAF-001");
        next.operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void snippetAlarmOpensTheSnippetPopUpUntilItsEndDate() throws Exception {
        signIn(ASHA);
        Application app = RuntimeEnvironment.getApplication();
        CourseDatabase db = new CourseDatabase(app);
        // As the snippet settings screen stores them.
        db.insertSnippetSettings(203, "2026-01-01", "2099-12-31", "09:00:00", "18:00:00", 0, "PRD-100", "The Product Range");
        db.insertSnippetSettings(205, "2020-01-01", "2020-12-31", "09:00:00", "18:00:00", 0, "PRD-200", "Old range");

        app.sendBroadcast(snippetAlarm(app, "203", "file:///snippets/range.html"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent popUp = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationForHtmlActivity.class.getName(), popUp.getComponent().getClassName());
        assertEquals("file:///snippets/range.html", popUp.getStringExtra("HTML_LINK"));

        // A snippet whose end date has passed opens nothing.
        app.sendBroadcast(snippetAlarm(app, "205", "file:///snippets/old.html"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void geofenceTransitionIsNotifiedAndLogged() throws Exception {
        signIn(ASHA);
        Application app = RuntimeEnvironment.getApplication();
        Geofence office = new Geofence.Builder().setRequestId("Head office").setCircularRegion(12.97, 77.59, 100)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build();
        ArrayList<byte[]> fences = new ArrayList<>();
        fences.add(SafeParcelableSerializer.serializeToBytes((com.google.android.gms.common.internal.safeparcel.SafeParcelable) office));
        // The extras Play services' location service puts on a geofence's PendingIntent.
        Intent event = new Intent(app, GeofenceReceiver.class)
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences);

        app.sendBroadcast(event);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("DB Entering to Head office",
                shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence("android.text").toString());
        try (Cursor log = PalmLeafDatabaseHelper.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT place, transition FROM geofence_log", null)) {
            assertTrue(log.moveToFirst());
            assertEquals("Head office", log.getString(0));
            assertEquals("ENTER", log.getString(1));
        }
    }

    private static Intent snippetAlarm(Context context, String courseId, String html) {
        SnippetDetailsPojo details = new SnippetDetailsPojo();
        details.setCourseid(courseId);
        details.setHtmlLink(html);
        return new Intent(context, SnippetAlarmReceiver.class).putExtra("courseDetails", ParcelHelper.serialize(details));
    }

    // ---- small dialogs -----------------------------------------------------------------------

    @Test
    public void deletingADownloadedCourseRemovesItsFiles() throws Exception {
        signIn(ASHA);
        Application app = RuntimeEnvironment.getApplication();
        File course = new File(AppHelper.getLearningContentDir(app), "SAL-101");
        assertTrue(new File(course, "document").mkdirs());
        assertTrue(new File(course, "document/index.html").createNewFile());
        Activity host = Robolectric.buildActivity(HelpActivity.class).setup().get();
        View row = new View(host);
        // As the course lists attach it to a downloaded course's row.
        DateUtils.attachLongClickDialog(row, "SAL-101", "Opening a Sales Conversation", host);

        row.performLongClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.display_tv)).getText().toString().contains("Opening a Sales Conversation"));
        confirm.findViewById(R.id.tv_ok).performClick();

        assertFalse(course.exists());
        assertFalse(confirm.isShowing());
    }

    @Test
    public void signInAsksForLocationWithThePermissionDialog() throws Exception {
        EmailSendActivity screen = Robolectric.buildActivity(EmailSendActivity.class, chooseServer()).setup().get();
        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            dialog = shown instanceof PermissionDialog ? shown : dialog;
        }
        assertEquals(screen.getString(R.string.palmleaf_location_access),
                ((TextView) dialog.findViewById(R.id.permission_msg)).getText().toString());

        dialog.findViewById(R.id.permission_continue).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(screen).getLastRequestedPermission().requestedPermissions[0].contains("LOCATION"));
    }

    @Test
    public void httpAuthenticationReloadsTheSignOnPageWithTheCredentials() throws Exception {
        EmailSendActivity screen = Robolectric.buildActivity(EmailSendActivity.class, chooseServer()).setup().get();
        ((EditText) screen.findViewById(R.id.email_et)).setText("omar.haddad@eastwind.example");
        screen.findViewById(R.id.send_email).performClick();
        WebView[] webView = new WebView[1];
        waitUntil(() -> (webView[0] = ReflectionHelpers.getField(screen, "webView")) != null);
        String page = "https://127.0.0.1:" + server.port() + "/sso/login";
        shadowOf(webView[0]).getWebViewClient().shouldOverrideUrlLoading(webView[0], page);

        shadowOf(webView[0]).getWebViewClient().onReceivedHttpAuthRequest(webView[0], null, "127.0.0.1", "staff");
        android.app.AlertDialog login = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) login.findViewById(R.id.username_edit)).setText("omar");
        ((TextView) login.findViewById(R.id.password_edit)).setText("s3cret");
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("https://omar:s3cret@127.0.0.1:" + server.port() + "/sso/login", shadowOf(webView[0]).getLastLoadedUrl());
    }
}
