/*
 * Shows one learning card as a local HTML page in a WebView and scores the learner's answer to it.
 * onCreate reads the card from the intent and calls prepareDocument, which loads a companion JSON
 * file that fills the answer key, option texts and feedback fields. loadPage then configures the
 * WebView, decrypts the card's images and loads the page. The page calls back through the
 * "Android" JavaScript bridge: showToast stores the current selection in shared fields, and
 * actionButtonClicked runs submitAnswer or the hotspot popup, which set resultStatus and
 * feedbackText before a result dialog reads them. Time on screen becomes learning-hour records,
 * written to the session store on each pause.
 */
package com.telvero.ml.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.gson.JsonObject;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.bookaudiovideo.VideoPlayerActivity;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.GaEventKeys;
import com.telvero.ml.common.QgEventKeys;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.pojo.LearningHourBean;
import com.telvero.ml.pojo.SnippetDetailsPojo;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.utilites.AssetCopier;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.EncryptedImageManager;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.utils.SwipeTouchListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URI;
import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The answer fields below are shared by the bridge methods, the evaluation methods and the
 * dialogs, so what a dialog shows depends on which of them ran last.
 */
public class NotificationForHtmlActivity extends BaseActivity {

	private Activity activity;
	private WebView webView;
	private LinearLayout backButton;
	private String snippetId;
	private String courseId;
	/**
	 * startTime moves forward to endTime each time recordLearningTime runs, so consecutive
	 * intervals join end to start; endTime is reset to 0 after each use.
	 */
	private long startTime, endTime;
	/**
	 * Pending learning-hour records; onPause writes them to the session store and replaces the
	 * list with a new empty one.
	 */
	private ArrayList<LearningHourBean> learningHours;
	private String courseCode;
	/**
	 * Comma-separated image sources returned by decryption in loadPage; onPageFinished and the
	 * hotspot popup both read it, so it stays null until loadPage has run with a usable snippet
	 * id.
	 */
	private String imageSrcs;

	/**
	 * Set by showToast, submitAnswer, evaluateOption, matchAnswers and matchSequence, and read by
	 * showResultDialog to pick the banner colour, message and image.
	 */
	private String resultStatus;
	/**
	 * HTML feedback shown in the result dialog; it holds either the per-option feedback picked by
	 * option digit or the overall correct, partial or wrong feedback for multi-answer types.
	 */
	private String feedbackText;
	/**
	 * Trimmed value of the last option reported by the page; submitAnswer and evaluateOption read
	 * its last character as the option digit.
	 */
	private String selectedOption;
	/**
	 * True only when loadJsonContent found the JSON file; loadPage uses it to choose between the
	 * two decryption calls.
	 */
	private boolean hasJsonContent;

	private String documentName;
	private String documentFilePath;
	private EncryptedImageManager contentHelper;
	/**
	 * Absolute directory of the card's extracted content (learning content dir / course code /
	 * document name); startVideo appends page-relative paths to it.
	 */
	private String coursePath;
	private JSONObject contentJson;
	private String rightOption;
	private String images;
	/**
	 * Chooses the evaluation path: "pictureorhotspot", "pictureorhotspot_row", "multiple",
	 * "template_drag_drop", "template_sequencing", or single choice for any other value.
	 */
	private String answerType;
	/**
	 * The value "assessment" sends submitAnswer through evaluateOption and the assessment dialog
	 * instead of the result dialog.
	 */
	private String assessmentScoreType;
	private String resultLabel;
	private boolean answerMatched;
	private LinearLayout resultLayout;
	private TextView tryAgainTextView;
	private String correctFeedback;
	private String partialFeedback;
	private String wrongFeedback;
	private String description;
	private LinearLayout likeLayout;
	private ImageView likeImageView;
	private MlearningApplication app;
	/**
	 * Built only when the intent carries course details; otherwise onResume passes null to
	 * handleEvent.
	 */
	private JSONObject trackingParams;

	private SnippetDetailsPojo snippetDetails;
	/**
	 * Raw "name:value,name:value" string from the page for the multiple, drag-and-drop and
	 * sequencing types; it starts empty, so submitAnswer asks for a selection until the page has
	 * reported one.
	 */
	private String multipleAnswers = "";
	private String optionText;
	/**
	 * When set, the like controls are hidden and the header title comes from the intent's "title"
	 * extra.
	 */
	private boolean fromInfotainment;
	/**
	 * option1 to option6 and feedback1 to feedback6 are indexed by the digit at the end of an
	 * option value, so a value ending in '3' selects option3 and feedback3.
	 */
	private String option1;
	private String option2;
	private String option3;
	private String option4;
	private String option5;
	private String option6;
	private String feedback1;
	private String feedback2;
	private String feedback3;
	private String feedback4;
	private String feedback5;
	private String feedback6;
	private String htmlLink;
	/**
	 * When set, back() closes without setting the feedback-shown flag.
	 */
	private boolean fromRepository;
	/**
	 * A hotspot answer is scored only on the first non-empty selection; after that showToast
	 * ignores hotspot reports for the life of this activity.
	 */
	private boolean firstSelection = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MlearningApplication) getApplication();
		// The clock starts before the layout is set, and the list is created here because onPause
		// appends to it.
		startTime = currentTimeMillisNow();
		resetLearningHours();
		setContentView(R.layout.activity_notification_for_html);
		// Must be assigned before initViews, which passes it to applyThemeColor.
		activity = this;
		initViews();
		app = (MlearningApplication) getApplication();
		htmlLink = getIntent().getStringExtra("HTML_LINK");
		fromInfotainment = getIntent().getBooleanExtra("isFromInfotainment", false);
	     fromRepository = getIntent().getBooleanExtra("fromRepository", false);
		// May be null; courseId, snippetId, courseCode and trackingParams then stay null.
		snippetDetails = getIntent().getParcelableExtra("courseDetails");
		if (snippetDetails != null) {
			courseId = snippetDetails.getCourseid();
			snippetId = snippetDetails.getSnippetId();
			courseCode = snippetDetails.getCoursecode();
			trackingParams = AppHelper.buildJson(new String[] {
					QgEventKeys.courseCodeKey, QgEventKeys.courseWareKey, QgEventKeys.cardIdKey
			}, new String[] {
					courseCode, snippetDetails.getCoursetitle(), snippetId
			});
		}
		if (fromInfotainment) {
			likeLayout.setVisibility(View.GONE);
			likeImageView.setVisibility(View.GONE);
			TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
			titleTextView.setText(getIntent().getStringExtra("title"));
		} else {
			updateLikeButton();
		}
		// This branch reads snippetDetails, so HTML_LINK needs courseDetails in the intent.
		// prepareDocument must run before loadPage because loadPage picks its decryption call from
		// hasJsonContent and images.
		if (AppHelper.isValidString(htmlLink)) {
			// The base name of the document path names both the JSON file and the content
			// subdirectory.
			documentName = AppHelper.getBaseName(snippetDetails.getDocumentpath());
			prepareDocument();
			contentHelper = new EncryptedImageManager(snippetDetails.getCoursecode(), app);
			coursePath = new File(AppHelper.getLearningContentDir(this).getAbsolutePath() + "/" + snippetDetails.getCoursecode() + "/" + documentName).getAbsolutePath().toString();
			loadPage(htmlLink, webView);
		}
		SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		String sendRepository = sp.getString("Repository", null);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		// Reads the stored like state and sends the opposite value ("0" to unlike, "1" to like),
		// changing the icon at once. The local store changes only when the server reply contains
		// Success. A non-numeric id throws NumberFormatException, which is caught and printed.
		likeLayout.setOnClickListener(new View.OnClickListener() {
	  	       	public void onClick(View view){		
	      	    	if (AppHelper.isValidString(courseId) && AppHelper.isValidString(snippetId)) {					
			   	    	try {
			   	    		app.getSessionManager().open();
				    		boolean isLike = app.getSessionManager().isLiked(Integer.parseInt(courseId), Integer.parseInt(snippetId));
				    		if(AppHelper.isNetworkAvailable(activity)) {
					    		if(isLike){
					    			sendLikeStatus("0");   			
					    			likeImageView.setBackgroundResource(R.drawable.like1);
					    		}
					    		else{
					    			sendLikeStatus("1");   			
					    			likeImageView.setBackgroundResource(R.drawable.like_selected); 		
					    		}
				    		}else{
				    			Toast.makeText(activity, activity.getString(R.string.internet_connect_error), Toast.LENGTH_SHORT).show();
				    		}
			   	    	} catch (Exception e) {
			   	    		e.printStackTrace();
			   	    	}
			   		}
	       	    }
			});
		// Either swipe closes the screen with RESULT_OK and a boolean "SwipeLeft" or "SwipeRight"
		// extra, so the caller can tell which way the learner swiped.
		webView.setOnTouchListener(new SwipeTouchListener()
		{
			@Override
			public void swipeLeft() {
				super.swipeLeft();
				Intent intent = new Intent();
				intent.putExtra("SwipeLeft",true);
				setResult(RESULT_OK,intent);
				finish();
			}

			@Override
			public void swipeRight() {
				super.swipeRight();
				Intent intent = new Intent();
				intent.putExtra("SwipeRight",true);
				setResult(RESULT_OK,intent);
				finish();
			}
		});
	}

	/**
	 * Both branches finish; only a card not opened from the repository sets the
	 * feedback-shown-first flag first.
	 */
	private void back() {
		if (fromRepository) {
			finish();
		} else {
			AppHelper.setFeedbackShownFirst(this, true);
			finish();
		}
	}

	/**
	 * Builds the JSON location from courseCode and documentName and loads it into the answer
	 * fields.
	 */
	private void prepareDocument() {
		documentFilePath = AppHelper.buildSnippetJsonUrl(this, courseCode, documentName);
		loadJsonContent(documentFilePath);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Registered under the name "Android" in loadPage. The WebView calls these methods on a
	 * background thread, not the UI thread, so any UI work is posted with runOnUiThread.
	 */
	public class WebAppInterface {

		WebAppInterface() {
		}

		@JavascriptInterface
		public void startVideo(String videoPath) {
			// The page passes a path relative to the card folder; for example, coursePath
			// ".../C1/card" and "v.mp4" give ".../C1/card/v.mp4". The title is empty and progress
			// is -1.
			Intent videoActivity = new Intent(getApplicationContext(), VideoPlayerActivity.class);
			videoActivity.putExtra(AppHelper.courseCodeParam, courseCode);
			videoActivity.putExtra("course_id", courseId);
			videoActivity.putExtra("path", coursePath + "/" + videoPath);
			videoActivity.putExtra("title", "");
			videoActivity.putExtra("progress", -1);
			startActivity(videoActivity);
		}
		@JavascriptInterface
		  public void actionButtonClicked() {
			// Picture-hotspot-row cards show their image popup instead of being scored.
			runOnUiThread(new Runnable() {
				public void run() {
					if("pictureorhotspot_row".equals(answerType)) {
						showPictureHotspotPopup();
					} else {
						submitAnswer();
					}
				}
			});
		  }

		/**
		 * Records the page's current selection rather than showing a toast. For most types it
		 * parses "name:value" pairs, and the last pair with a non-empty value wins: "q:opt2" gives
		 * selectedOption "opt2" and digit '2', which picks feedback2 and option2.
		 */
		@JavascriptInterface
		public void showToast(String answer) {
			try {
				app.getSessionManager().open();
				String selectedAnswer = "";
				// Stays '\0' when no pair has a value; the switch then leaves feedback unchanged,
				// and a hotspot comparison against rightOption gives "w".
				char selectedOptionNumber = '\0';
				String[] ansArray = null;
				if ("pictureorhotspot".equals(answerType)) {
					// ":: " is the page's empty hotspot report; firstSelection is cleared before
					// parsing, so only one hotspot answer is ever scored.
					if (firstSelection && !":: ".equals(answer)) {
						firstSelection = false;
						ansArray = answer.split(",");
						for (int i = 0; i < ansArray.length; i++) {
							String[] optionNameAndValue = ansArray[i].split(":");
							if (optionNameAndValue.length >= 2 && !"".equals(optionNameAndValue[1])) {
								selectedAnswer = optionNameAndValue[1];
								selectedOption = selectedAnswer.trim();
								selectedOptionNumber = selectedAnswer.charAt(selectedAnswer.length() - 1);
							}
						}
						// rightOption holds a single digit; for example, rightOption "2" and digit
						// '2' give "c", any other digit gives "w".
						String result = rightOption.equals("" + selectedOptionNumber) ? "c" : "w";
						resultStatus = result;
						switch (selectedOptionNumber) {
							case '1':
								feedbackText = feedback1;
								optionText = option1;
								break;
							case '2':
								feedbackText = feedback2;
								optionText = option2;
								break;
							case '3':
								feedbackText = feedback3;
								optionText = option3;
								break;
							case '4':
								feedbackText = feedback4;
								optionText = option4;
								break;
							case '5':
								feedbackText = feedback5;
								optionText = option5;
								break;
							case '6':
								feedbackText = feedback6;
								optionText = option6;
								break;
							default:
								break;
						}
						// Posted because this method runs on the bridge thread, and the dialog
						// must be built on the UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								showResultDialog();
							}
						});
					}
				} else if ("multiple".equals(answerType) || "template_drag_drop".equals(answerType)
						|| "template_sequencing".equals(answerType)) {
					// Parsing is deferred to submitAnswer, which splits this string differently
					// per type.
					multipleAnswers = answer;
				} else {
					// Single choice only records the pick here; scoring waits for
					// actionButtonClicked.
					ansArray = answer.split(",");
					for (int i = 0; i < ansArray.length; i++) {
						String[] optionNameAndValue = ansArray[i].split(":");
						if (optionNameAndValue.length >= 2 && !"".equals(optionNameAndValue[1])) {
							selectedAnswer = optionNameAndValue[1];
							selectedOption = selectedAnswer.trim();
							selectedOptionNumber = selectedAnswer.charAt(selectedAnswer.length() - 1);
						}
					}
					switch (selectedOptionNumber) {
						case '1':
							feedbackText = feedback1;
							optionText = option1;
							break;
						case '2':
							feedbackText = feedback2;
							optionText = option2;
							break;
						case '3':
							feedbackText = feedback3;
							optionText = option3;
							break;
						case '4':
							feedbackText = feedback4;
							optionText = option4;
							break;
						case '5':
							feedbackText = feedback5;
							optionText = option5;
							break;
						case '6':
							feedbackText = feedback6;
							optionText = option6;
							break;
						default:
							break;
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void dragStarted() {
		}

		@JavascriptInterface
		public void dragStopped() {
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("Screen", "NFHA");
		// Reports the screen view and the detail-screen event each time the screen returns to the
		// foreground.
		MlearningApplication.getInstance().trackScreenView(GaEventKeys.snippetzLabel);
		MlearningApplication.getInstance().handleEvent(QgEventKeys.snippetDetailScreen, trackingParams);
	}
	
	/**
	 * Sets the icon from the stored like state; it does nothing when either id is empty, and a
	 * parse failure is caught and printed.
	 */
	private void updateLikeButton(){	
		if (AppHelper.isValidString(courseId) && AppHelper.isValidString(snippetId)) {
	  		try {
	  			app.getSessionManager().open();
		   		boolean isLike = app.getSessionManager().isLiked(Integer.parseInt(courseId), Integer.parseInt(snippetId));
		   		if(isLike) {
		   			likeImageView.setBackgroundResource(R.drawable.like_selected);     			
		   		}
		   		else{
		   			likeImageView.setBackgroundResource(R.drawable.like1);  	
		   		}
			}catch (Exception e) {
	  			e.printStackTrace();
	  		}
		}
	}
	
	/**
	 * Sends a GET with course id, details id and like flag as query parameters. The progress
	 * dialog is hidden in both callbacks, and nothing is sent when the network is unavailable.
	 */
	protected void sendLikeStatus(final String like) {
		try {
			if(AppHelper.isNetworkAvailable(activity)) {
				AppPreferences.showProgressDialog(activity, "");
				ApiInterface apiService = RetrofitClient.createRetrofit().create(ApiInterface.class);
				Call<JsonObject> call = apiService.getDataCommon(ApiConstants.snippetLikeUrl + courseId + "&details_id=" + snippetId + "&like=" + like);
				call.clone().enqueue(new Callback<JsonObject>() {
					@Override
					public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
						AppPreferences.hideProgressDialog(activity);
						// An unsuccessful HTTP response only dismisses the progress dialog.
						// Success is detected by a substring match on the body's JSON text.
						if(response != null && response.isSuccessful()) {
							String jsonString = response.body().toString();
							jsonString = StringUtils.trimmed(jsonString);
							if(AppHelper.isValidString(jsonString)) {
								if(jsonString.contains("Success")){
		     						// "0" is stored as "F" (unliked); any other value is stored as
		     						// "T".
		     						if(like.equals("0"))
		     							saveLikeStatus("F");
		     						else 
		     							saveLikeStatus("T");
								}
							} else {
								Toast.makeText(activity, getString(R.string.something_wrong_msg), Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(Call<JsonObject> call, Throwable t) {

						// The failure is classified into a message; an empty message falls back to
						// the generic error text.
						String errorMessage = ErrorMessages.getErrorMessage(
								ExceptionTypeResolver.classifyException(t, activity),
								MlearningApplication.getInstance());

						AppPreferences.hideProgressDialog(activity);

						if(!"".equals(errorMessage)){
							AppHelper.showErrorDialog( activity,errorMessage);
						}else {
							AppHelper.showErrorDialog(activity, getString(R.string.something_wrong_msg));
						}
					}
				});
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes "T" or "F" for this course and snippet to the session store; errors are caught and
	 * printed.
	 */
	protected void saveLikeStatus(String result) {
		try {
			app.getSessionManager().open();
			app.getSessionManager().setLikeStatus(courseId, snippetId, result);
	  		} catch (Exception e) {
	  			e.printStackTrace();
			}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadPage(final String url, final WebView wView) {
		runOnUiThread(new Runnable() {
			public void run() {
			   wView.clearCache(true);
			   wView.clearHistory();
			   wView.getSettings().setSupportZoom(true);
			   wView.getSettings().setBuiltInZoomControls(true);
			   wView.getSettings().setDisplayZoomControls(false);
			   wView.getSettings().setJavaScriptEnabled(true);
			   wView.getSettings().setAllowFileAccess(true);
			   wView.getSettings().setDomStorageEnabled(true);
			   wView.getSettings().setPluginState(WebSettings.PluginState.ON);
			   wView.getSettings().setPluginState(WebSettings.PluginState.ON);
		   	   wView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		   	   wView.addJavascriptInterface(new WebAppInterface(), "Android");
			 }
		  });
		// With JSON content the listed images are decrypted; without it the document path is used.
		// A non-numeric snippet id throws NumberFormatException.
		if(AppHelper.isValidString(snippetDetails.getSnippetId())){
			if (hasJsonContent) {
				imageSrcs = contentHelper.decryptImages(app, this, courseId, Integer.parseInt(snippetDetails.getSnippetId()), coursePath, snippetDetails.getCoursecode(), 
						images, documentName);
			} else {
				imageSrcs = contentHelper.decryptImageById(app, this, courseId, Integer.parseInt(snippetDetails.getSnippetId()), 
						coursePath, snippetDetails.getCoursecode(), snippetDetails.getDocumentpath(), documentName);
			}			
		}
		runOnUiThread(new Runnable() {

			public void run() {
				wView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						if (url.startsWith("http")) {
							Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(myIntent);
						} else if (isFileUrl(url)) {
							view.loadUrl(url);
						}
						return true;
					}

					public void onLoadResource(WebView view, String url) {
						
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						// Injects the decrypted images once the page is ready. For the row type
						// only the first image is sent: "a.png,b.png" gives
						// assignImageSrc('a.png'). For the hotspot type all images are passed as a
						// JS array, and other types get the whole string.
						if ("pictureorhotspot_row".equals(answerType)) {
							String[] arrayImages = imageSrcs.split(",");
							String firstImage = arrayImages[0];
							wView.loadUrl("javascript:assignImageSrc('" + firstImage + "');");
						} else if ("pictureorhotspot".equals(answerType)) {
							wView.loadUrl(AppHelper.buildJsArrayCall(imageSrcs.split(",")));
						} else {
							wView.loadUrl("javascript:assignImageSrc('" + imageSrcs + "');");
						}
					}
				});
			}
		});
		if (url != null) {
			String cleanURL = url.replaceAll(" ", "%20");
			File file = new File(URI.create(cleanURL).getPath());
			TextView fileNotFoundText = (TextView) findViewById(R.id.filenotfound_tv);
			// A non-file URL or a missing file hides the main layout and shows the not-found text
			// instead.
			if (isFileUrl(cleanURL) && file.exists()) {
				runOnUiThread(new Runnable() {
					public void run() {
						wView.loadUrl(cleanURL);
					}
				});
			} else {
				findViewById(R.id.snippetMainLay).setVisibility(View.GONE);
				fileNotFoundText.setVisibility(View.VISIBLE);
				Log.i("File Not Found ", file.getAbsolutePath());
			}
		}
	}

	private static boolean isFileUrl(String url) {
		return url != null && url.regionMatches(true, 0, "file:", 0, 5);
	}

	/**
	 * activity must already be set, because it is passed to applyThemeColor for the header.
	 */
	private void initViews() {
		webView = (WebView) findViewById(R.id.webview);
		backButton = (LinearLayout) findViewById(R.id.backBtn);

		likeLayout = (LinearLayout) findViewById(R.id.like);
		likeImageView=(ImageView)findViewById(R.id.like_imageview);
		RelativeLayout lay=(RelativeLayout)findViewById(R.id.header_layout);
		MlearningUtils.applyThemeColor(activity, lay);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the open interval, writes the pending records, then clears the list so they are
		// not written twice.
		recordLearningTime();
		app.getSessionManager().open();
		app.getSessionManager().insertLearningHours(learningHours);
		resetLearningHours();
	}

	/**
	 * Intervals of 1000 ms or less are dropped, but startTime still advances: start 10000 and end
	 * 10800 add no record and leave startTime at 10800. Module id is always "-99".
	 */
	private void recordLearningTime() {
		endTime = currentTimeMillisNow();
		long diff = endTime - startTime;
		if (diff > 1000) {
			LearningHourBean hoursBean = new LearningHourBean();
			hoursBean.setCourseCode(courseCode);
			hoursBean.setCourseId(courseId);
			hoursBean.setModuleId("-99");
			hoursBean.setLpItemId(snippetId);
			hoursBean.setStartTime(startTime + "");
			hoursBean.setEndTime(endTime + "");
			learningHours.add(hoursBean);
		}
		startTime = endTime;
		endTime = 0L;
	}

	private long currentTimeMillisNow() {
		return System.currentTimeMillis();
	}

	private void resetLearningHours() {
		learningHours = new ArrayList<LearningHourBean>();
	}
	
	/**
	 * Reads feedbackText and resultStatus, so they must be set first, and resultStatus must be
	 * non-null. The feedback is rendered as HTML, and the dialog can only be closed with Done,
	 * which also leaves the screen through back().
	 */
	public void showResultDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.response_branch_dialog);
		LinearLayout tryagain = (LinearLayout) dialog.findViewById(R.id.try_again);
		MlearningUtils.applyThemeColor(activity, tryagain);
		tryAgainTextView = (TextView) dialog.findViewById(R.id.tryAgainText);
		tryAgainTextView.setText("  "+getString(R.string.done)+"  ");
		LinearLayout learnmode = (LinearLayout) dialog.findViewById(R.id.learn_mode);
		MlearningUtils.applyThemeColor(activity, learnmode);
		learnmode.setVisibility(View.GONE);
	    
          
		final TextView responsebranchtext = (TextView) dialog.findViewById(R.id.responsebranchtext);
		responsebranchtext.setMovementMethod(new ScrollingMovementMethod());
		float dimension1 = getResources().getDimension(R.dimen.TextSize_dp_40);
		float dimension2 = getResources().getDimension(R.dimen.TextSize_dp_50);
		float dimension3 = getResources().getDimension(R.dimen.TextSize_dp_30);
		float actualHeight = dimension1 + dimension2 + dimension3;
		// Caps the feedback height at the content height minus the 40, 50 and 30 dp dimensions, so
		// the banner and button stay visible while the text scrolls.
		responsebranchtext.setMaxHeight(AssetCopier.getContentHeight(getApplicationContext()) - (int) actualHeight);
		ImageView s_imageView = (ImageView) dialog.findViewById(R.id.smileimage);
		TextView wrongText = (TextView) dialog.findViewById(R.id.correctwrongtext);
		resultLayout = (LinearLayout) dialog.findViewById(R.id.rightwrong);
		responsebranchtext.setText(Html.fromHtml(feedbackText));
		tryagain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				back();
			} 
		});
		
		// The correct case keeps the image from the layout; the wrong and partial cases replace
		// it.
		if(resultStatus.equals("c")) {
			resultLayout.setBackgroundColor(getResources().getColor(R.color.graph_green_color));		
			wrongText.setText(getString(R.string.your_answer_correct));
		} else if (resultStatus.equals("w")) {
			resultLayout.setBackgroundColor(getResources().getColor(R.color.graph_red_color));
			wrongText.setText(getString(R.string.your_answer_wrong));
			s_imageView.setImageResource(R.drawable.thats_incorrect);
		} else {
			resultLayout.setBackgroundColor(getResources().getColor(R.color.graph_orange_color));
			wrongText.setText(getString(R.string.your_answer_partial_correct));
			s_imageView.setImageResource(R.drawable.partially_correct);
		}
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		display.getWidth();
		display.getHeight();

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * Shows the card image full size in a dialog that only the close button can dismiss; the
	 * display size is passed so the image can be scaled.
	 */
	protected void showPictureHotspotPopup() {

		LayoutInflater inflater = LayoutInflater.from(this);
		View dialoglayout = inflater.inflate(R.layout.picturehotspot_row_popup, null);
		ImageView iv_title = (ImageView) dialoglayout.findViewById(R.id.imageview);
		ImageView btnClose = (ImageView) dialoglayout.findViewById(R.id.btn_close);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();

		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null)
					dialog.dismiss();
			}
		});
		dialog.setView(dialoglayout);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		float mDisplayWidth = display.getWidth();
		float mDisplayHeight = display.getHeight();
		AppHelper.showImageInDialog(activity, imageSrcs, iv_title, dialog, mDisplayWidth, mDisplayHeight);
	}
	
	/**
	 * Scores the selection stored by showToast and shows feedback. A missing selection shows a
	 * prompt toast instead, and any exception is caught and printed.
	 */
	public void submitAnswer() {
		try {
			if ("assessment".equals(assessmentScoreType)) {
				// Assessment mode needs both a selection and feedback. Both are cleared after the
				// dialog, so the next submission needs a new pick.
				if (!"".equalsIgnoreCase(selectedOption) && selectedOption != null && !"".equalsIgnoreCase(feedbackText) && feedbackText != null
						&& selectedOption.trim().length() != 0 && feedbackText.trim().length() != 0) {
					evaluateOption(rightOption, selectedOption);
					if (resultStatus.equals("c"))
						resultLabel = "Correct";
					else
						resultLabel = "Wrong";
					showAssessmentDialog();
					feedbackText = "";
					selectedOption = "";
				} else {
					Toast.makeText(this, getString(R.string.Please_select_option),  Toast.LENGTH_SHORT).show();
				}
			} else {
				if (answerType.equals("multiple")) {
					if (!"".equalsIgnoreCase(multipleAnswers) && multipleAnswers.trim().length() != 0) {
						String a1 = "";
						// Each pair's value is appended to selectedOption with '@', and its last
						// character is added to a1: "a:opt1,b:opt3" gives a1 "1,3". The trailing
						// separator is cut off afterwards.
						String[] answerArray = multipleAnswers.split(",");
						if (answerArray.length > 0) {
							for (int i = 0; i < answerArray.length; i++) {
								String optionIdValue = answerArray[i];
								String[] ansArray = optionIdValue.split(":");
								if (ansArray.length >= 2) {
									String selecteditem = ansArray[1];
									selectedOption = selectedOption + selecteditem.trim() + "@";
									a1 = a1 + selecteditem.substring(selecteditem.length() - 1) + ",";
								}
							}
						}
						selectedOption = selectedOption.substring(0, selectedOption.length() - 1);
						a1 = a1.substring(0, a1.length() - 1);
						feedbackText = matchAnswers(rightOption, a1);
						showResultDialog();
					} else {
						Toast.makeText(this ,getString(R.string.Please_select_option),  Toast.LENGTH_SHORT).show();
					}
				} else if (answerType.equals("template_drag_drop") || answerType.equals("template_sequencing")) {
					if (!"".equalsIgnoreCase(multipleAnswers) && multipleAnswers.trim().length() != 0) {
						// The raw page string is compared position by position with the key.
						String a1 = multipleAnswers;
						feedbackText = matchSequence(rightOption, a1);
						showResultDialog();
					} else {
						Toast.makeText(this ,getString(R.string.Please_select_option),  Toast.LENGTH_SHORT).show();
					}
				} else {
					if (!"".equalsIgnoreCase(selectedOption) && selectedOption != null && selectedOption.trim().length() != 0) {
						// The last character of the value is the option digit; "opt4" with
						// rightOption "4" is correct.
						char selectedoptionNumber = selectedOption.charAt(selectedOption.length() - 1);
						if (rightOption.equals("" + selectedoptionNumber))
							resultStatus = "c";
						else
							resultStatus = "w";
						showResultDialog();
					} else {
						Toast.makeText(this ,getString(R.string.Please_select_option),  Toast.LENGTH_SHORT).show();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Feedback and option text are picked by the correct answer's digit, not the learner's. The
	 * result comes from comparing the last character of the learner's value with that digit.
	 */
	public void evaluateOption(String correctAnswerId, String actualAnswerString) {
		char actualAnswerId = actualAnswerString.charAt(actualAnswerString.length() - 1);
		switch (correctAnswerId) {
			case "1":
				feedbackText = feedback1;
				optionText = option1;
				break;
			case "2":
				feedbackText = feedback2;
				optionText = option2;
				break;
			case "3":
				feedbackText = feedback3;
				optionText = option3;
				break;
			case "4":
				feedbackText = feedback4;
				optionText = option4;
				break;
			case "5":
				feedbackText = feedback5;
				optionText = option5;
				break;
			case "6":
				feedbackText = feedback6;
				optionText = option6;
				break;
			default:
				break;
		}
		if (correctAnswerId.equals("" + actualAnswerId)) {
			resultStatus = "c";
			answerMatched = true;
		} else {
			answerMatched = false;
			resultStatus = "w";
		}
	}
	
	/**
	 * Counts every equal pair between the two lists, and the three branches differ only in the
	 * count required. With as many or more picks than the key, the count must equal the number of
	 * picks; with fewer, it must equal the key size. For key "1,3": "1,3" is correct, "1,2" is
	 * partial, "2,4" is wrong, "1,3,4" and "1" are partial.
	 */
	public String matchAnswers(String correctAnswer, String actualAnswer) {
		boolean flag = true;
		boolean answermarchedcount = false;
		boolean anyMatch = false;
		int matchCount = 0;
		String resultMsg = "";
		String[] correctAnswerString = correctAnswer.split(",");
		String[] actualAnswerString = actualAnswer.split(",");
		if (actualAnswerString.length == correctAnswerString.length) {
			int i = 0;
			while (i < actualAnswerString.length) {
				int j = 0;
				while (j < correctAnswerString.length) {
					if (correctAnswerString[j].equals(actualAnswerString[i])) {
						matchCount++;
						anyMatch = true;
					}
					j++;
				}
				i++;
			}
			if (matchCount == actualAnswerString.length) {
				flag = anyMatch;
				answermarchedcount = true;
			} else if (!anyMatch) {
				flag = false;
			}
		} else if (actualAnswerString.length > correctAnswerString.length) {
			int i = 0;
			while (i < actualAnswerString.length) {
				int j = 0;
				while (j < correctAnswerString.length) {
					if (correctAnswerString[j].equals(actualAnswerString[i])) {
						matchCount++;
						anyMatch = true;
					}
					j++;
				}
				i++;
			}
			if (matchCount == actualAnswerString.length) {
				flag = anyMatch;
				answermarchedcount = true;
			} else if (!anyMatch) {
				flag = false;
			}
		} else {
			int i = 0;
			while (i < actualAnswerString.length) {
				int j = 0;
				while (j < correctAnswerString.length) {
					if (correctAnswerString[j].equals(actualAnswerString[i])) {
						matchCount++;
						anyMatch = true;
					}
					j++;
				}
				i++;
			}
			if (matchCount == correctAnswerString.length) {
				flag = anyMatch;
				answermarchedcount = true;
			} else if (!anyMatch) {
				flag = false;
			}
		}
		// any status other than "c" or "w" is shown as partially correct
		if (answermarchedcount) {
			resultMsg = correctFeedback;
			resultStatus = "c";
		} else if (flag) {
			resultMsg = partialFeedback;
			resultStatus = "learningPathPojo";
		} else {
			resultMsg = wrongFeedback;
			resultStatus = "w";
		}
		return resultMsg;
	}
	
	/**
	 * Sizes the layout to at least 70% of the visible frame and the window to full display width
	 * and half its height, e.g. 1080x1920 gives 1080x960. The question, answer and pie chart are
	 * hidden, and only the cross area closes it.
	 */
	public void showAssessmentDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Rect displayRectangle = new Rect();

		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.piecaht_assesment_dialog, null);

		layout.setMinimumWidth((int) (displayRectangle.width() * 0.7f));
		layout.setMinimumHeight((int) (displayRectangle.height() * 0.7f));

		dialog.setContentView(layout);

		LinearLayout piechartLayout = (LinearLayout) dialog.findViewById(R.id.piechartView);
		TextView questiontext = (TextView) dialog.findViewById(R.id.question_text);
		TextView optiontext = (TextView) dialog.findViewById(R.id.answer_text);
		TextView correctAnswerText = (TextView) dialog.findViewById(R.id.correct_answer_text);
		TextView youareHereText = (TextView) dialog.findViewById(R.id.youarehere);
		ImageView cross = (ImageView) dialog.findViewById(R.id.cross);
		LinearLayout piechartTypeLayout = (LinearLayout) dialog.findViewById(R.id.cross_layout);

		piechartTypeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		questiontext.setVisibility(View.GONE);
		optiontext.setVisibility(View.GONE);
		piechartLayout.setVisibility(View.GONE);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int mDisplayWidth = display.getWidth();
		int mDisplayHeight = display.getHeight();
		int dialogWindowWidth = mDisplayWidth * 6 / 6;
		int dialogWindowHeight = mDisplayHeight * 3 / 6;
		dialog.getWindow().setLayout(dialogWindowWidth, dialogWindowHeight);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();

	}

	/**
	 * Compares trimmed entries at the same position over the key's length. Extra picks are ignored
	 * and missing ones count as mismatches: key "a,b,c" against "a,c,b" gives t,f,f, which is
	 * partial; all t is correct and no t is wrong.
	 */
	public String matchSequence(String correctAnswer, String actualAnswer) {
		String resultMsg=null;
		String[] correctAnswerString = correctAnswer.split(",");
		String[] actualAnswerString = actualAnswer.split(",");
		int actualAnswerLength = correctAnswerString.length;
		String[] singleString = new String[actualAnswerLength];
		
		for (int i = 0; i < actualAnswerLength; i++) {
			singleString[i] = "n";
		}
		
		for (int i = 0; i < correctAnswerString.length; i++) {
			if (i < actualAnswerString.length && correctAnswerString[i].trim().equals(actualAnswerString[i].trim())) {
				singleString[i] = "t";
			} else {
				singleString[i] = "f";
			}
		}
			
		int countTrue = 0;
		boolean partialMatch = false;
		boolean fullMatch = false;
		for(int k = 0; k < actualAnswerLength; k++) {
			if (singleString[k] == "t") {
				countTrue++;
				partialMatch = true;
			}
		}
		
		if (countTrue == actualAnswerLength) {
			fullMatch = true;
			partialMatch = false;
		}
		
		if (fullMatch) {
			resultMsg = correctFeedback;
			resultStatus = "c";
		} else if (partialMatch) {
			resultMsg = partialFeedback;
			resultStatus = "learningPathPojo";
		} else {
			resultMsg = wrongFeedback;
			resultStatus = "w";
		}

		return resultMsg;
	}
	
	/**
	 * Converts the file URI to a path and reads the whole file as one JSON object. optString
	 * yields "" for keys that are absent. A read or parse error is swallowed after hasJsonContent
	 * is already true, leaving the answer fields unset.
	 */
	public void loadJsonContent(String jsonUri) {
		File file = new File(URI.create(jsonUri).getPath());
		if (file.exists()) {
			hasJsonContent = true;
			StringBuilder text = new StringBuilder();
			try {
				BufferedReader br = new BufferedReader(new FileReader(file));
				String line;
				while ((line = br.readLine()) != null) {
					text.append(line);
					text.append('\n');
				}
				br.close();
				contentJson = new JSONObject(text.toString());
				rightOption = contentJson.optString("right_option");
				images = contentJson.optString("images");
				description = contentJson.optString("description");
				answerType = contentJson.optString("answer_type");
				correctFeedback = contentJson.optString("correct_answer_feedback");
				partialFeedback = contentJson.optString("partial_Correct_answer_feedback");
				wrongFeedback = contentJson.optString("wrong_answer_feedback");
				assessmentScoreType = contentJson.optString("assessment_score_type");
			    option1 = contentJson.optString("option_1");
				option2 = contentJson.optString("option_2");
				option3 = contentJson.optString("option_3");
				option4 = contentJson.optString("option_4");
				option5 = contentJson.optString("option_5");
				option6 = contentJson.optString("option_6");
				feedback1 = contentJson.optString("feedback_1");
				feedback2 = contentJson.optString("feedback_2");
				feedback3 = contentJson.optString("feedback_3");
				feedback4 = contentJson.optString("feedback_4");
				feedback5= contentJson.optString("feedback_5");
				feedback6 = contentJson.optString("feedback_6");
			} catch (Exception e) {
			}
		} else {
			hasJsonContent = false;
		}
	}
}
