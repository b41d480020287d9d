/*
 * Shows one module's quiz results as a list. onCreate reads the analytics object passed in the
 * intent, keeps only the questions whose module id matches the module_id extra, and hands them to
 * QuestionsAdapter. For each row the adapter writes a numbered question and the user's answer. It
 * also shows the expected answer and a cross icon, but only when that answer differs from the
 * user's. An answer that names a .png, .jpeg or .jpg file is decrypted through
 * EncryptedImageManager, using the course code and file path from the intent, and then drawn by
 * loadImage. courseCode, filePath and application are set in onCreate and read by the adapter, so
 * they must be set before the list is bound.
 */
package com.telvero.ml.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.pojo.AnalyticsPojo;
import com.telvero.ml.pojo.ModulesQuestionsListPojo;
import com.telvero.ml.pojo.ScreenThreePojo;
import com.telvero.ml.utils.EncryptedImageManager;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public final class ModulesQuestionsActivity extends BaseActivity {

	private QuestionsAdapter adapter;
	private String courseCode;
	private String filePath;
	private ArrayList<ModulesQuestionsListPojo> modulesQuestions=new ArrayList<ModulesQuestionsListPojo>();
	int position = -1;
	MlearningApplication application;
	/**
	 * Holds only the entries of the chosen module, in their original order; the adapter receives
	 * this same list.
	 */
	private List<ScreenThreePojo> questions = new ArrayList<ScreenThreePojo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.module_list);
		application = ((MlearningApplication) this.getApplication());
		// All setup, including filling and binding the list, runs only when an action bar exists.
		if (getSupportActionBar() != null) {
			String title = getIntent().getStringExtra("module_name");
			String moduleId = getIntent().getStringExtra("Module_id");
			AnalyticsPojo analyticsPojo = (AnalyticsPojo) getIntent().getExtras().get("pojo_data");
			courseCode = getIntent().getStringExtra("course_code");
			filePath = getIntent().getStringExtra("file_path");
			// A custom title view replaces the default title and home icon; its own home image
			// closes the screen.
			View mCustomView = getLayoutInflater().inflate(R.layout.tab_title, null);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			getSupportActionBar().setBackgroundDrawable(
					new ColorDrawable(getResources().getColor(R.color.white_two)));

			TextView mTitleTextView = (TextView) mCustomView
					.findViewById(android.R.id.text1);
			ImageView imageView = (ImageView) mCustomView
					.findViewById(com.comviva.palmleaf.R.id.home);
			imageView.setVisibility(View.VISIBLE);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ModulesQuestionsActivity.this.finish();

				}
			});
			getSupportActionBar().setCustomView(mCustomView);
			mTitleTextView.setText(title);
			List<ScreenThreePojo> allQuestions = analyticsPojo.getScreen_three_list();
			if (allQuestions != null) {
				for (int i = 0; i < allQuestions.size(); i++) {
					// Filter by exact, case-sensitive id: with moduleId "M2", only entries whose
					// module id equals "M2" are kept.
					if (allQuestions.get(i).getModule_id().equals(moduleId)) {
						questions.add(allQuestions.get(i));
					}
				}

			}
			final ListView listView= (ListView) findViewById(R.id.listview_modules);
			// When no question matches, a toast is shown and no adapter is set, so the list stays
			// empty.
			if (questions != null && questions.size() > 0) {
				adapter = new QuestionsAdapter(questions, analyticsPojo);
				listView.setAdapter(adapter);
			} else {
				Toast.makeText(this, R.string.no_record_available, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@SuppressLint({"ResourceAsColor", "DefaultLocale"})
	private class QuestionsAdapter extends BaseAdapter {

		List<ScreenThreePojo> questions;
		private AnalyticsPojo questuionsdata;
		// Reassigned on each getView call to the holder of the row currently being bound.
		private QuestionHolder holder = null;

		QuestionsAdapter(List<ScreenThreePojo> questions0, AnalyticsPojo questuionsdata0) {
			this.questions = questions0;
			this.questuionsdata = questuionsdata0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row inflates the layout and caches its child views in the tag; a recycled row
			// reuses those cached lookups.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.module_questions_list_item, parent, false);

				holder = new QuestionHolder();
				holder.questionText = (TextView) convertView.findViewById(R.id.questions_tv);
				holder.answerText = (TextView) convertView.findViewById(R.id.ans_tv);
				holder.rightAnswerText=(TextView)convertView.findViewById(R.id.rightans_tv);
				holder.answerLayout = (LinearLayout) convertView.findViewById(R.id.list_item_question_ans);
				holder.rightAnswerLayout =(LinearLayout)convertView.findViewById(R.id.rightans_tv_layout);
				holder.userAnswerIcon = (ImageView) convertView.findViewById(R.id.userans_icon);
				holder.questionNumber = (TextView) convertView.findViewById(R.id.questions_no);
				holder.rightAnswerIcon = (ImageView) convertView.findViewById(R.id.rightans_iv);
				holder.answerIcon = (ImageView) convertView.findViewById(R.id.ans_iv);

				convertView.setTag(holder);
			} else {
				holder = (QuestionHolder) convertView.getTag();
			}

			if (AppHelper.isValidString(questions.get(position).getQuestion())) {
				// A question mark is appended only when none is present: "What is X" becomes "What
				// is X?", while "Why?" is left as is.
				if(questions.get(position).getQuestion().contains("?")){
					holder.questionText.setText(questions.get(position).getQuestion());
				}else{
					holder.questionText.setText(questions.get(position).getQuestion().concat("?"));
				}

			}
			// Numbering is 1-based, so the row at position 0 is labelled with 1.
			int k = position + 1;
			holder.questionNumber.setText(getString(R.string.question_) + k + ":");
			if (AppHelper.isValidString(questions.get(position).getAnswered())){
				// The extension check is case-insensitive, so "Photo.JPG" is lowercased and
				// matches ".jpg". Every branch below sets both the icon and text visibility,
				// because a recycled row may still carry the other state.
				if (questions.get(position).getAnswered().toLowerCase().contains(".png")||
						questions.get(position).getAnswered().toLowerCase().contains(".jpeg")||
						questions.get(position).getAnswered().toLowerCase().contains(".jpg")){
					if (questions.get(position).getAnswered().split("\\.").length > 1) {
						holder.answerIcon.setVisibility(View.VISIBLE);
						holder.answerText.setVisibility(View.GONE);
						EncryptedImageManager encryptedImageManager=new EncryptedImageManager(courseCode, application);
						// Decryption returns a path string, which loadImage turns into a bitmap
						// for the answer icon.
						String imagePath = encryptedImageManager.decryptImage(filePath, ModulesQuestionsActivity.this,courseCode,
								questions.get(position).getAnswered(), false);
						loadImage(imagePath, holder.answerIcon);
					} else {
						holder.answerIcon.setVisibility(View.GONE);
						holder.answerText.setVisibility(View.VISIBLE);
						// Text answers get a trailing period: "Paris" is shown as "Paris.".
						holder.answerText.setText(questions.get(position).getAnswered().concat("."));
					}

				} else {
					holder.answerIcon.setVisibility(View.GONE);
					holder.answerText.setVisibility(View.VISIBLE);
					holder.answerText.setText(questions.get(position).getAnswered().concat("."));
				}
			} else {
				holder.answerIcon.setVisibility(View.GONE);
				holder.answerText.setVisibility(View.VISIBLE);
				// With no answer recorded, the text view is shown but emptied.
				holder.answerText.setText("");
			}

			// There are three outcomes. If no expected answer is recorded, the row is marked
			// correct. If the answers match ignoring case (answered "paris", expected "Paris"),
			// the row is marked correct and the expected answer stays hidden. Otherwise the
			// expected answer is shown with a cross.
			if(!AppHelper.isValidString(questions.get(position).getCorrect_answer())){
				holder.rightAnswerLayout.setVisibility(View.GONE);
				holder.userAnswerIcon.setBackgroundResource(R.drawable.btn_correct);
			} else if(questions.get(position).getCorrect_answer().equalsIgnoreCase(questions.get(position).getAnswered())){
				holder.rightAnswerLayout.setVisibility(View.GONE);
				holder.userAnswerIcon.setBackgroundResource(R.drawable.btn_correct);
			} else{
				holder.rightAnswerLayout.setVisibility(View.VISIBLE);
				if (AppHelper.isValidString(questions.get(position).getCorrect_answer())) {
					// The expected answer is rendered the same way as the user's answer: a
					// decrypted image for image file names, otherwise text with a trailing period.
					if (questions.get(position).getCorrect_answer().toLowerCase().contains(".png")||
							questions.get(position).getCorrect_answer().toLowerCase().contains(".jpeg")||
							questions.get(position).getCorrect_answer().toLowerCase().contains(".jpg")){
						if (questions.get(position).getCorrect_answer().split("\\.").length > 1) {
							holder.rightAnswerIcon.setVisibility(View.VISIBLE);
							holder.rightAnswerText.setVisibility(View.GONE);
							EncryptedImageManager encryptedImageManager=new EncryptedImageManager(courseCode, application);
							String imagePath = encryptedImageManager.decryptImage(filePath, ModulesQuestionsActivity.this,courseCode,
									questions.get(position).getCorrect_answer(), false);
							loadImage(imagePath, holder.rightAnswerIcon);
						} else {
							holder.rightAnswerIcon.setVisibility(View.GONE);
							holder.rightAnswerText.setVisibility(View.VISIBLE);
							holder.rightAnswerText.setText(questions.get(position).getCorrect_answer().concat("."));
						}

					} else {
						holder.rightAnswerIcon.setVisibility(View.GONE);
						holder.rightAnswerText.setVisibility(View.VISIBLE);
						holder.rightAnswerText.setText(questions.get(position).getCorrect_answer().concat("."));
					}
				}
				// The cross is set after the expected answer has been rendered, on the same
				// recycled row.
				holder.userAnswerIcon.setBackgroundResource(R.drawable.wrong_ans_cross);

			}
			return convertView;
		}

		@Override
		public int getCount() {
			// The count is the size of the filtered list, so one row is shown per question of this
			// module.
			return questions.size();
		}

		@Override
		public Object getItem(int position) {
			return questions.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		// Caches the child views of one row so getView does not repeat its findViewById calls.
		class QuestionHolder {
			private TextView answerText, questionText, questionNumber,rightAnswerText;
			private LinearLayout answerLayout,rightAnswerLayout;
			private ImageView userAnswerIcon,rightAnswerIcon,answerIcon;
		}
	}

	/**
	 * Method to load thumbnail
	 *
	 * @param imagePath image path
	 * @param bannerImagView banner Image ImageView
	 */
	public void loadImage(String imagePath,ImageView bannerImagView) {
		if (AppHelper.isValidString(imagePath)) {
			File imagesPath = new File(URI.create(imagePath.trim()).getPath());
			if (imagesPath.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(imagesPath.getAbsolutePath());
				bannerImagView.setImageBitmap(bitmap);
			}
		}
	}

}
