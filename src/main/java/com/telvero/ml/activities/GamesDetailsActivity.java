/*
 * Shows the details screen for one game course passed in through the launching Intent and lets the
 * user download it for offline use. onCreate reads the vehicle type, the redownload flag and a
 * serialized course detail object from the extras, fills the title and icon, and inflates the
 * content block with its download control. It then calls fetchCourseDetails, which asks the server
 * for export metadata and writes sizes and the export URL back into that same courseDetail object.
 * The download click handler later checks courseDetail's expiration date and hands courseDetail to
 * CourseDownloader, so any values the fetch has stored by the time of the tap travel with it. A
 * separate dialog shows the rating, the user count and a plain-text description.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.gson.JsonObject;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.QgEventKeys;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.json.ContentParser;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.listeners.ToggleListener;
import com.telvero.ml.pojo.CourseDescriptionDetailPojo;
import com.telvero.ml.pojo.DatabaseContentPojo;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCTextViewRegular;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements ToggleListener only so that an "on" toggle makes the download control usable again;
 * onReset is left empty.
 */
public final class GamesDetailsActivity extends BaseActivity implements ToggleListener {
    private LinearLayout lessonDetailsLayout;
    private LayoutInflater inflater;
    private ImageView backButton;
    private String vehicleType;
    private MCTextViewRegular downloadButton;
    private CourseDescriptionDetailPojo courseDetail;
    private LinearLayout downloadLayout;
    private Date expiryDate;
    /**
     * Pattern is day, abbreviated month name, four-digit year; Locale.US keeps month names in
     * English whatever the device language is, so server dates still parse.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
    /**
     * Taken when the activity is built; the download click handler overwrites it with a copy cut
     * down to midnight.
     */
    private Date today = new Date();
    private ImageView moreInfoButton;
    private AlertDialog moreInfoDialog;
    private CourseDownloader downloader;
    /**
     * Read from the launch extras; when true, setupContent relabels the download button and shows
     * a toast.
     */
    private boolean redownload = false;
    private Activity activity;
    /**
     * Filled from the parsed response in fetchCourseDetails and copied into courseDetail as its
     * export URL.
     */
    public String exportUrl;
    private MlearningApplication app;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.game_coursedetails_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        lessonDetailsLayout = (LinearLayout) findViewById(R.id.lessiondetails_layout);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView courseNameTextView = (TextView) findViewById(R.id.course_name_textView);
        ImageView courseImage = (ImageView) findViewById(R.id.vehicle_icon);
        moreInfoButton = (ImageView) findViewById(R.id.moreinfo);
        courseDetail = new CourseDescriptionDetailPojo();
        // All three extras come from one bundle; the empty CourseDescriptionDetailPojo created
        // above is kept only when there is no Intent.
        if (getIntent() != null) {
            vehicleType = getIntent().getExtras().getString("vehicleType");
            redownload = getIntent().getExtras().getBoolean("redownload");
            courseDetail = (CourseDescriptionDetailPojo) getIntent().getExtras().getSerializable(AppHelper.courseDetailRequestKey);
        }
        app = (MlearningApplication) this.getApplication();
        /*Course Name*/
        String courseName = courseDetail.getCourse_title();
        courseNameTextView.setText(courseName);
        AppHelper.setCourseTypeBackground(vehicleType, courseImage);
        setupToolbar(toolbar);

        // setupContent needs inflater and courseDetail to be set first, and the fetch starts only
        // after the content block is attached, so its progress dialog covers a built screen.
        setupContent();
        fetchCourseDetails();
        setMoreInfoListener();
    }

    private void setMoreInfoListener() {
        moreInfoButton.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  showMoreInfo();
                                              }
                                          }
        );
    }

    /**
     * Colors the toolbar from the THEME_COLOR preference and wires the back button to close the
     * activity.
     */
    private void setupToolbar(Toolbar toolbar) {
        try {
            String fontColor = AppPreferences.getPrefOrEmpty("THEME_COLOR");

            // Color.parseColor throws IllegalArgumentException on an empty or malformed string,
            // which drops into the fallback color below.
            toolbar.setBackgroundColor(Color.parseColor(fontColor));

        } catch (Exception e) {
            toolbar.setBackgroundColor(this.getResources().getColor(R.color.darkish_purple));
        }
        MlearningUtils.applyThemeColor(activity, toolbar);
        backButton = (ImageView) toolbar.findViewById(R.id.backBtn);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                GamesDetailsActivity.this.finish();

            }

        });
    }

    /**
     * Builds and shows a new dialog on every tap, reusing the moreInfoDialog field so the cancel
     * button can dismiss the latest one.
     */
    protected void showMoreInfo() {

        View view = LayoutInflater.from(this).inflate(R.layout.more_info, null);
        RelativeLayout ratingBackImage = (RelativeLayout) view.findViewById(R.id.title_layout);
        MlearningUtils.applyThemeColor(activity, ratingBackImage);
        TextView moreInfo = (TextView) view.findViewById(R.id.moreinfotext);
        TextView courseTitle = (TextView) view.findViewById(R.id.coursetitle);
        TextView avarage = (TextView) view.findViewById(R.id.avarage);
        TextView totalUser = (TextView) view.findViewById(R.id.total_course_users);
        RelativeLayout cencel = (RelativeLayout) view.findViewById(R.id.cencel);
        ImageView comments = (ImageView) view.findViewById(R.id.commentimge);

        // Title and total users are filled only when the rating is non-null, so a course with no
        // rating shows the layout's default texts for all three.
        if (courseDetail.getCourse_rating() != null) {
            String avarageCourseRating = courseDetail.getCourse_rating();
            if (AppHelper.isValidString(avarageCourseRating)) {
                avarage.setText(avarageCourseRating);
            }
            if (AppHelper.isValidString(courseDetail.getCourse_title())) {
                courseTitle.setText(courseDetail.getCourse_title());
            }
            if (AppHelper.isValidString(courseDetail.getTotal_users())) {
                totalUser.setText(courseDetail.getTotal_users());
            }
        }

        // Opens the reviews screen keyed by both the course code and the course id.
        comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(GamesDetailsActivity.this,
                        ReadReviewsActivity.class);
                intent.putExtra("course_code", courseDetail.getCourse_code());
                intent.putExtra("course_id", courseDetail.getCourse_id());
                startActivity(intent);
            }
        });

        // The literal "null" check runs first; equalsIgnoreCase on a null argument returns false,
        // so a null description still reaches the null check.
        if (!"null".equalsIgnoreCase(courseDetail.getCourse_description()) && courseDetail.getCourse_description() != null && courseDetail.getCourse_description().trim().length() != 0) {
            String description = courseDetail.getCourse_description();

            // Html.fromHtml turns markup into text, and the regexes below then strip angle-bracket
            // fragments that are left over.
            description = Html.fromHtml(description).toString();
            description = (description.replaceAll("<(.*?)\\>", " "));//Removes all items in brackets
            // Removes text from a "<" up to a newline, for fragments whose closing bracket never
            // comes.
            description = (description.replaceAll("<(.*?)\\\n", " "));
            description = (description.replaceFirst("(.*?)\\>", " "));//Removes text up to the first closing bracket
            // Entity text that is still present after fromHtml, such as doubly escaped input,
            // becomes a plain space.
            description = (description.replaceAll("&nbsp;", " "));
            description = (description.replaceAll("&amp;", " "));
            moreInfo.setText(description);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(true);

        moreInfoDialog = builder.create();
        moreInfoDialog.show();

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        // Full screen width and two thirds of its height; a 1080 by 1920 display gives a 1080 by
        // 1280 dialog.
        moreInfoDialog.getWindow().setLayout((6 * width) / 6, (4 * height) / 6);

        cencel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreInfoDialog != null) {
                    moreInfoDialog.dismiss();
                }
            }
        });
    }


    /**
     * Inflates the games content block with no parent, wires its download control, and appends it
     * to lessonDetailsLayout as the last step.
     */
    public void setupContent() {
        View contentView;

        contentView = inflater.inflate(R.layout.games_content_layout, null);
        downloadButton = (MCTextViewRegular) contentView.findViewById(R.id.download_for_offline_btn);
        downloadLayout = (LinearLayout) contentView.findViewById(R.id.downloadlayout);
        MlearningUtils.applyThemeColor(activity, downloadLayout);
        ImageView gameImage = (ImageView) contentView.findViewById(R.id.game_image);
        AppPreferences.loadImage(courseDetail.getCourse_image(), gameImage, activity);

        if (redownload) {
            downloadButton.setText(getString(R.string.redownload_text));
            Toast.makeText(GamesDetailsActivity.this, getString(R.string.redownload_message), Toast.LENGTH_SHORT).show();
        }
        // On tap, an expired course hides the control and shows an error; otherwise storage and
        // network are checked before a download starts.
        downloadLayout.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View arg0) {
                                                  String courseExpireDate = courseDetail.getExpiration_date();
                                                  try {
                                                      // A date that does not match the pattern throws
                                                      // ParseException, which is only logged below, so the
                                                      // tap then has no visible effect.
                                                      expiryDate = dateFormat.parse(courseExpireDate);
                                                      // Formatting and re-parsing drops the time of day so
                                                      // that only calendar days are compared; an expiry on
                                                      // today's date gives compareTo 0 and still allows
                                                      // the download.
                                                      today = dateFormat.parse(dateFormat.format(today));
                                                      if (expiryDate.compareTo(today) < 0) {
                                                          downloadLayout.setVisibility(View.GONE);
                                                          AppHelper.showErrorDialog(GamesDetailsActivity.this, getString(R.string.courde_expired_msg));
                                                      } else {
                                                          // When the storage check fails, the control is only
                                                          // reset here and no message is shown by this code.
                                                          boolean isEnoughSpace = AppPreferences.hasEnoughSpace(0.0, GamesDetailsActivity.this);
                                                          if (isEnoughSpace) {
                                                              if (AppHelper.isNetworkAvailable(GamesDetailsActivity.this)) {
                                                                  // A new CourseDownloader is made on each tap and
                                                                  // receives the download button as well as
                                                                  // courseDetail.
                                                                  downloader = new CourseDownloader(GamesDetailsActivity.this, courseDetail, downloadButton);
                                                                  downloader.startDownload(false);
                                                              } else {
                                                                  resetDownloadButton();
                                                                  AppHelper.showErrorDialog(GamesDetailsActivity.this, getString(R.string.internet_connect_error));
                                                              }
                                                          } else {
                                                              resetDownloadButton();
                                                          }
                                                      }
                                                  } catch (ParseException e) {
                                                      com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                                                  }

                                              }
                                          }
        );
        lessonDetailsLayout.addView(contentView);

    }

    /**
     * Makes the download layout clickable again and reapplies the theme color to the button; used
     * when a download cannot start and when onToggled reports on.
     */
    private void resetDownloadButton() {
        downloadLayout.setClickable(true);
        MlearningUtils.applyThemeColor(activity, (View) downloadButton);
    }


    /**
     * Requests the course's export metadata from lpExportUrl plus the course code; without a
     * network nothing is requested and no message is shown.
     */
    public void fetchCourseDetails() {
        String deckMetaInfoUrl;
        deckMetaInfoUrl = ApiConstants.lpExportUrl + courseDetail.getCourse_code();

        try {
            if (AppHelper.isNetworkAvailable(activity)) {
                AppPreferences.showProgressDialog(activity, "");
                ApiInterface apiService = RetrofitClient.createRetrofit().create(ApiInterface.class);
                Call<JsonObject> itemsCall = apiService.getCourseDetailsData(deckMetaInfoUrl);
                // A clone is enqueued, so itemsCall itself is never executed and the request can
                // be made again from it.
                itemsCall.clone().enqueue(new retrofit2.Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        AppPreferences.hideProgressDialog(activity);
                        if (response == null || !response.isSuccessful()) {
                            AppHelper.showErrorDialog(activity, getString(R.string.something_wrong_msg));
                            return;
                        }
                        // The Gson body is turned back into a string and parsed again with
                        // org.json.
                        String resp = response.body().toString();
                        resp = StringUtils.trimmed(resp);
                        if (AppHelper.isValidString(resp)) {
                            try {
                                JSONObject jsonObject = new JSONObject(resp);
                                if (AppHelper.isValidString(jsonObject.toString())) {
                                    // Each of the three keys is copied only when its value is
                                    // non-null, not the literal "null", and not empty, so a blank
                                    // server value never overwrites an existing one.
                                    if ((jsonObject.has("course_zip_Size"))) {
                                        String course_zip_Size = jsonObject.getString("course_zip_Size");
                                        if (course_zip_Size != null && !"null".equals(course_zip_Size) && !"".equals(course_zip_Size)) {
                                            courseDetail.setCourse_zip_Size(course_zip_Size);
                                        }
                                    }
                                    if ((jsonObject.has("course_unzip_Size"))) {
                                        String course_unzip_Size = jsonObject.getString("course_unzip_Size");
                                        if (course_unzip_Size != null && !"null".equals(course_unzip_Size) && !"".equals(course_unzip_Size)) {
                                            courseDetail.setCourse_unzip_Size(course_unzip_Size);
                                        }
                                    }
                                    if ((jsonObject.has("Export_URL"))) {
                                        String compressurl = jsonObject.getString("Export_URL");
                                        if (compressurl != null && !"null".equals(compressurl) && !"".equals(compressurl)) {
                                            courseDetail.setExport_url(compressurl);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            }

                            // The export URL from ContentParser replaces whatever the Export_URL
                            // branch above stored, and is also kept in the exportUrl field.
                            DatabaseContentPojo contentPojo = ContentParser.parseCourseContent(resp, "");
                            exportUrl = contentPojo.getExport_url();
                            courseDetail.setExport_url(exportUrl);
                            // A plain substring test on the raw response; if the marker appears
                            // anywhere, the screen shows a toast and closes.
                            if (resp.contains("expiry_date_match")) {
                                Toast.makeText(GamesDetailsActivity.this, getString(R.string.Course_isexpire_please_contact_admin), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable e) {
                        // The progress dialog is hidden and an error shown only when a non-empty
                        // message is found for the classified error.
                        final String errorCode = ExceptionTypeResolver.classifyException(e, activity);
                        String errorMesage = ErrorMessages.getErrorMessage(errorCode, app);
                        if (!"".equals(errorMesage)) {
                            AppPreferences.hideProgressDialog(activity);
                            AppHelper.showErrorDialog(activity, errorMesage);
                        }
                    }
                });
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The global connectedFlag is set to true before leaving, as in onBackPressed.
            MlearningApplication.connectedFlag = true;
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MlearningApplication.connectedFlag = true;
        finish();
    }

    /**
     * Sends the course detail screen event with the course title and code on every resume, then
     * applies the back icon to the button found in setupToolbar.
     */
    @Override
    protected void onResume() {
        super.onResume();
        JSONObject jsonObject = AppHelper.buildJson(new String[]{QgEventKeys.courseWareKey, QgEventKeys.courseCodeKey}, new String[]{courseDetail.getCourse_title(), courseDetail.getCourse_code()});
        MlearningApplication.getInstance().handleEvent(QgEventKeys.courseDetailScreen, jsonObject);
        applyBackIcon(backButton);
    }

    @Override
    public void onReset() {

    }

    /**
     * Only the "on" state does anything: it makes the download control usable again.
     */
    @Override
    public void onToggled(boolean on) {
        if (on) {
            resetDownloadButton();
        }
    }


}
