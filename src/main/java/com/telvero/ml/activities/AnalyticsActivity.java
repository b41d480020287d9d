/*
 * Shows one course's analytics: the learner's score and time spent next to the peer, group and
 * company figures, drawn as two four-bar charts. The data arrives as an AnalyticsPojo in the
 * launching intent, and the refresh button can replace it with a fresh server fetch, after which
 * populateViews redraws everything. populateViews must set timeDivisor before setupTimeChart reads
 * it, and the chart formatters read the static axisLabels filled in onCreate. Closing the screen
 * goes through navigateBack, which picks course details, the review screen or a certificate
 * dialog. For randomised courses that dialog's OK button posts a default review and records the
 * course as completed.
 */
package com.telvero.ml.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.telvero.ml.NameValueItem;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.bookaudiovideo.AudioVideoBooksDescription;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.QgEventKeys;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.dbpojo.ProfileSummary;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.json.ContentParser;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.json.FormPostTask;
import com.telvero.ml.pojo.AnalyticsPojo;
import com.telvero.ml.pojo.CompletedCourseDetailspojo;
import com.telvero.ml.pojo.CourseDescriptionDetailPojo;
import com.telvero.ml.pojo.ScreenTwoPojo;
import com.telvero.ml.snippet.ContentFetchTask;
import com.telvero.ml.utilites.LocalContentStore;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.CourseDatabase;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCButtonNormal;
import com.telvero.ml.view.MCTextViewRegular;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that charts a course's score and time against peers and routes the user onward when it
 * closes; most navigation decisions depend on isRandomised and the session manager's threshold
 * check.
 */
@SuppressWarnings("deprecation")
public final class AnalyticsActivity extends BaseActivity {

	/**
	 * Both charts hold four bars at x = 1..4, in the order user, peer, group, company.
	 */
	private BarChart scoreChart, timeChart;

	private TextView yourScoreView, chartButton;

	private TextView timeSpentView;

	private TextView compareScoresView;

	/**
	 * Looked up from the session manager by courseId in onCreate; sent with the review post and
	 * stored in the completed-course record.
	 */
	public String courseCode;

	private MCButtonNormal refreshButton;

	private MCTextViewRegular marksScoredView;

	private LinearLayout chartMainView, noInternetView;

	private Toast toast;

	/**
	 * Taken from the intent; when true, the charts are replaced by the no-internet view. It is
	 * cleared only after a successful refresh.
	 */
	private boolean offline;

	private String courseId, courseName;

	private View divider;

	/**
	 * Time-chart axis title naming the unit chosen in populateViews; minutes, hours or days.
	 */
	private String timeTakenHeader;

	/**
	 * Number of raw time units per displayed unit: 1 for minutes, 60 for hours, 1440 for days, so
	 * raw times are treated as minutes. setupTimeChart divides every time value by it.
	 */
	private double timeDivisor;

	/**
	 * Bar labels indexed by bar x minus one. They are rebuilt on every onCreate, so the order must
	 * match the x positions used in both setup methods.
	 */
	private static String[] axisLabels;

	private AnalyticsPojo analyticsData;

	private String courseType;

	private String contentType;

	/**
	 * Static reference to the current screen, used by the async tasks, the dialogs and the
	 * content-provider queries in isRandomised.
	 */
	public static Activity activity;
	static MlearningApplication application;
	/**
	 * Resolved from resources on every onCreate.
	 */
	public static int grayColor;
	public static int greenColor;
	private MCTextViewRegular timeTakenView;
	/**
	 * Cached answer for isRandomised; once true, later calls return at once without touching
	 * storage.
	 */
	private boolean randomised = false;

	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The label order must stay user, peer, group, company, because the formatters map x =
		// 1..4 to index 0..3.
		axisLabels = new String[4];
		axisLabels[0] = getString(R.string.user);
		axisLabels[1] = getString(R.string.peer);
		axisLabels[2] = getString(R.string.group);
		axisLabels[3] = getString(R.string.company);
		setContentView(R.layout.analytics_new);

		scoreChart = (BarChart) findViewById(R.id.score_chart);
		timeChart = (BarChart) findViewById(R.id.time_chart);
		chartMainView = (LinearLayout) findViewById(R.id.chart_main_view);
		noInternetView = (LinearLayout) findViewById(R.id.no_internet_view);
		refreshButton = (MCButtonNormal) findViewById(R.id.refresh);
		divider = findViewById(R.id.view1);

		timeTakenView = (MCTextViewRegular) findViewById(R.id.timeTakenView);

		marksScoredView = (MCTextViewRegular) findViewById(R.id.marksScored);
		application = (MlearningApplication) getApplication();
		// The session flag on the application object is reset whenever this screen opens;
		// submitReview sets it again after a successful post.
		MlearningApplication.pendingFlag = false;
		activity = this;
		grayColor = getResources().getColor(R.color.analytics_gray);
		greenColor = getResources().getColor(R.color.analytic_green);
		Intent intent = getIntent();
		// getExtras() must not be null, and the pojo is required; populateViews reads
		// analyticsData with no null check.
		analyticsData = (AnalyticsPojo) intent.getExtras().get("pojo_data");
		courseId = intent.getExtras().getString("course_id");
		courseCode = application.getSessionManager().getCourseCode(courseId);
		offline = intent.getExtras().getBoolean("is_offline");
		courseName = intent.getStringExtra("course_name");
		courseType = intent.getExtras().getString("Course_type");
		// Missing content type defaults to "NON_GAMES", which keeps every chart section visible.
		contentType = intent.getExtras().getString(AppHelper.vehicleCodeKey,"NON_GAMES");
		chartButton = (TextView) findViewById(R.id.btn_chart);

		// Only "Y" or "1", in any case, marks the course as randomised; any other value clears the
		// flag, and a missing extra leaves it false.
		if(intent.getStringExtra("isRandomise")!=null){
			if (intent.getStringExtra("isRandomise").equalsIgnoreCase("Y") || intent.getStringExtra("isRandomise").equalsIgnoreCase("1")) {
				randomised = true;
			} else {
				randomised = false;
			}
		}

		yourScoreView = (TextView) findViewById(R.id.your_score);
		timeSpentView = (TextView) findViewById(R.id.time_spent);

		MlearningUtils.applyThemeColor(activity,findViewById(R.id.top_layout));
		MlearningUtils.applyThemeColor(activity,chartButton);
		compareScoresView = (TextView)findViewById(R.id.comparescores);
		// GAMES hides only the module-chart button. BOOKSUMMARIES and AUDIO_VIDEO also hide the
		// score chart, the score text, the mark view and the divider, leaving only the time
		// section.
		if (contentType.equals("GAMES")) {
			chartButton.setVisibility(View.GONE);
		}
		if (contentType.equals("BOOKSUMMARIES") || contentType.equals("AUDIO_VIDEO")) {
			chartButton.setVisibility(View.GONE);
			scoreChart.setVisibility(View.GONE);
			yourScoreView.setVisibility(View.GONE);
			findViewById(R.id.mark_view).setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}

		// Replaces the default action bar with a custom layout. The title is the course name, or
		// the generic analytics header when the name is invalid, and the close icon is wired to
		// CloseClickListener.
		if (getSupportActionBar() != null) {
			final ActionBar mActionBar = getSupportActionBar();
			mActionBar.setDisplayShowHomeEnabled(false);
			mActionBar.setDisplayShowTitleEnabled(false);

			View actionBarLayout = getLayoutInflater().inflate(
					R.layout.analytics_actionbar, null);
			TextView mtitleTextView = (TextView) actionBarLayout
					.findViewById(com.comviva.palmleaf.R.id.text);
			ImageView close = (ImageView) actionBarLayout.findViewById(R.id.close);
			close.setOnClickListener(new CloseClickListener(close, this));
			if (AppHelper.isValidString(courseName)) {
				mtitleTextView.setText(courseName);
			}else{
				mtitleTextView.setText(R.string.analytics_screen_header);
			}

			mActionBar.setCustomView(actionBarLayout);
			mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

			mActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat
					.getColor(getApplicationContext(), R.color.white)));

		}

		// Must run after every view and intent field above is set, because it reads them all and
		// registers the click listeners.
		populateViews();



		// Refresh always asks the server again; on success fetchAnalytics calls populateViews a
		// second time.
		refreshButton.setOnClickListener(v -> fetchAnalytics());
		// Checked after populateViews, so it overrides any visibility that populateViews gave the
		// chart button; the call may query the database.
		if(isRandomised()){
			chartButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Checks three sources in order: the cached field, the session manager's flag, then the course
	 * description in the content provider. Only the first two store true in the cache, so a course
	 * found randomised only through the provider is queried again on every call.
	 */
	Boolean isRandomised() {
		if(randomised)
		return randomised;

		Boolean flag = application.getSessionManager().isRandomizedQuestionsAllowed(courseId);
		if(flag){
			randomised = flag;
			return randomised;
		}


		// Both cursors are filtered by the same course_id; readCourseDetails combines the
		// description rows with the lesson rows.
		Cursor cursor =  activity.getContentResolver().query(PalmLeafContentProvider.courseDescriptionUri, null, "course_id=?", new String[]{String.valueOf(courseId)}, null);
		Cursor cursor_detail =  activity.getContentResolver().query(PalmLeafContentProvider.lessonDetailsUri, null, "course_id=?", new String[]{String.valueOf(courseId)}, null);
		CourseDescriptionDetailPojo courseDescResponse = null;

		AppLog.logInfo("dnotify size",""+cursor.getCount());
		// With no description rows, courseDescResponse stays null and the method returns false.
		if (cursor.getCount() > 0)
			courseDescResponse = LocalContentStore.readCourseDetails(cursor, cursor_detail);


		Boolean isRandomized = false;

		if(courseDescResponse != null){
			String isRandomizedQuestionsAllowed = courseDescResponse.getIsRandomizedQuestionsAllowed();

			// Here only "Y", in any case, counts as randomised, while the intent extra also
			// accepts "1".
			isRandomized = isRandomizedQuestionsAllowed != null && isRandomizedQuestionsAllowed.equalsIgnoreCase("Y") ? true : false ;
		}
		return isRandomized;
	}
	/**
	 * Fills the score text, the time section and the charts from analyticsData, and registers the
	 * compare and chart-button listeners. It runs from onCreate and again after each successful
	 * refresh, so each step must be safe to repeat.
	 */
	private void populateViews() {

		// Shows "user/max" only when both strings are valid, for example "7/10"; otherwise the
		// text ends in "0/0".
		if( AppHelper.isValidString(analyticsData.getMax_points()) && AppHelper.isValidString(analyticsData.getUser_points())){
			yourScoreView.setText(getString(R.string.you_score_text)+analyticsData.getUser_points()+"/"+analyticsData.getMax_points());
		}else{
			yourScoreView.setText(getString(R.string.you_score_text).concat("0/0"));
		}

		// Whether the time section shows depends on max_time, but the text and unit come from the
		// user's own time.
		if (AppHelper.isValidString(analyticsData.getMax_time())) {

			timeSpentView.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);

			// formatDuration returns the display text at index 0 and the unit name at index 1. The
			// unit decides timeDivisor, so all four time bars use the unit that suits the user's
			// value.
			String[] durationData = AppHelper.formatDuration(analyticsData
					.getUser_time());
			String durationString = durationData[0];
			String unitString = durationData[1];
			// The unit must match AppHelper.timeUnits[0] or [1] exactly; any other unit, including
			// an unexpected one, is treated as days with divisor 1440.
			if (unitString.equals(AppHelper.timeUnits[0])) {
				timeDivisor = 1;
				timeTakenHeader = getString(R.string.time_taken_header,
						getString(R.string.minutes));
			} else if (unitString.equals(AppHelper.timeUnits[1])) {
				timeDivisor = 60;
				timeTakenHeader = getString(R.string.time_taken_header,
						getString(R.string.hours));
			} else {
				timeDivisor = 1440;
				timeTakenHeader = getString(R.string.time_taken_header,
						getString(R.string.days));
			}
			timeSpentView.setText(getString(R.string.time_taken_text).concat(durationString));

			timeTakenView.setText(timeTakenHeader);
		} else {
			timeSpentView.setVisibility(View.GONE);
			divider.setVisibility(View.INVISIBLE);
		}
		// Offline data shows the no-internet view and leaves the charts unbuilt. Otherwise
		// configureCharts runs before the two setup methods so that their axis settings are
		// applied on top of the shared defaults.
		if (offline) {
			chartMainView.setVisibility(View.GONE);
			noInternetView.setVisibility(View.VISIBLE);
		} else {
			chartMainView.setVisibility(View.VISIBLE);
			noInternetView.setVisibility(View.GONE);
			configureCharts();
			setupScoreChart();
			setupTimeChart();
		}
		// Opens the peer comparison only when the pojo holds at least one peer entry; an empty or
		// missing list shows a toast instead. The same extras as this screen are passed on, with
		// the status "fromModule".
		compareScoresView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (analyticsData != null) {
					if (analyticsData.getPeer_pojo() != null && analyticsData.getPeer_pojo().size() > 0) {
						Intent intent = new Intent(getApplicationContext(),
								AnalyticsPeerActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("pojo_data", analyticsData);
						bundle.putString("course_name", courseName);
						bundle.putString("course_id", String.valueOf(courseId));
						bundle.putString("Course_type",courseType);
						bundle.putString(AppHelper.vehicleCodeKey,contentType);
						bundle.putString(AppHelper.notificationStatusKey,"fromModule");
						intent.putExtras(bundle);
						startActivity(intent);
					}else{
						Toast.makeText(AnalyticsActivity.this, getString(R.string.No_peers_found), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		chartButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled at once so a second tap cannot start two module screens; onResume and
				// openCourseDetails enable it again.
				chartButton.setEnabled(false);

				final Intent intent = new Intent(getApplicationContext(),
						ModuleListActivity.class);
				// Without a module list in the pojo, the list is built from the local database.
				// For each module, the completed points and the summed item points are stored as
				// strings. The list is then cached in analyticsData, so later taps take the else
				// branch.
				if(analyticsData.getScreen_two_list()==null) {
					try {
						application.getSessionManager()
								.openWritableDatabase();
						List<ScreenTwoPojo> screen_two_list = application.getSessionManager()
								.getModules(Integer.parseInt(courseId));
						if (screen_two_list != null && !screen_two_list.isEmpty()) {
							for (int j = 0; j < screen_two_list.size(); j++) {
								int points = application.getSessionManager()
										.getCompletedPoints(courseId,
												screen_two_list.get(j).getModule_id());

								// Integer.parseInt on courseId or module_id throws for non-numeric
								// ids. The catch below then skips startActivity, and the button
								// stays disabled until onResume.
								int totalpoints = application.getSessionManager().sumItemPoints(Integer.parseInt(courseId),Integer.parseInt(screen_two_list.get(j).getModule_id()));
								screen_two_list.get(j).setPoints(
										points + "");
								screen_two_list.get(j).setTotalpoints(
										totalpoints + "");
							}
							analyticsData.setScreen_two_list(screen_two_list);
						}
						// Navigation happens even when the database returned no modules; the pojo
						// then travels without a module list.
						intent.putExtra("pojo_data", analyticsData);
						intent.putExtra("course_id", courseId);
						intent.putExtra("course_name",
								intent.getStringExtra("course_name"));
						startActivity(intent);
					} catch (Exception e) {
						com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
					}
				}else{
					// The list already exists; it is set back unchanged and passed on with the
					// course id.
					if (analyticsData.getScreen_two_list()!=null) {
						try {
							application.getSessionManager().openWritableDatabase();
							List<ScreenTwoPojo> screen_two_list = analyticsData.getScreen_two_list();

							if(screen_two_list != null && screen_two_list.size() > 0){
								analyticsData.setScreen_two_list(screen_two_list);
							}
						} catch (Exception e) {
							com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
						}
					}
					intent.putExtra("pojo_data", analyticsData);
					intent.putExtra("course_id", courseId);
					startActivity(intent);
				}

			}
		});

		// Runs after the offline and online branches and overrides them: a missing or "0" maximum
		// hides the score chart, the compare link, the marks label and the chart button.
		String marksString = analyticsData.getMax_points();

		if(marksString==null||marksString.equalsIgnoreCase("0")){
			scoreChart.setVisibility(View.GONE);
			compareScoresView.setVisibility(View.GONE);
			marksScoredView.setVisibility(View.GONE);
			chartButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Applies the same settings to both charts: no description, no zoom or pinch, no bar shadow or
	 * grid, the x axis at the bottom without grid lines, a 2-second rise animation and no legend.
	 */
	private void configureCharts() {
		scoreChart.getDescription().setEnabled(false);
		scoreChart.setMaxVisibleValueCount(60);
		scoreChart.setScaleEnabled(false);
		scoreChart.setPinchZoom(false);
		scoreChart.setDrawBarShadow(false);
		scoreChart.setDrawGridBackground(false);
		XAxis xAxis = scoreChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		YAxis leftAxis = scoreChart.getAxisLeft();
		leftAxis.setDrawGridLines(false);
		scoreChart.animateY(2000);
		scoreChart.getLegend().setEnabled(false);


		timeChart.getDescription().setEnabled(false);
		timeChart.setMaxVisibleValueCount(60);
		timeChart.setScaleEnabled(false);
		timeChart.setPinchZoom(false);
		timeChart.setDrawBarShadow(false);
		timeChart.setDrawGridBackground(false);
		XAxis mXAxis = timeChart.getXAxis();
		mXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		mXAxis.setDrawGridLines(false);
		YAxis mLeftAxis = timeChart.getAxisLeft();
		mLeftAxis.setDrawGridLines(false);
		timeChart.animateY(2000);
		timeChart.getLegend().setEnabled(false);
	}

	/**
	 * Null or empty point strings become "0"; any other non-numeric string makes Float.parseFloat
	 * throw NumberFormatException.
	 */
	private void setupScoreChart() {

		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();

		String user_points = analyticsData.getUser_points();
		String peer_points = analyticsData.getPeer_points();
		String group_points = analyticsData.getGroup_points();
		String organisation_points = analyticsData.getOrganisation_points();

		if(user_points==null||user_points.equals("")){
			user_points = "0";
		}

		if(peer_points==null || peer_points.equals(""))
			peer_points = "0";
		if(group_points == null || group_points.equals("")){
			group_points = "0";
		}
		if(organisation_points == null || organisation_points.equals("")){
			organisation_points = "0";
		}

		yVals1.add(new BarEntry(1f, Float.parseFloat(user_points)));
		yVals1.add(new BarEntry(2f, Float.parseFloat(peer_points)));
		yVals1.add(new BarEntry(3f, Float.parseFloat(group_points)));
		yVals1.add(new BarEntry(4f, Float.parseFloat(organisation_points)));

		// One data set with Material colours and no value labels; setFitBars keeps the outer bars
		// fully inside the chart.
		BarDataSet dataSet = new BarDataSet(yVals1, "Data Set");
		dataSet.setColors(ColorTemplate.MATERIAL_COLORS);
		dataSet.setDrawValues(false);
		ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
		dataSets.add(dataSet);
		BarData data = new BarData(dataSets);
		scoreChart.setData(data);
		scoreChart.setFitBars(true);
		scoreChart.invalidate();
		XAxis mXAxis = scoreChart.getXAxis();
		// Granularity 1 with four labels keeps ticks at whole x values 1..4, which the formatter
		// needs to stay inside the label array.
		mXAxis.setGranularity(1f);
		mXAxis.setGranularityEnabled(true);
		mXAxis.setLabelCount(4);

		// Maps a tick to its label by rounding; for example, x = 3.0 gives index 2, the group
		// label.
		mXAxis.setValueFormatter(new IAxisValueFormatter() {
			@Override
			public String getFormattedValue(float value,
							AxisBase axis) {
				return axisLabels[Math.round(value) - 1];
			}
		});
		YAxis leftAxis = scoreChart.getAxisLeft();
		// Both y axes start at 0 and step by whole points, so a zero score still draws from the
		// baseline.
		leftAxis.setAxisMinimum(0f);
		leftAxis.setGranularity(1f);
		YAxis rightAxis = scoreChart.getAxisRight();
		rightAxis.setAxisMinimum(0f);
		rightAxis.setGranularity(1f);

	}

	/**
	 * Builds the time bars like the score bars, but each value is divided by timeDivisor and
	 * rounded first. For example, with divisor 60, a peer time of "150" becomes 2.5, and
	 * Math.round gives 3.
	 */
	private void setupTimeChart() {

		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		String user_score = analyticsData.getUser_time();
		String peer_score = analyticsData.getPeer_time();
		String group_score = analyticsData.getGroup_time();
		String company_score = analyticsData.getOrganisation_time();

		if(user_score==null||user_score.equals("")){
			user_score = "0";
		}
		if(peer_score==null || peer_score.equals(""))
			peer_score = "0";
		if(group_score ==null || group_score.equals("")){
			group_score = "0";
		}
		if(company_score==null||company_score.equals("")){
			company_score = "0";
		}

		// Double.parseDouble throws for non-numeric strings, just as the score parser does; the
		// values are rounded to whole units, so the axis shows only integers.
		int convertedUserScore = (int) Math.round(Double
				.parseDouble(user_score) / timeDivisor);
		int convertedPeerScore = (int) Math.round(Double
				.parseDouble(peer_score) / timeDivisor);
		int convertedGroupScore = (int) Math.round(Double
				.parseDouble(group_score) / timeDivisor);
		int convertedCompanyScore = (int) Math.round(Double
				.parseDouble(company_score) / timeDivisor);

		yVals1.add(new BarEntry(1f, convertedUserScore));
		yVals1.add(new BarEntry(2f, convertedPeerScore));
		yVals1.add(new BarEntry(3f, convertedGroupScore));
		yVals1.add(new BarEntry(4f, convertedCompanyScore));

		BarDataSet dataSet = new BarDataSet(yVals1, "Data Set");
		dataSet.setColors(ColorTemplate.MATERIAL_COLORS);
		dataSet.setDrawValues(false);
		ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
		dataSets.add(dataSet);
		BarData data = new BarData(dataSets);
		timeChart.setData(data);
		timeChart.setFitBars(true);
		timeChart.invalidate();
		XAxis mXAxis = timeChart.getXAxis();
		mXAxis.setGranularity(1f);
		mXAxis.setGranularityEnabled(true);
		mXAxis.setLabelCount(4);

		mXAxis.setValueFormatter(new IAxisValueFormatter() {
			@Override
			public String getFormattedValue(float value,
							AxisBase axis) {
				return axisLabels[Math.round(value) - 1];
			}
		});
		YAxis leftAxis = timeChart.getAxisLeft();
		leftAxis.setGranularity(1f);
		leftAxis.setAxisMinimum(0f);
		YAxis rightAxis = timeChart.getAxisRight();
		rightAxis.setGranularity(1f);
		rightAxis.setAxisMinimum(0f);

	}

	/**
	 * Reports the analytics-screen event with the course name and id on each resume, and enables
	 * the chart button again after a return from the module screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		JSONObject qgJson = AppHelper.buildJson(new String[]{QgEventKeys.courseWareKey,QgEventKeys.courseIdKey},new String[]{courseName,courseId});
		MlearningApplication.getInstance().handleEvent(QgEventKeys.courseAnalyticsScreen,qgJson);
		chartButton.setEnabled(true);

	}


	/**
	 * For randomised courses, shows a dialog whose OK button posts the review. The message is the
	 * feedback name when the course is not below threshold and the feedback value when it is, with
	 * a fixed string when that field is empty. Otherwise the screen either finishes, setting
	 * syncFlag when below threshold, or opens course details with syncFlag cleared.
	 */
	public void showCertificateResult(String courseId) {
		try {
			boolean isMatchThreshold = application.getSessionManager().hasBelowThreshold(courseId);

			if (isRandomised()) {
				// The feedback lookup uses the last event id and this.courseId, while the
				// threshold check uses the parameter. A non-numeric last event throws here, and
				// the catch swallows it, so nothing is shown.
				NameValueItem nameValueItem = application.getSessionManager().getModuleFeedback(Integer.parseInt(application.getLastEvent()),Integer.parseInt(this.courseId));

				if (!isMatchThreshold) {
					if (nameValueItem.getName() != null && nameValueItem.getName().length() > 0)
						showDialog(this, nameValueItem.getName());
					else
						showDialog(this, getString(R.string.certificate_success_msg));
				} else {
					if (nameValueItem.getValue() != null && nameValueItem.getValue().length() > 0)
						showDialog(this, nameValueItem.getValue());
					else
						showDialog(this, getString(R.string.certificate_success_fail_msg));
				}

			}else {
				if (isMatchThreshold) {
					MlearningApplication.syncFlag = true;
					finish();
				} else {
					MlearningApplication.syncFlag = false;
					openCourseDetails(CourseDetailsActvity.class);
				}
			}
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}

	}


	/**
	 * For non-randomised courses, super.onBackPressed finishes the screen, and navigateBack still
	 * runs afterwards; randomised courses skip the default back and rely on navigateBack alone.
	 */
	@Override
	public void onBackPressed() {
		if(!isRandomised())
			super.onBackPressed();

		navigateBack();
	}

	/**
	 * Routes by the intent's notification status. "fromAVB" opens the audio/video book
	 * description. "fromGameModule" goes to the review check. "fromNotification" just finishes,
	 * and any other or missing status goes to showCertificateResult.
	 */
	public void navigateBack() {
		if (getIntent() != null) {
			String notificationStatus = getIntent().getStringExtra(AppHelper.notificationStatusKey);
			if("fromAVB".equalsIgnoreCase(notificationStatus)){

				openCourseDetails(AudioVideoBooksDescription.class);

			}else if("fromGameModule".equalsIgnoreCase(notificationStatus)){
				// Here notificationStatus equals "fromGameModule", so the inner checks end in
				// handleReview.
				if(AppHelper.isValidString(notificationStatus)){
					if(notificationStatus.equalsIgnoreCase("fromNotification")){
						finish();
					}else{
						handleReview(courseId);
					}
				}else{
					handleReview(courseId);
				}
			}else{
				if (AppHelper.isValidString(notificationStatus)) {

					if (notificationStatus.equalsIgnoreCase("fromNotification")) {

						finish();
					} else {
						showCertificateResult(courseId);
					}

				} else {
					showCertificateResult(courseId);
				}
			}

		}


	}


	/**
	 * Finishes with syncFlag set when the course is below threshold; otherwise clears syncFlag and
	 * opens the review screen. A failing session lookup is caught, and the screen stays open.
	 */
	public void handleReview(String courseId) {
		try {
			boolean isMatchThreshold = application.getSessionManager().hasBelowThreshold(courseId);

			if (isMatchThreshold) {
				MlearningApplication.syncFlag = true;
				finish();
			} else {
				MlearningApplication.syncFlag = false;
				openWriteReview();
			}
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}

	}

	/**
	 * Opens the review screen without its back button, tagged as coming from game details, and
	 * finishes this screen so that back does not return here.
	 */
	private void openWriteReview() {
		Intent i = new Intent(activity, WriteReviewActivity.class);
		i.putExtra("hide_back_button", true);
		i.putExtra("course_code", courseCode);
		i.putExtra("course_id", courseId + "");
		i.putExtra("from_review", "gamesdetails");

		startActivity(i);

		finish();


	}


	/**
	 * Loads the stored course detail, adds the bookmark and note counts and the course type, then
	 * starts the given screen with it and finishes this one. Integer.parseInt on a non-numeric
	 * courseId throws here, and nothing in this method catches it.
	 */
	private void openCourseDetails(Class<?> clazz) {
		// The chart button is enabled again in case a chart tap had disabled it before this exit.
		chartButton.setEnabled(true);
		CourseDescriptionDetailPojo courseDescription = new CourseDescriptionDetailPojo();
		CourseDatabase db = new CourseDatabase(this);
		db.openWritableDatabase();

		courseDescription = db.getCourseDetail(Integer.valueOf(Integer.parseInt(courseId)));
		courseDescription.setTotal_bookmarks(db.getBookmarkCount(Integer.parseInt(courseId)) + "");
		courseDescription.setTotal_notes(db.getNotesCount(Integer.parseInt(courseId)) + "");
		courseDescription.setCourse_type(courseType);
		// The course database is released before navigating, once the counts are read.
		db.finishTransaction();
		Bundle bundle = new Bundle();
		bundle.putInt(AppHelper.childTypeKey, 0);
		bundle.putString("Course_type", courseType);
		bundle.putInt("course_id", Integer.parseInt(courseId));
		bundle.putString("from_activity", "from_courselist_activity");
		bundle.putSerializable(AppHelper.courseDetailRequestKey, courseDescription);

		Intent intent = new Intent(this, clazz);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Fetches analytics from the user's company URL plus the analytics path and course id, with
	 * spaces encoded. Only a response containing "Success" replaces analyticsData, clears the
	 * offline flag and redraws; any other or null response only hides the progress dialog.
	 */
	private void fetchAnalytics() {
		String url = AppPreferences.getUserCompanyUrl(MlearningApplication.getAppContext()) + ApiConstants.analyticsUrl + courseId;
		try {
			new ContentFetchTask(activity, StringUtils.encodeSpaces(url)) {

				@Override
				protected void onPostExecute(Object result) {
					handleResult((String) result);
				}

				@Override
				protected void onPreExecute() {
					AppPreferences.showProgressDialog(activity, "");
					Log.d("analytics call", "");
				}

				protected void handleResult(String result) {
					// The result is trimmed before the "Success" check, and the progress dialog is
					// hidden whatever the outcome.
					result = StringUtils.trimmed(result);
					AppPreferences.hideProgressDialog(activity);
					if (result != null && result.contains("Success")) {
						Log.d("analytics done", "");
						offline = false;
						analyticsData = ContentParser.parseAnalytics(result);
						populateViews();
					}
				}
			}.execute(new String[0]);
		} catch (Exception e) {
		}
	}


	/**
	 * Close-icon handler: randomised courses go straight to navigateBack; others go through
	 * onBackPressed, which finishes and then also calls navigateBack.
	 */
	private class CloseClickListener implements android.view.View.OnClickListener {
		View closeView;
		Context context;



		CloseClickListener(View close, Context context) {
			closeView = close;

			this.context = context;


		}

		@Override
		public void onClick(View v) {
			if (closeView.getId() == R.id.close){

				if (isRandomised()) {
					navigateBack();
				} else {
					onBackPressed();
				}

			}

		}


	}


	/**
	 * Shows a non-cancelable dialog with only an OK button, and only when the message is valid; an
	 * invalid message shows nothing. OK dismisses the dialog, hides any progress dialog and
	 * submits the default review, so it is the only way out of the dialog.
	 */
	public void showDialog(Context context, String message) {
		try {
			if (AppHelper.isValidString(message)) {
				final Dialog dialog = new Dialog(context,
						R.style.ProgressDialogCustomTheme);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_custom);

				TextView displayTv = (TextView) dialog
						.findViewById(R.id.display_tv);
				displayTv.setText(message);
				TextView okTv = (TextView) dialog.findViewById(R.id.tv_ok);

				((TextView) dialog.findViewById(R.id.cancel))
						.setVisibility(View.GONE);
				dialog.setCancelable(false);

				okTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog.isShowing()) {
							dialog.dismiss();
							AppPreferences.hideProgressDialog( context);

							submitReview();

						}
					}
				});
				dialog.show();
			}
		} catch (Exception pg) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(pg);
		}
	}


	/**
	 * Posts a course review with an empty text, overall satisfaction 5, zero for the other ratings
	 * and the current timestamp. Nothing is sent when the network is unavailable, and the screen
	 * then stays as it is.
	 */
	protected void submitReview() {
		String url = AppPreferences.getUserCompanyUrl(MlearningApplication
				.getAppContext()) + ApiConstants.apiPath;
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("switch", "courseReviewV2"));
		nameValuePair.add(new BasicNameValuePair("c_code", courseCode));
		nameValuePair.add(new BasicNameValuePair("review", ""));
		nameValuePair.add(new BasicNameValuePair("overall_satisfaction", 5 + ""));
		nameValuePair.add(new BasicNameValuePair("added_value", 0 + ""));
		nameValuePair.add(new BasicNameValuePair("maintained_engagement", 0 + ""));
		nameValuePair.add(new BasicNameValuePair("methodology", 0 + ""));
		nameValuePair.add(new BasicNameValuePair("content_quality", 0 + ""));
		nameValuePair.add(new BasicNameValuePair("completed_date", AppHelper.getCurrentTimestamp()+""));

		if (AppHelper.isNetworkAvailable((Context) activity)) {
			Log.d("name value pair ", "" + nameValuePair.size());
			new FormPostTask(url, (Context) activity, nameValuePair) {
				@Override
				protected void onPostExecute(String result) {
					handleResult(result);
				}

				@Override
				protected void onPreExecute() {
					AppPreferences.showProgressDialog(activity, "");

				}

				protected void handleResult(String result) {
					Log.d("results", "" + result);
					// A non-empty error message from ErrorMessages wins over any JSON parsing. The
					// progress dialog is hidden at the end whether or not a result arrived.
					if (result != null) {
						String errMsg = ErrorMessages.getErrorMessage(result, application);
						if (!"".equals(errMsg)) {
							AppHelper.showErrorDialog((Context) activity, errMsg);
						} else {
							JSONObject mainObject = null;
							try {
								mainObject = new JSONObject(result);
								JSONObject authenticationObject = mainObject
										.getJSONObject("Authentication_status");
								if (authenticationObject != null) {
									if (authenticationObject.has("status")) {
										String status = authenticationObject.getString("status");

										// On success, a summary of "100" with location "F" is
										// switched to "T" and stamped with the current UTC time
										// before the review update is saved.
										if (status.equalsIgnoreCase("Success")) {

											application.getSessionManager().openWritableDatabase();
											ProfileSummary profileSummary = application.getSessionManager().getLpView(Integer.valueOf(Integer.parseInt(courseId)));
											if(profileSummary != null){
												if("100".equals(profileSummary.getSummary()) && "F".equals(profileSummary.getLocation())){
													profileSummary.setLocation("T");
													profileSummary.setPhone(AppHelper.getUtcDateFormat().format(new Date()));
													application.getSessionManager().updateCourseReview(profileSummary);
												}
											}
											int avgRatingValue = 0;
											int ratingValue = application.getSessionManager().getCourseRating(Integer.valueOf(Integer.parseInt(courseId)));

											if(ratingValue!=0){
												// Averages 5 with the stored rating using integer
												// division before rounding; for example, a stored 4
												// gives (5 + 4) / 2 = 4. A stored 0 gives 5.
												avgRatingValue = Math.round((5 + ratingValue) / 2);
											}else{
												avgRatingValue = 5;
											}

											application.getSessionManager().saveCourseRating(courseId,""+avgRatingValue,"Y");


											// After the rating is saved, the course is recorded as
											// completed and as having feedback. Then the main
											// drawer opens at the explore list, and this screen
											// finishes.
											markCourseCompleted();
											application.getSessionManager().markCourseFeedbackExist(courseId);
											Intent intent = new Intent(activity,MainDrawerActivity.class);
											intent.putExtra("explorelist",true);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);

											MlearningApplication.pendingFlag = false;
											MlearningApplication.connectedFlag = true;
											finish();


										} else {
											// On a non-success status, a user status inside
											// "Status" shows its own dialog; a missing "Status" or
											// a missing "status" field shows the not-saved toast.
											if (mainObject.has("Status")) {
												JSONObject statusObject = mainObject.getJSONObject("Status");
												if (statusObject != null) {
													if (statusObject.has("user_status")) {
														String username = statusObject.getString("user_status");
														AppHelper.showUserStatusDialog(activity, username);
													}
												} else {
													showReviewNotSaved();
												}
											} else {
												showReviewNotSaved();

											}


										}
									} else {
										showReviewNotSaved();
									}
								} else {
									showReviewNotSaved();
								}
							} catch (JSONException e) {
								com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
							}


						}
					}
					AppPreferences.hideProgressDialog(activity);
				}
			}.execute(new String[0]);
		}
	}

	/**
	 * Keeps the toast in a field while showing the "review not saved" message.
	 */
	private void showReviewNotSaved() {
		toast = Toast.makeText(activity,
				getString(R.string.Review_isnot_save), Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Writes a completed-course record with the id, the code and the UTC completion time, which
	 * stays empty if formatting fails. Title, images and "100" points are added only when stored
	 * course details exist, and the course points are then updated.
	 */
	public void markCourseCompleted() {
		CompletedCourseDetailspojo completedcoursepojo = new CompletedCourseDetailspojo();
		Calendar myCalendar = Calendar.getInstance();

		String complededate ="";
		try {
			complededate = AppHelper.getUtcDateFormat().format(myCalendar.getTime()).toString();
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
		completedcoursepojo.setCourseid(courseId);
		completedcoursepojo.setCoursecode(courseCode);
		completedcoursepojo.setCompletedon(complededate);

		CourseDatabase db = null;
		try {
			db = new CourseDatabase(getApplicationContext());
			db.openWritableDatabase();
			CourseDescriptionDetailPojo courseDescription = db.getCourseDetail(Integer.valueOf(Integer.parseInt(courseId)));
			if(courseDescription != null){
				completedcoursepojo.setCoursetitle(courseDescription.getCourse_title());
				completedcoursepojo.setCourse_image(courseDescription.getCourse_image());
				completedcoursepojo.setCourse_image_full(courseDescription.getCourse_image_full());
				completedcoursepojo.setPointsearnedoutof("100");
			}

			db.saveCompletedCourse(completedcoursepojo);
			db.updateCoursePoints(courseId);
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		} finally {
			if (db != null)
				db.finishTransaction();
		}

	}
}
