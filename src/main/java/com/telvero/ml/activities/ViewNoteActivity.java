/*
 * Shows a saved note from intent extras: the module name, the note content and a card name that is
 * set but hidden, under a custom action bar with a back button. Tapping the date view checks
 * whether the note's card HTML exists on the device. If it does, the card opens in
 * BookmarkModuleShowActivity; if not, a dialog says the course content is deleted.
 * isDocumentAvailable builds the local file path either from the session manager's snippet details
 * or from its fallback document URL.
 */
package com.telvero.ml.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.pojo.NotesContent;
import com.telvero.ml.pojo.SnippetDetailsPojo;
import com.telvero.ml.utils.MlearningUtils;

import java.io.File;
import java.net.URI;

public final class ViewNoteActivity extends BaseActivity {
	TextView moduleNameText, cardsText;
	TextView contentText;
	TextView dateText;
	private MlearningApplication application;
	private Activity activity;
	/**
	 * Deserialised from the Notes_Details extra; the date click handler dereferences it, so that
	 * extra must be present before the date is tapped.
	 */
	private NotesContent notes;

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
		setContentView(R.layout.viewnote);
		application=(MlearningApplication) getApplication();
		activity = ViewNoteActivity.this;
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
			getSupportActionBar().setCustomView(R.layout.tab_title);
			// These views come from the tab_title layout that was just set as the action bar's
			// custom view.
			TextView textView = (TextView) findViewById(android.R.id.text1);
			textView.setText(R.string.notes_title);
			ImageView backButton = (ImageView) findViewById(com.comviva.palmleaf.R.id.home);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					finish();
				}
			});
			backButton.setVisibility(View.VISIBLE);
		}
		cardsText = (TextView) findViewById(R.id.cards);
		moduleNameText = (TextView) findViewById(R.id.modulename_tv);
		contentText = (TextView) findViewById(R.id.content);
		dateText=(TextView)findViewById(R.id.date_tv);
		MlearningUtils.applyThemeColor(activity, dateText);

		// Stays hidden although its text is still filled in below.
		cardsText.setVisibility(View.GONE);

		String cardsname = null;
		Intent intent = getIntent();
		String courseTitle = intent.getStringExtra("module_q");
		cardsname = intent.getStringExtra("cards_q");
		String coursedes = intent.getStringExtra("coursedes_q");
		intent.getStringExtra("editdate_q");
		notes=(NotesContent)intent.getSerializableExtra("Notes_Details");
		// Each extra is compared with the literal text "null". A missing extra is a Java null,
		// which fails this test, so setText(null) leaves the view empty rather than showing the
		// fallback message.
		if ("null".equalsIgnoreCase(courseTitle)) {
			moduleNameText.setText("No Module name");

		} else {
			moduleNameText.setText(courseTitle);
		}

		if ("null".equalsIgnoreCase(cardsname)) {
			cardsText.setText("No cards ");

		} else {
			cardsText.setText(cardsname);
		}

		if ("null".equalsIgnoreCase(coursedes)) {
			contentText.setText("Content is not available");

		} else {
			contentText.setText(coursedes);
		}

		dateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int courseid=notes.getCourseid();
				int cardid=notes.getCardid();
				int moduleid=notes.getModuleid();
				String courseCode = notes.getCoursecode();
				boolean flag=isDocumentAvailable(courseid,cardid,courseCode);
				if (flag) {
					try {
						Intent startIntent = new Intent(ViewNoteActivity.this, BookmarkModuleShowActivity.class);
						startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// IDs are passed as strings, for example cardid 12 becomes "12".
						startIntent.putExtra("card_id", "" + cardid);
						startIntent.putExtra("course_id", "" + courseid);
						startIntent.putExtra("Module_id", "" + moduleid);
						startIntent.putExtra("previous_class", "Notes");
						startIntent.putExtra("course_code", courseCode);
						startIntent.putExtra("Card_title", notes.getCard_title());
						startActivity(startIntent);
					} catch (Exception e) {
						com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
					}
				}else{
					View customView = LayoutInflater.from(ViewNoteActivity.this).inflate(R.layout.alertdialog_singletext, null);
					TextView tv_alert = (TextView) customView.findViewById(R.id.display_tv);
					TextView tv_cancel = (TextView) customView.findViewById(R.id.tv_cancel);
					TextView tv_ok = (TextView) customView.findViewById(R.id.tv_ok);
					customView.findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
					tv_cancel.setVisibility(View.VISIBLE);
					tv_alert.setText("Course content is deleted..!!");

					// show alert dialog
					final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
					// With setCancelable(false), the back key and outside taps do not close the
					// dialog; OK dismisses it.
					alertDialogBuilder.setView(customView).setCancelable(false);
					final AlertDialog small_dialog = alertDialogBuilder.create();

					tv_ok.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							small_dialog.dismiss();

						}
					});
					small_dialog.show();
				}
			}
		});
	}
	/**
	 * Returns whether the card's HTML file exists locally. When the snippet details have a valid
	 * course ID, the path is the learning content directory, then the course code, then the
	 * document path's base name, then the document path with ".html" appended. Otherwise the
	 * session manager's document URL is used as is. getSnippetDetails must not return null.
	 */
	private boolean isDocumentAvailable(final Integer courseid, final Integer cardid,final String courseCode){
		String url = "";
		application.getSessionManager().open();
		SnippetDetailsPojo snippetDetailsPojo = application.getSessionManager().getSnippetDetails(courseid, cardid);
		File file;
		if(AppHelper.isValidString(snippetDetailsPojo.getCourseid())) {
			String dirName = AppHelper.getBaseName(snippetDetailsPojo.getDocumentpath());
			url = "file:///" + AppHelper.getLearningContentDir(this).getAbsolutePath() + "/" +
					snippetDetailsPojo.getCoursecode() + "/" + dirName + "/" + snippetDetailsPojo.getDocumentpath() + ".html";
		}else{
			url = application.getSessionManager().getDocumentUrl(courseid, cardid, courseCode, this.application, this);
		}

		// Spaces are escaped so that URI.create accepts the string; getPath decodes them again, so
		// "My Course" becomes "My%20Course" and then "My Course" on disk.
		url = url.replaceAll(" ","%20");
		file = new File(URI.create(url).getPath());

		// A missing file leads to the "content deleted" dialog instead of opening the card.
		if(file.exists()){
			return true;
		}else{
			return false;
		}
	}
}
