/*
 * Shows the detail screen for one audio, video or book-summary course, downloads its content and
 * opens the matching player or reader once the content is on disk. onCreate reads the course
 * record from the launching intent and sets up one of three button states: redownload, Play/Read,
 * or enroll/download. The state depends on the course type and on whether the course folder
 * exists. The player activities report progress back through onActivityResult, which writes
 * enrollment, lesson progress and learning status to the session database. At 100 percent it
 * starts a sync whose results reach onResult and end on the analytics screen, online or offline.
 * lessonId, totalLessons and progressTracker are set in openContent and must be set before any
 * player result arrives.
 */
package com.telvero.ml.bookaudiovideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.gson.JsonObject;
import com.telvero.ml.activities.AnalyticsActivity;
import com.telvero.ml.activities.BaseActivity;
import com.telvero.ml.activities.CourseDownloader;
import com.telvero.ml.activities.WriteReviewActivity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.GaEventKeys;
import com.telvero.ml.common.IntentKeys;
import com.telvero.ml.common.QgEventKeys;
import com.telvero.ml.dbpojo.AddressSettingsPojo;
import com.telvero.ml.dbpojo.LessonProgressPojo;
import com.telvero.ml.dbpojo.ParcelableRecord;
import com.telvero.ml.dbpojo.ProfileSummary;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.json.ContentParser;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.json.ZipExtractor;
import com.telvero.ml.listeners.ToggleListener;
import com.telvero.ml.pojo.AnalyticsPojo;
import com.telvero.ml.pojo.CourseDescriptionDetailPojo;
import com.telvero.ml.pojo.CourseLessonDetailsPojo;
import com.telvero.ml.pojo.DatabaseContentPojo;
import com.telvero.ml.pojo.PointsBreakupsInnerPojo;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.services.LearningHourDataSyncService;
import com.telvero.ml.snippet.ContentFetchTask;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.CourseDataSaver;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.utils.ResultRelay;
import com.telvero.ml.utilites.AssetCopier;
import com.telvero.ml.view.MCTextViewRegular;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ToggleListener so that a returning network re-enables the download button, and
 * ResultRelay.ResultListener so that sync service results come back to onResult.
 */
public final class AudioVideoBooksDescription extends BaseActivity implements
		ToggleListener, ResultRelay.ResultListener {
	private MlearningApplication app;
	/**
	 * True only when the avb format type equals "epub", ignoring case. It selects the EPUB reader,
	 * the extraction in onReset, and the progress-reading branch for request code 3 in
	 * onActivityResult.
	 */
	private boolean isEpub;
	private CourseDescriptionDetailPojo courseDetail;
	private String lessonId;
	/**
	 * The avb vehicle type, replaced by the vehicle code when it is null or empty. It decides the
	 * icon, the Play/Read label and which player openContent starts.
	 */
	private String vehicleType;
	/**
	 * Read by onPrepareOptionsMenu. It is set to true only on the ongoing-course branch when the
	 * course folder exists.
	 */
	private boolean isDownloaded;
	private String thumbnailPath;
	private Activity activity;
	private CourseDownloader downloadTask;
	private ImageView thumbnailView;
	private int iconRes;
	/**
	 * Percentage from the last player result, or 100 on the PDF path. saveCourseEnrollment and
	 * updateLearningStatus read it, so it must be set before they run.
	 */
	private int progress;
	/**
	 * Stored progress row for the course's first lesson. Its progress value is passed to each
	 * player as the "progress" extra and is checked for 100 after a result.
	 */
	private LessonProgressPojo progressTracker;
	private MCTextViewRegular downloadButton;
	private LinearLayout downloadLayout;
	private int courseId;
	/**
	 * Filled by extractZip and iterated by extractZipEntries, so extractZipEntries depends on
	 * extractZip having run first.
	 */
	private ArrayList<ZipEntry> zipEntries;
	/**
	 * Lesson count kept as a string and parsed to int in saveCourseProgress. A non-numeric value
	 * makes that method log and write nothing.
	 */
	private String totalLessons;
	private Call<JsonObject> courseCall;
	public DatabaseContentPojo courseContent;
	/**
	 * True when the avb file name starts with "http". Remote items skip the export fetch and the
	 * expiry and space checks, and need a network connection to play.
	 */
	private boolean isRemote;
	/**
	 * Day, abbreviated month, year in the US locale; it must match the format of the course
	 * expiration date.
	 */
	private SimpleDateFormat dateFormat;
	/**
	 * Captured at construction and reduced to the start of its day in checkExpiryAndDownload
	 * through a format-then-parse round trip.
	 */
	private Date today;
	private ZipExtractor zipExtractor;
	public String exportSize;
	public String exportUrl;
	private ImageView backButton;
	private String courseCode;
	private Toolbar toolbar;
	/**
	 * Static, so the last progress record written by saveCourseProgress is readable without an
	 * instance of this screen.
	 */
	public static ParcelableRecord lastProgress;
	/**
	 * Static counterpart holding the last summary built by updateLearningStatus.
	 */
	public static ProfileSummary lastStatus;

	private ResultRelay syncReceiver;

	/**
	 * Ensures openAnalytics launches AnalyticsActivity at most once per instance, although its
	 * completion marking runs on every call.
	 */
	private boolean analyticsPending = true;
	/**
	 * Read once in onCreate. When true, showAnalyticsOrSync does nothing after a player finishes.
	 */
	private boolean isSynced;

	/**
	 * Fields are set in the no-argument constructor because the system creates the activity. today
	 * therefore holds the time of creation, not the time of the click.
	 */
	public AudioVideoBooksDescription() {
		super();
		dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
		today = new Date();
		zipExtractor = new ZipExtractor();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_vehicle_desc);
		activity = this;

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		MlearningUtils.applyThemeColor(activity, toolbar);
		setSupportActionBar(toolbar);

		// A Handler built with no arguments binds to the looper of the creating thread. Because
		// onCreate runs on the main thread, sync results are delivered there.
		syncReceiver = new ResultRelay(new Handler());
		syncReceiver.setListener(this);

		Context context = getApplicationContext();
		app = (MlearningApplication) getApplication();
		// Opens the session database before the first query. Later methods call open again before
		// their own queries.
		app.getSessionManager().open();

		courseDetail = new CourseDescriptionDetailPojo();

		Intent intent = getIntent();
		// The serialized record under courseDetailRequestKey is the screen's only source of course
		// data; the empty object created above is discarded.
		courseDetail = (CourseDescriptionDetailPojo) intent.getExtras()
				.getSerializable(AppHelper.courseDetailRequestKey);
		String formatType = courseDetail.getAvbFormatType();
		if (formatType != null && formatType.equalsIgnoreCase("epub"))
			isEpub = true;

		// A "Course_type" extra overrides the record's own course type. This value picks among the
		// three setup branches further down.
		String courseType = intent.hasExtra("Course_type") ? intent
				.getStringExtra("Course_type") : courseDetail.getCourse_type();
		vehicleType = courseDetail.getAvbVehicleType();

		if (vehicleType == null || vehicleType.equals(null)
				|| vehicleType.equals("")) {
			vehicleType = courseDetail.getVehicle_code();
		}

		// A non-numeric course id throws NumberFormatException here, before any view is bound.
		courseId = Integer.parseInt(courseDetail.getCourse_id());
		courseCode = courseDetail.getCourse_code();

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		TextView courseNameTextView = (TextView) findViewById(R.id.course_name_textView);
		courseNameTextView.setText(courseDetail.getCourse_title());
		ImageView vehicleIcon = (ImageView) findViewById(R.id.vehicle_icon);
		downloadLayout = (LinearLayout) findViewById(R.id.downloadlayout);
		MlearningUtils.applyThemeColor(activity, downloadLayout);
		downloadButton = (MCTextViewRegular) findViewById(R.id.download_for_offline_btn);
		setupToolbar(toolbar);
		// Any exception while binding, for example a null price or file name, shows the server
		// error toast and requests finish. finish only schedules the close, so the rest of
		// onCreate still runs.
		try {

			vehicleIcon.setVisibility(View.VISIBLE);
			AppHelper.setCourseTypeBackground(vehicleType, vehicleIcon);

			thumbnailView = (ImageView) findViewById(R.id.thumbnail);
			TextView name = (TextView) findViewById(com.comviva.palmleaf.R.id.title);
			TextView desc = (TextView) findViewById(R.id.desc);
			TextView author = (TextView) findViewById(R.id.author);
			TextView price = (TextView) findViewById(R.id.price);
			name.setText(courseDetail.getAvbTitle());
			desc.setText(courseDetail.getAvbDesc());
			author.setText(courseDetail.getAvbAuthor());
			String costPrice = courseDetail.getAvbPrice();
			// A price of exactly "0" is shown as "Free"; any other string, such as "0.00", is
			// shown unchanged.
			price.setText(costPrice.equals("0") ? "Free" : costPrice);
			isRemote = courseDetail.getAvbFileName().startsWith("http");

		} catch (Exception e) {
			Toast.makeText(context, getString(R.string.server_wrong_msg),
					Toast.LENGTH_SHORT).show();

			finish();
		}

		if (vehicleType != null) {
			// The audio/video type gets the audio drawable; every other non-null type gets the
			// book drawable. onResume uses it as the thumbnail placeholder, and it stays 0 when
			// vehicleType is null.
			iconRes = vehicleType.equalsIgnoreCase(AppHelper.audioVideoType) ? R.drawable.audo
					: R.drawable.book_crux;

		}

		isSynced = app.getSessionManager().isCourseDataSynced(courseId + "");

		// Only ongoing or completed courses look for content already on disk. Everything else goes
		// to the enroll/download setup.
		if ("Ongoing_courses".equals(courseType) || "completed".equals(courseType)) {

			ProfileSummary summary = null;
			try {
				app.getSessionManager().open();
				summary = app.getSessionManager().getLpView(Integer.valueOf(courseId));
			} catch (Exception e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
			// A summary of "100" with location "F" sends the user to the review screen and returns
			// early. isDownloaded then stays false and the menu is not invalidated.
			if (summary != null && "100".equals(summary.getSummary())
					&& "F".equals(summary.getLocation()) && null != courseDetail) {

				Intent mIntent = new Intent(activity,
						WriteReviewActivity.class);
				mIntent.putExtra("hide_back_button", true);
				mIntent.putExtra("course_code", courseCode);
				mIntent.putExtra("course_id", courseId + "");
				mIntent.putExtra("from_review", "coursedetails");
				startActivity(mIntent);
				return;
			}
			// The course folder is missing. The export details are fetched again and the button
			// becomes a redownload button with its own listener.
			if (!AppHelper.isFileDownloaded(
					AppHelper.learningContentFolder,
					courseDetail.getCourse_code(),
					(Context) activity)) {
				isDownloaded = false;
				fetchCourseById(false);
				downloadLayout.setVisibility(View.VISIBLE);
				Toast.makeText(activity, getString(R.string.redownload_message),
						Toast.LENGTH_SHORT).show();
				downloadButton.setText(getString(R.string.redownload_text));
				downloadLayout.setOnClickListener(new RedownloadClickListener());
			} else {
				// Downloaded content lives in the "document" subfolder of the course directory.
				// openContent, onReset and the thumbnail path all build the same folder.
				String downloadFolder = AppHelper.getCourseDir(
						courseDetail.getCourse_code(),
						getApplicationContext())
						.getAbsolutePath()
						+ "/document/";
				thumbnailPath = downloadFolder + courseDetail.getCourse_image();
				if (vehicleType != null) {
					// Book summaries show "Read"; every other type shows "Play".
					downloadButton
							.setText(vehicleType
									.equalsIgnoreCase(AppHelper.bookSummariesType) ? "Read"
									: "Play");
				}
				downloadLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openContent();
					}
				});
				isDownloaded = true;
				// Completed courses keep isDownloaded false, so onPrepareOptionsMenu returns false
				// for them, while the button still opens the content.
				if ("completed".equals(courseType))
					isDownloaded = false;

			}

		} else {
			// New items fetch export details by course code only when the content is not remote.
			// Remote items are fetched later, on click, through requestCourseDownload.
			if (downloadButton != null && !isRemote)
				fetchCourseByCode(courseDetail.getCourse_code());
			setupDownloadClick();
		}

		invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// When true, share and review are hidden and unenroll is shown. Returning false in the
		// other branch tells the framework not to display the menu at all.
		if (isDownloaded) {
			try {
				app.getSessionManager().open();
				MenuItem item = menu.findItem(R.id.action_share);
				item.setVisible(false);
				menu.findItem(R.id.action_writereview).setVisible(false);
				menu.findItem(R.id.unenroll).setVisible(true);
			} catch (Exception e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
			return true;
		} else {

			menu.removeItem(R.id.action_settings);
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Home and unenroll share one case, so the toolbar home item also calls
			// fetchDataAndSave instead of only navigating up. Every other id goes to the
			// superclass.
			case android.R.id.home:
			case R.id.unenroll: {
				AppHelper.fetchDataAndSave(activity,
						courseDetail.getCourse_code(),
						courseDetail.getCourse_title());
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The toolbar's back image finishes the screen. Because of the finish override, this also sets
	 * connectedFlag.
	 */
	private void setupToolbar(Toolbar toolbar) {
		MlearningUtils.applyThemeColor(activity, toolbar);
		backButton = (ImageView) toolbar.findViewById(R.id.backBtn);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Builds the local file path, marks the course's first lesson as opened, loads the lesson
	 * total and stored progress, then picks a viewer. Book summaries open the EPUB reader or the
	 * PDF reader. Other types open the interactive page when the name contains the indexHtml key,
	 * the audio player for "mp3", and the video player otherwise.
	 */
	private void openContent() {
		if (vehicleType != null) {
			String fileName = courseDetail.getAvbFileName();
			String downloadFolder = AppHelper.getCourseDir(
					courseDetail.getCourse_code(),
					getApplicationContext())
					.getAbsolutePath()
					+ "/document/";
			String filePath = downloadFolder + fileName;
			app.getSessionManager().open();
			ArrayList<CourseLessonDetailsPojo> lessonList = app
					.getSessionManager().getLessonDetails(courseId, app);

			// Only the first lesson is used. An empty lesson list throws
			// IndexOutOfBoundsException, and nothing here catches it.
			lessonId = lessonList.get(0).getLession_id();
			app.getSessionManager().markLessonOpened(courseId, Integer.parseInt(lessonId));
			totalLessons = app.getSessionManager().getTotalLessons(courseId + "");

			// Every open method reads progressTracker for its "progress" extra, so this lookup
			// must stay ahead of the viewer launch.
			progressTracker = getLessonProgress();
			if (vehicleType != null
					&& vehicleType
					.equalsIgnoreCase(AppHelper.bookSummariesType)) {

				if (isEpub) {
					JSONObject qg_obj = AppHelper.buildJson(new String[]{
									QgEventKeys.courseWareKey,
									QgEventKeys.courseCodeKey},
							new String[]{
									courseDetail.getCourse_title(),
									courseDetail.getCourse_code()});
					MlearningApplication.getInstance().handleEvent(
							QgEventKeys.cardScreen, qg_obj);
					openEpubReader(downloadFolder);
				} else {
					// The PDF path inserts a summary with progress "100" before the reader opens.
					// The course is recorded as finished at open time, not on return.
					ProfileSummary summary = new ProfileSummary(courseId, 1, "",
							"", "100");
					app.getSessionManager().insertSummary(summary);
					openPdfReader(filePath);
				}

			} else {
				if (fileName.contains(IntentKeys.indexHtml)) {
					JSONObject qg_obj = AppHelper.buildJson(
							new String[]{QgEventKeys.courseWareKey,
									QgEventKeys.courseCodeKey}, new String[]{
									courseDetail.getCourse_title(),
									courseDetail.getCourse_code()});
					MlearningApplication.getInstance().handleEvent(
							QgEventKeys.cardScreen, qg_obj);
					// A remote name beginning with "http" is passed through as a URL; otherwise
					// the local document path is used.
					if (fileName.startsWith("http")) {
						openInteractiveVideo(fileName);
					} else {
						openInteractiveVideo(filePath);
					}
				} else {
					if (courseDetail.getAvbFormatType().equalsIgnoreCase("mp3")) {
						// Remote audio with no network only shows a toast; nothing is opened and
						// no event is sent.
						if (isRemote
								&& !AppHelper.isNetworkAvailable(getApplicationContext())) {
							Toast.makeText(getApplicationContext(),
									activity.getString(R.string.internet_connect_error),
									Toast.LENGTH_SHORT).show();
						} else {
							JSONObject qg_obj = AppHelper.buildJson(
									new String[]{QgEventKeys.courseWareKey,
											QgEventKeys.courseCodeKey},
									new String[]{courseDetail.getCourse_title(),
											courseDetail
													.getCourse_code()});
							MlearningApplication.getInstance().handleEvent(
									QgEventKeys.cardScreen, qg_obj);
							openAudioPlayer(filePath);
						}
					} else {
						if (isRemote
								&& !AppHelper.isNetworkAvailable(getApplicationContext())) {
							Toast.makeText(getApplicationContext(),
									activity.getString(R.string.internet_connect_error),
									Toast.LENGTH_SHORT).show();
						} else {
							JSONObject qg_obj = AppHelper.buildJson(
									new String[]{QgEventKeys.courseWareKey,
											QgEventKeys.courseCodeKey},
									new String[]{courseDetail.getCourse_title(),
											courseDetail.getCourse_code()});

							MlearningApplication.getInstance().handleEvent(
									QgEventKeys.cardScreen, qg_obj);
							openVideoPlayer(filePath);
						}
					}
				}
			}
		}
	}

	/**
	 * Started with startActivity rather than for a result, so this path never reaches
	 * onActivityResult and records no progress.
	 */
	private void openInteractiveVideo(String path) {
		Intent videoIntent = new Intent(getApplicationContext(),
				InteractiveVideoActivity.class);
		videoIntent.putExtra("path", path);
		videoIntent.putExtra("title", courseDetail.getAvbTitle());
		videoIntent.putExtra(AppHelper.courseCodeParam,
				courseDetail.getCourse_code());
		videoIntent.putExtra("course_id", courseDetail.getCourse_id());
		videoIntent.putExtra("progress", progressTracker.getProgress());
		startActivity(videoIntent);
	}

	/**
	 * Chooses the tracked event label by comparing the button text with the redownload string. It
	 * then applies the buy status, remote and local rules in that order.
	 */
	private void setupDownloadClick() {
		downloadLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (downloadButton
						.getText()
						.toString()
						.equalsIgnoreCase(
								getString(R.string.redownload_text))) {
					MlearningApplication.getInstance().trackEvent(
							GaEventKeys.courseDetailsLabel,
							GaEventKeys.reDownloadLabel);
				} else {
					MlearningApplication.getInstance().trackEvent(
							GaEventKeys.courseDetailsLabel,
							GaEventKeys.enrollLabel);
				}
				// A buy status of "1" is not handled by this screen and only shows a notice
				// dialog.
				if (courseDetail.getAvbBuyStatus().equalsIgnoreCase("1")) {
					AppHelper.createAlertDialog(activity,
							getString(R.string.feature_not_supported), null,
							null, true, "OK", "");
				} else if (isRemote) {
					handleDownloadOrPlay(false);
				} else {
					checkExpiryAndDownload();
				}
			}
		});
	}

	/**
	 * Disables and greys out the button, then checks expiry, free space and network in that order.
	 * Each failing check except expiry re-enables the button; an expired course hides it instead.
	 */
	private void checkExpiryAndDownload() {
		downloadLayout.setClickable(false);
		downloadLayout.setBackgroundResource(R.color.dark_39);
		Bundle b = new Bundle();
		b.putString("courseCode", courseDetail.getCourse_code());

		courseDetail.getCourse_expire_content();
		String expiryDate = courseDetail.getExpiration_date();
		try {
			Date expDate;
			expDate = dateFormat.parse(expiryDate);
			// Today is truncated to a whole day, so an expiry on the current day compares equal
			// and still allows download. Only a strictly earlier day counts as expired.
			today = dateFormat.parse(dateFormat.format(today));
			if (expDate.compareTo(today) < 0) {
				downloadLayout.setVisibility(View.GONE);
				AppHelper.showErrorDialog((Context) activity, getString(R.string.courde_expired_msg));
			} else if (AppPreferences.hasEnoughSpace(
					0.0,
					activity)) {
				if (AppHelper
						.isNetworkAvailable((Context) activity)) {
					downloadTask = new CourseDownloader(
							activity,
							courseDetail,
							downloadButton);
					downloadTask.startDownload(false);
				} else {
					enableDownloadButton();
					AppHelper.showErrorDialog((Context) activity, activity.getString(
									R.string.internet_connect_error));
				}
			} else {
				enableDownloadButton();
			}
		} catch (ParseException e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Every caller in this class passes false, so in practice this requests the export and
	 * restarts the screen rather than playing.
	 */
	private void handleDownloadOrPlay(boolean isDownloaded) {
		AppHelper.getCourseDir(
				courseDetail.getCourse_code(),
				(Context) activity);
		if (isDownloaded) {
			downloadButton.setText("Play");
			openContent();
		} else {
			requestCourseDownload(courseDetail.getCourse_code());
		}
	}

	/**
	 * For EPUB content, extracts the archive into a folder named after the file name up to its
	 * first dot. For example, "book.v2.epub" extracts to "book", the same folder openEpubReader
	 * passes to the reader.
	 */
	@Override
	public void onReset() {
		if (isEpub) {
			String downloadFolder = AppHelper.getCourseDir(
					courseDetail.getCourse_code(),
					getApplicationContext()).getAbsolutePath() + "/document/";
			String filePath = downloadFolder + courseDetail.getAvbFileName();
			String outputPath = downloadFolder + courseDetail.getAvbFileName().split("\\.")[0];
			extractZip(filePath, outputPath);
		}
	}

	@Override
	public void onToggled(boolean hasNetwork) {
		if (hasNetwork) {
			enableDownloadButton();
		}
	}

	private void enableDownloadButton() {
		downloadLayout.setClickable(true);
		MlearningUtils.applyThemeColor(activity, downloadLayout);
	}

	/**
	 * Redownload path. It repeats the space and network checks of checkExpiryAndDownload but skips
	 * the expiry check and does not disable the button first.
	 */
	public class RedownloadClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			if (isRemote) {
				handleDownloadOrPlay(false);
			} else if (AppPreferences.hasEnoughSpace(0.0, activity)) {
				if (AppHelper.isNetworkAvailable((Context) activity)) {
					downloadTask = new CourseDownloader(
							activity,
							courseDetail,
							downloadButton);
					downloadTask.startDownload(false);
				} else {
					enableDownloadButton();
					AppHelper.showErrorDialog((Context) activity,
									activity.getString(R.string.internet_connect_error));
				}
			} else {
				enableDownloadButton();
			}
		}

	}

	/**
	 * Looks up export details by course id through the description endpoint, with spaces encoded
	 * before the request.
	 */
	private void fetchCourseById(boolean isDownload) {
		String url = ApiConstants.courseClickDescUrl
				+ courseDetail.getCourse_id();
		fetchCourseDetails(StringUtils.encodeSpaces(url), isDownload);
	}

	/**
	 * Looks up export details by course code through the export endpoint. Both lookups share
	 * fetchCourseDetails.
	 */
	protected void fetchCourseByCode(String code) {
		String url = ApiConstants.lpExportUrl + code;
		fetchCourseDetails(StringUtils.encodeSpaces(url), false);
	}

	/**
	 * Shows a progress dialog, issues the request asynchronously and hides the dialog in both
	 * callbacks. Retrofit runs the callbacks on the main thread, so they can touch views.
	 */
	public void fetchCourseDetails(String url, final boolean isDownload) {
		try {
			if (AppHelper.isNetworkAvailable((Context) activity)) {
				AppPreferences.showProgressDialog(activity, "");
				ApiInterface apiService = RetrofitClient.createRetrofit().create(
						ApiInterface.class);
				courseCall = apiService.getCourseDetailsData(url);
				// Enqueues a clone, so courseCall itself stays unexecuted and can be cloned again.
				courseCall.clone().enqueue(new Callback<JsonObject>() {
					@Override
					public void onResponse(Call<JsonObject> call,
							Response<JsonObject> response) {

						AppPreferences.hideProgressDialog(activity);
						String url = null;
						// Unsuccessful or empty responses only hide the dialog; the button stays
						// in its current state.
						if (response != null && response.isSuccessful()) {
							String result = response.body().toString();
							result = StringUtils.trimmed(result);
							if (AppHelper.isValidString(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									if (AppHelper.isValidString(jsonObject
											.toString())) {

										if (jsonObject.has("course_zip_Size")) {
											String size = jsonObject
													.getString("course_zip_Size");
											// A size that is null, the literal "null" or empty
											// leaves the record's existing value in place.
											if (size == null
													|| "null".equals(size)
													|| "".equals(size)) {

											} else {
												courseDetail
														.setCourse_zip_Size(size);
											}
										}

										if (jsonObject
												.has("course_unzip_Size")) {
											String size = jsonObject
													.getString("course_unzip_Size");
											if (size == null
													|| "null".equals(size)
													|| "".equals(size)) {

											} else {
												courseDetail
														.setCourse_unzip_Size(size);

											}
										}

										if (jsonObject.has("Export_URL")) {
											url = jsonObject
													.getString("Export_URL");
											courseDetail.setExport_url(url);
										}

									}
								} catch (JSONException e) {
									com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
								}
								if (isDownload) {
									exportUrl = url;
									courseDetail.setExport_url(exportUrl);
								} else {
									// Stores the export size, URL and parsed content for the
									// downloader and re-enables the button.
									DatabaseContentPojo player = ContentParser
											.parseCourseContent(result, "");
									exportSize = player.getExport_sizeurll();
									exportUrl = player.getExport_url();

									String courseExpireStatus = player
											.getCourseExpirDateStatus();
									exportSize = exportSize;
									exportUrl = exportUrl;
									courseContent = player;
									enableDownloadButton();
									// A response containing "expiry_date_match" shows the expiry
									// toast and closes the screen.
									if (result.contains("expiry_date_match")) {
										Toast.makeText(
												activity,
												getString(R.string.Course_isexpire_please_contact_admin),
												Toast.LENGTH_SHORT).show();
										activity.finish();
									}
								}
							}

						}
					}

					@Override
					public void onFailure(Call<JsonObject> call, Throwable t) {
						AppPreferences.hideProgressDialog(activity);
						String baseExceptionType = ExceptionTypeResolver
								.classifyException(t, activity);
						String errorMessage = ErrorMessages.getErrorMessage(
								baseExceptionType, app);
						if (!"".equals(errorMessage)) {
							AppHelper.showErrorDialog((Context) activity, errorMessage);
						}
					}
				});
			} else {
				AppHelper.showErrorDialog((Context) activity, activity
						.getString(R.string.internet_connect_error));
			}

		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
	}

	private void requestCourseDownload(String code) {
		// Adds download_stat=Success to the export URL, which is used for remote items that are
		// not stored locally.
		String requestUrl = ApiConstants.lpExportUrl + code
				+ "&download_stat=Success";
		fetchAndRestartCourse(StringUtils.encodeSpaces(requestUrl));
	}

	/**
	 * No progress dialog is shown for this request. On success the course is saved locally and the
	 * screen relaunches itself with a rebuilt record.
	 */
	public void fetchAndRestartCourse(String url) {

		try {
			if (AppHelper.isNetworkAvailable((Context) activity)) {
				ApiInterface apiService = RetrofitClient.createRetrofit().create(
						ApiInterface.class);
				courseCall = apiService.getCourseDetailsData(url);
				courseCall.clone().enqueue(new Callback<JsonObject>() {
					@Override
					public void onResponse(Call<JsonObject> call,
							Response<JsonObject> response) {

						if (response != null && response.isSuccessful()) {
							String result = response.body().toString();
							result = StringUtils.trimmed(result);
							if (AppHelper.isValidString(result)) {
								try {
									DatabaseContentPojo courseContent = ContentParser.parseCourseContent(result, "");
									CourseDataSaver ds = new CourseDataSaver();
									// Saves the parsed course before reading it back. The two
									// session queries below depend on these rows existing.
									ds.saveCourseData(app, courseContent, "n");
									CourseDescriptionDetailPojo lecture = new CourseDescriptionDetailPojo();
									app.getSessionManager().open();
									lecture = app.getSessionManager().getCourseDetail(Integer.valueOf(courseId));
									AddressSettingsPojo aPojo = app.getSessionManager().getAudioVideoBookDetails(courseId);

									// Copies the stored avb fields into the reloaded record so the
									// relaunched screen can bind the same views.
									lecture.setAvbTitle(aPojo.getTitle());
									lecture.setAvbAuthor(aPojo.getAuthor());
									lecture.setAvbPrice(aPojo.getPrice());
									lecture.setAvbDesc(aPojo.getDescription());
									lecture.setAvbImage(lecture.getCourse_image_full());
									lecture.setAvbFileName(aPojo.getFileName());
									lecture.setAvbFormatType(aPojo.getFormatType());
									lecture.setAvbVehicleType(aPojo.getVehicleType());
									final Bundle bundle = new Bundle();
									// Marks the record ongoing, so the new instance's onCreate
									// takes the branch that looks for content on disk.
									lecture.setCourse_type("Ongoing_courses");
									bundle.putSerializable(AppHelper.courseDetailRequestKey, lecture);

									// Reopen this screen with the refreshed course details
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											// Before relaunching, writes the course code, id,
											// title and two setting counters to the preferences
											// file named after the package.
											SharedPreferences sharedpreferences = getSharedPreferences(getPackageName(),
													Activity.MODE_PRIVATE);
											SharedPreferences.Editor editor = sharedpreferences.edit();
											editor.putString("courseCode", courseDetail.getCourse_code());
											editor.putString("courseid", courseId + "");
											editor.putInt("avgvalue_settings", 0);
											editor.putString("coursenameSettings",
													courseDetail.getCourse_title());
											editor.putInt("modules_settings", 1);
											editor.apply();
											// The new instance receives the rebuilt record under
											// the same key that onCreate reads.
											if (activity != null) {
												finish();

												Intent i = new Intent(activity, AudioVideoBooksDescription.class);
												i.putExtras(bundle);
												startActivity(i);
												AudioVideoBooksDescription.this.finish();
											}
										}
									}, 1000);

								} catch (Exception e) {
									com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
								}
							}
						}
					}

					@Override
					public void onFailure(Call<JsonObject> call, Throwable t) {
						String baseExceptionType = ExceptionTypeResolver
								.classifyException(t, activity);
						String errorMessage = ErrorMessages.getErrorMessage(
								baseExceptionType, app);
						if (!"".equals(errorMessage)) {
							AppHelper.showErrorDialog((Context) activity, errorMessage);
						}
					}
				});
			} else {
				AppHelper.showErrorDialog((Context) activity, activity
						.getString(R.string.internet_connect_error));
			}

		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		JSONObject qg_obj = AppHelper.buildJson(
				new String[]{QgEventKeys.courseWareKey,
						QgEventKeys.courseCodeKey},
				new String[]{courseDetail.getCourse_title(),
						courseDetail.getCourse_code()});
		MlearningApplication.getInstance().handleEvent(
				QgEventKeys.courseDetailScreen, qg_obj);
		// Loads the avb image with iconRes as the placeholder.
		AppPreferences.loadImageWithPlaceholder(
				courseDetail.getAvbImage(), thumbnailView, activity, iconRes);
		MlearningApplication.getInstance().trackScreenView(
				courseDetail.getCourse_title() + "-DetailsChat");
		applyBackIcon(backButton);
	}

	/**
	 * When the path does not exist under the app files directory, it is first copied there from
	 * assets. The player receives the path unchanged.
	 */
	private void openVideoPlayer(String path) {
		File f = new File(AssetCopier.getFilesDirPath(this), path);
		if (!f.exists())
			AssetCopier.copyAssetToFiles(this, path);
		Intent videoIntent = new Intent(getApplicationContext(),
				VideoPlayerActivity.class);
		videoIntent.putExtra("path", path);
		videoIntent.putExtra("title", courseDetail.getAvbTitle());
		videoIntent.putExtra(AppHelper.courseCodeParam,
				courseDetail.getCourse_code());
		videoIntent.putExtra("course_id", courseDetail.getCourse_id());
		videoIntent.putExtra("progress", progressTracker.getProgress());
		// Request code 2 identifies the video player in onActivityResult.
		startActivityForResult(videoIntent, 2);
	}

	private void openAudioPlayer(String path) {
		Intent audioIntent = new Intent(getApplicationContext(),
				AudioPlayerActivity.class);
		audioIntent.putExtra("path", path);
		// thumbnailPath is set only on the onCreate branch where content is already on disk;
		// otherwise it is null here.
		audioIntent.putExtra("thumbnail", thumbnailPath);
		audioIntent.putExtra("title", courseDetail.getAvbTitle());
		audioIntent.putExtra(AppHelper.courseCodeParam,
				courseDetail.getCourse_code());
		audioIntent.putExtra("course_id", courseDetail.getCourse_id());
		audioIntent.putExtra("progress", progressTracker.getProgress());
		// Request code 1 identifies the audio player.
		startActivityForResult(audioIntent, 1);
	}

	private void openEpubReader(String downloadFolder) {
		Intent audioIntent = new Intent(getApplicationContext(),
				EpubActivity.class);
		// Points the reader at the extracted folder that onReset creates, with a trailing slash.
		String inputFile = downloadFolder + courseDetail.getAvbFileName().split("\\.")[0] + "/";
		audioIntent.putExtra("path", inputFile);
		audioIntent.putExtra("title", courseDetail.getAvbTitle());
		audioIntent.putExtra(AppHelper.courseCodeParam, courseDetail.getCourse_code());
		audioIntent.putExtra("course_id", courseDetail.getCourse_id());
		audioIntent.putExtra("progress", progressTracker.getProgress());
		audioIntent.putExtra("courseType", courseDetail.getCourse_type());
		// Request code 4 identifies the EPUB reader.
		startActivityForResult(audioIntent, 4);
	}

	/**
	 * The PDF reader gets no progress extra and uses request code 3, which onActivityResult treats
	 * as complete for non-EPUB content.
	 */
	void openPdfReader(String inputFile) {
		Intent pdfIntent = new Intent(getApplicationContext(),
				BlankReadPdfActivity.class);
		pdfIntent.putExtra("path", inputFile);
		pdfIntent.putExtra("title", courseDetail.getAvbTitle());
		startActivityForResult(pdfIntent, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);
		// Codes 1, 2 and 4, or any code for EPUB content, read "progress" from the returned
		// intent, defaulting to 0. Non-EPUB PDF returns always count as 100 and always go on to
		// sync or analytics.
		if (requestCode != 3 || isEpub) {
			progress = resultData.getIntExtra("progress", 0);

			// This local string shadows the int courseId field; the int field is used for the
			// status update through this.courseId.
			String courseId = courseDetail.getCourse_id();
			// Enrollment is written first and learning status last. updateLearningStatus compares
			// item counts that the earlier writes update, and it falls back to the progress field.
			saveCourseEnrollment(courseId);
			saveCourseProgress(Integer.parseInt(courseId),
					Integer.parseInt(lessonId), progress);
			updateLearningStatus(this.courseId);
			app.getSessionManager().open();
			// Reloads the stored row, so sync or analytics start only when the database now holds
			// 100.
			progressTracker = getLessonProgress();
			if (progressTracker.getProgress() == 100) {
				showAnalyticsOrSync();
			}
		} else {
			progress = 100;
			String string = courseDetail.getCourse_id();
			saveCourseEnrollment(string);
			saveCourseProgress(Integer.parseInt(string),
					Integer.parseInt(lessonId), progress);
			updateLearningStatus(courseId);
			showAnalyticsOrSync();
		}
	}

	/**
	 * Requires lessonId to have been set by openContent; a null or non-numeric id throws
	 * NumberFormatException.
	 */
	private LessonProgressPojo getLessonProgress() {
		return app.getSessionManager().getProgressDetail(
				Integer.parseInt(courseDetail.getCourse_id()),
				Integer.parseInt(lessonId));
	}

	private void showAnalyticsOrSync() {
		// Already-synced courses finish silently. Otherwise it syncs when online and goes straight
		// to offline analytics when not.
		if (!isSynced) {
			if (AppHelper
					.isNetworkAvailable((Context) activity))
				startDataSync();
			else
				openOfflineAnalytics();
		}
	}

	protected void startDataSync() {
		// The dialog shown here is hidden in onResult once a result with fromLearningService
		// arrives. Sync type 333 must match the case checked there.
		AppPreferences.showProgressDialog(activity, "");
		AppHelper.startSyncService(activity, syncReceiver, courseId + "", true, 333);
	}

	/**
	 * Marks the course completed on every call, but only the first call per instance launches
	 * AnalyticsActivity.
	 */
	protected void openAnalytics(AnalyticsPojo pojo) {
		try {
			app.getSessionManager().open();

			app.getSessionManager().markCourseCompleted(courseId + "",
					courseCode + "");

		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}

		if (analyticsPending) {
			analyticsPending = false;

			Intent i1 = new Intent(getApplicationContext(),
					AnalyticsActivity.class);

			i1.putExtra("pojo_data", pojo);
			i1.putExtra("course_id", courseId + "");
			i1.putExtra("Course_type", "Ongoing_courses");
			i1.putExtra(AppHelper.vehicleCodeKey, "BOOKSUMMARIES");
			i1.putExtra("course_name", courseDetail.getCourse_title());
			i1.putExtra(AppHelper.notificationStatusKey,
					"fromAVB");
			startActivity(i1);
		}

	}

	/**
	 * Builds the analytics URL from the user's company URL, the analytics path and the course id,
	 * then fetches it on a ContentFetchTask.
	 */
	protected void fetchAnalyticsData(String cid) {

		String companyUrl = AppPreferences
				.getUserCompanyUrl(MlearningApplication.getAppContext());
		String iUrl = companyUrl + ApiConstants.analyticsUrl + cid;
		try {
			ContentFetchTask fetchTask = new ContentFetchTask(activity,
					StringUtils.encodeSpaces(iUrl)) {
				@Override
				protected void onPostExecute(Object result) {

					String resultString = (String) result;
					handleResult(resultString);

				}

				@Override
				protected void onPreExecute() {

					AppPreferences.showProgressDialog(activity,
							"");
				}

				@SuppressWarnings("unused")
				protected void handleResult(String result) {
					// Hides the dialog shown in onPreExecute. Only results containing "Success"
					// are parsed and opened; anything else ends silently.
					result = StringUtils.trimmed(result);

					AppPreferences.hideProgressDialog(activity);
					if (result != null) {

						AnalyticsPojo pojo = new AnalyticsPojo();
						if (result.contains("Success")) {
							pojo = ContentParser.parseAnalytics(result);
							openAnalytics(pojo);
						}

					}
				}
			};
			fetchTask.execute(new String[0]);

		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * First pass: records every entry in zipEntries. The second pass in extractZipEntries reopens
	 * the archive and writes the files.
	 */
	public void extractZip(String zipPath, String extractPath) {
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zipPath);
			Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
			zipEntries = new ArrayList<ZipEntry>();
			while (enumeration.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) enumeration.nextElement();
				zipEntries.add(entry);
			}
			extractZipEntries(zipPath, extractPath);
		} catch (IOException e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}

	}

	/**
	 * Returns true after every entry is processed. Any exception, including an entry that resolves
	 * outside the target, stops at that entry and returns false, keeping the files already
	 * written.
	 */
	public Boolean extractZipEntries(String zipPath, String extractPath) {
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zipPath);
			for (ZipEntry entry : zipEntries) {

				String currentEntry = entry.getName();

				File destFile = new File(extractPath);

				if (!destFile.exists()) {
					destFile.mkdirs();
				}
				// Directory entries are created through resolveEntryFile, so they pass the same
				// containment check as files.
				if (entry.isDirectory()) {
					File entryDir = resolveEntryFile(extractPath, currentEntry);
					if (!entryDir.exists()) {
						entryDir.mkdirs();
					}
					continue;
				} else {
					File destinationFile = resolveEntryFile(extractPath,
							currentEntry);
					// Entries already on disk are not extracted again
					if (!destinationFile.exists()) {
						String dirStructure = "";
						// Nested entries need their parent directories created before the output
						// stream is opened.
						if (currentEntry.contains("/")) {
							dirStructure = currentEntry.substring(0,
									currentEntry.lastIndexOf('/'))
									+ "/";
							File entryDir = destinationFile.getParentFile();
							if (!entryDir.exists()) {
								entryDir.mkdirs();
							}
						}

						FileOutputStream fos = new FileOutputStream(
								destinationFile);
						InputStream is = zipFile.getInputStream(entry);
						// Copies in 1024-byte chunks until read returns -1 at the end of the
						// entry.
						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = is.read(buffer)) != -1) {

							fos.write(buffer, 0, len);

						}
						fos.close();
					}

				}
			}
			return true;
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}

		return false;
	}

	/**
	 * Resolves the entry against the target folder and rejects any result outside it. With base
	 * "/files/book", "img/a.png" resolves to "/files/book/img/a.png" and passes. "../x.txt"
	 * resolves to "/files/x.txt" and throws. A separator is appended to the base, so
	 * "/files/bookother" is not taken as inside "/files/book".
	 */
	private static File resolveEntryFile(String extractPath, String entryName)
			throws IOException {
		String basePath = new File(extractPath).getCanonicalPath();
		File target = new File(extractPath + "/" + entryName).getCanonicalFile();
		String targetPath = target.getPath();
		if (!targetPath.equals(basePath)
				&& !targetPath.startsWith(basePath.endsWith(File.separator)
						? basePath : basePath + File.separator)) {
			throw new IOException("Zip entry outside of target directory: "
					+ entryName);
		}
		return target;
	}

	/**
	 * Writes a progress row for the current lesson as one card of one, unsynced, "completed" at
	 * 100 and "started" otherwise. It then recomputes the course points and stores them as a
	 * breakup entry. Requires lessonId to be set.
	 */
	public void saveCourseEnrollment(String courseId) {
		try {
			LessonProgressPojo DbBean = new LessonProgressPojo();
			DbBean.setCourseId(Integer.valueOf(Integer.parseInt(courseId)));
			DbBean.setModuleId(Integer.valueOf(Integer.parseInt(lessonId)));
			DbBean.setCardNo(Integer.valueOf(1));
			DbBean.setCardCount(Integer.valueOf(1));
			DbBean.setSync("0");
			if (progress == 100) {
				DbBean.setStatus("completed");
				DbBean.setProgress(Integer.valueOf(100));
			} else {
				DbBean.setStatus("started");
				DbBean.setProgress(Integer.valueOf(progress));
			}
			app.getSessionManager().updateProgressDetail(DbBean);
			int points = app.getSessionManager().getCoursePoints(courseId);
			PointsBreakupsInnerPojo pbPojo = new PointsBreakupsInnerPojo();
			pbPojo.setCourse_id(courseId + "");
			pbPojo.setCourse_code(courseCode);
			pbPojo.setPoints(points + "");
			app.getSessionManager().insertPointsBreakup(pbPojo);

		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Both branches build the same record except for the status string; the lesson total fills the
	 * two numeric fields. A non-numeric total is caught and logged, and nothing is stored.
	 */
	public void saveCourseProgress(Integer cid, Integer lid, Integer progress) {
		try {
			if (progress == 100) {
				ParcelableRecord newProgress = new ParcelableRecord(cid,
						0, Integer.parseInt(totalLessons), "completed",
						Integer.parseInt(totalLessons));
				lastProgress = newProgress;
				app.getSessionManager().updateItemStatus(newProgress);
			} else {
				ParcelableRecord newProgress = new ParcelableRecord(cid,
						0, Integer.parseInt(totalLessons), "inProgress",
						Integer.parseInt(totalLessons));
				lastProgress = newProgress;
				app.getSessionManager().updateItemStatus(newProgress);
			}
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Progress becomes 100 when every item is complete; otherwise the player's value is used. For
	 * example, 3 items with 3 complete gives 100, while 3 items with 2 complete and a player
	 * progress of 40 gives 40.
	 */
	public void updateLearningStatus(Integer cid) {
		try {
			int totalcards = app.getSessionManager().countLpItems(cid);
			int compcount = app.getSessionManager().countCompletedItems(cid);

			AppPreferences.logInfo("totalcards", totalcards + "");
			AppPreferences.logInfo("compcount", compcount + "");
			int prog;
			if (totalcards == compcount) {
				prog = 100;
			} else {
				prog = this.progress;
			}
			AppPreferences.logInfo("prog", prog + "");
			ProfileSummary summary = app.getSessionManager().getLpView(cid);
			// Keeps the start and end year fields of the existing summary and replaces the
			// progress. A missing summary throws NullPointerException, which is caught, and
			// nothing is written.
			ProfileSummary newSummary = new ProfileSummary(
					summary.getStartYear(), summary.getEndYear(), "0", "0",
					prog + "");
			lastStatus = newSummary;
			String formattedDate = AppHelper.getUtcDateFormat().format(
					new Date());
			// The UTC timestamp is stored through setPhone and is also passed with the learning
			// activity record.
			newSummary.setPhone(formattedDate);
			app.getSessionManager().insertSummary(newSummary);
			app.getSessionManager().saveLearningActivity(courseId + "",
					lessonId + "", totalLessons, formattedDate);
			// Appends "0" to the tag list and this course id to the selected tags on every call,
			// so repeated results add repeated entries.
			app.getTagList().add("0");
			app.getSelectedTags().add(courseId + "");
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen. The method returns true for every key code, so other keys are
		// also consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			MlearningApplication.connectedFlag = true;
			finish();
		}

		return true;
	}

	@Override
	public void finish() {
		// Every close that goes through finish, whether from the back key, the toolbar or a
		// relaunch, sets connectedFlag first.
		MlearningApplication.connectedFlag = true;
		super.finish();
	}

	@Override
	public void onResult(int resultCode, Bundle resultData) {
		boolean dataSynced = resultData.getBoolean("dataSynced");
		boolean fromLearningService = resultData
				.getBoolean("fromLearningService");
		// Sync type 333 comes from startDataSync. A successful sync starts the learning-hour
		// service with the same receiver; a failed sync, or no network, opens offline analytics.
		switch (resultData.getInt("syncType")) {
			case 333:
				if (dataSynced) {
					if (AppHelper
							.isNetworkAvailable((Context) activity)) {

						Intent i2 = new Intent(activity,
								LearningHourDataSyncService.class);
						i2.putExtra("receiverTagLearning",
								syncReceiver);
						i2.putExtra("courseId", courseId);

						startService(i2);
					} else {
						openOfflineAnalytics();
					}
				} else
					openOfflineAnalytics();

		}

		// Results from the learning-hour service close the dialog and either fetch online
		// analytics or fall back to the offline screen.
		if (fromLearningService) {
			AppPreferences.hideProgressDialog(activity);
			if (AppHelper
					.isNetworkAvailable((Context) activity))
				fetchAnalyticsData(courseId + "");
			else
				openOfflineAnalytics();

		}
	}

	/**
	 * Sends an empty analytics record marked offline. Unlike openAnalytics, course_id is passed as
	 * an int here, not a string.
	 */
	private void openOfflineAnalytics() {
		Intent i1 = new Intent(getApplicationContext(), AnalyticsActivity.class);

		i1.putExtra("pojo_data", new AnalyticsPojo());
		i1.putExtra("course_id", courseId);
		i1.putExtra("course_name", courseDetail.getCourse_title());
		i1.putExtra("course_code", courseCode);
		i1.putExtra(AppHelper.vehicleCodeKey,
				"GAMES");
		i1.putExtra("is_offline", true);
		i1.putExtra(AppHelper.notificationStatusKey,
				"fromGameModule");
		startActivity(i1);

	}

}
