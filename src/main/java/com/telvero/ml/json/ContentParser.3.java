package com.telvero.ml.json;

import android.content.Context;

import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.dbpojo.BookmarkPojo;
import com.telvero.ml.dbpojo.CourseCard;
import com.telvero.ml.dbpojo.ParcelableRecord;
import com.telvero.ml.dbpojo.ProfileRecordPojo;
import com.telvero.ml.dbpojo.ProfileSummary;
import com.telvero.ml.dbpojo.ScheduleRecordPojo;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.pojo.AnalaticsPeerPojo;
import com.telvero.ml.pojo.AnalyticsPojo;
import com.telvero.ml.pojo.CardFeedbackPojo;
import com.telvero.ml.pojo.ReadreviewPojo;
import com.telvero.ml.pojo.ScreenFourPojo;
import com.telvero.ml.pojo.ScreenThreePojo;
import com.telvero.ml.pojo.ScreenTwoPojo;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.CourseDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentParser {

	/**
	 * Method to parse reviews
	 */

	public static List<ReadreviewPojo> parseReviews(String response) {
		// The raw response is logged before any check, including when it is not valid.
		AppPreferences.logInfo("Review", response);
		List<ReadreviewPojo> reviewPojoList = new ArrayList<ReadreviewPojo>();

		if (AppHelper.isValidString(response)) {
			try {
				final JSONObject json = new JSONObject(response);
				if (json == null)
					return reviewPojoList;

				// getJSONObject throws when the key is missing. The catch below then returns an
				// empty list.
				JSONObject jsonAuthen = json.getJSONObject("Authentication_status");
				if (jsonAuthen == null)
					return reviewPojoList;

				String status = getStatus(jsonAuthen);
				// The status must be non-empty and equal "Success", ignoring case. Any other
				// status gives an empty list, even if Review_details is present.
				if (!AppHelper.isValidString(status) || !status.equalsIgnoreCase("Success")) {
					return reviewPojoList;
				}

				if (!json.has("Review_details"))
					return reviewPojoList;

				JSONArray jsonArray = json.getJSONArray("Review_details");
				if (jsonArray == null || jsonArray.length() <= 0)
					return reviewPojoList;

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject reviewjson = jsonArray.getJSONObject(i);
					ReadreviewPojo readreviewPojo = new ReadreviewPojo();
					if (reviewjson == null)
						continue;
					// Each field is set only when its key is present. Absent keys leave the value
					// the pojo was created with.
					if (reviewjson.has("course_code")) {
						readreviewPojo.setCoursecode(reviewjson.getString("course_code"));
					}
					if (reviewjson.has("date")) {
						readreviewPojo.setDate(reviewjson.getString("date"));
					}
					if (reviewjson.has("delete")) {
						readreviewPojo.setDelete(reviewjson.getString("delete"));
					}
					if (reviewjson.has("name")) {
						readreviewPojo.setName(reviewjson.getString("name"));
					}
					if (reviewjson.has("picture_uri")) {
						readreviewPojo.setImage(reviewjson.getString("picture_uri"));
					}
					
					
					if (reviewjson.has("rating")) {
						readreviewPojo.setRating(reviewjson.getString("rating"));
					}
					if (reviewjson.has("review")) {
						readreviewPojo.setContent(reviewjson.getString("review"));
					}
					
					
					if (reviewjson.has("reviewId")) {
						readreviewPojo.setReviewid(reviewjson.getString("reviewId"));
					}
					
					if (reviewjson.has("added_value")) {
						readreviewPojo.setAddedValue(reviewjson.getString("added_value"));
					}
					if (reviewjson.has("maintained_engagement")) {
						readreviewPojo.setMaintained_engagement(reviewjson.getString("maintained_engagement"));
					}
					if (reviewjson.has("methodology")) {
						readreviewPojo.setMethodology(reviewjson.getString("methodology"));
					}
					if (reviewjson.has("content_quality")) {
						readreviewPojo.setContent_quality(reviewjson.getString("content_quality"));
					}
					
					// The current user's own review is listed first
					if(readreviewPojo.getName().equalsIgnoreCase("you") )
					{
						reviewPojoList.add(0, readreviewPojo);
					}else
					{
						reviewPojoList.add(readreviewPojo);
					}

				}
			}

			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return reviewPojoList;
	}

	/**
	 * Returns "" for a null object, a missing "status" key, or any exception while reading it.
	 * Callers never receive null from this method.
	 */
	public static String getStatus(final JSONObject jsonAuthen) {

		String status = "";

		if (jsonAuthen == null)
			return status;

		try {
			if (jsonAuthen.has("status"))
				status = jsonAuthen.getString("status");
		} catch (Exception e) {
		}
		return status;
	}

	/*
	 * Method To get session key from JSON response
	 */
	public static String getSessionKey(final JSONObject jsonObj) {

		String sessionkey = "";

		if (jsonObj == null)
			return sessionkey;

		try {
			if (jsonObj.has("session_key"))
				sessionkey = jsonObj.getString("session_key");

		} catch (Exception e) {

		}
		return sessionkey;
	}

	/**
	 * A new formatter is built on each call, so no formatter instance is shared between threads.
	 * Locale.US keeps the digits ASCII whatever the device locale is. A null date gives "".
	 */
	public static String formatDate(Date d) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		String str = "";
		if (d != null)
			str = sdf.format(d);
		return str;
	}

	private static String exportUrl;
	private static String secondValue;

	/**
	 * Builds one payload for the course. It contains, in a fixed order, the lp views, lp item
	 * views, unsynced notebook entries, unsynced bookmarks, unsynced course access, at most one
	 * unsynced assessment, card feedback, and a redo entry. Each is wrapped as {table: {"data":
	 * [...]}}.
	 */
	public static String buildDbDataJson(Context context, MlearningApplication mlearningApp, String course_id) {

		JSONObject mainJsonObj = new JSONObject();
		StringBuffer sb = new StringBuffer();
		Integer booknotcount = 0;

		try {
			// The database is opened before any getter of the session manager is called.
			mlearningApp.getSessionManager().openWritableDatabase();

			JSONArray db_data = new JSONArray();

			// mlearning_c_lp_view Object

			JSONObject mlearning_c_lp_viewJsonObj = new JSONObject();
			JSONObject data = new JSONObject();
			JSONArray dataObjArray = new JSONArray();
			List<ProfileSummary> listViews = mlearningApp.getSessionManager().getLpViews(course_id);
			if (listViews.size() > 0) {
				for (ProfileSummary objViews : listViews) {
					JSONObject obj = new JSONObject();
					obj.put("c_id", objViews.getStartYear());
					obj.put("id_view_id", objViews.getEndYear());
					obj.put("view_count", objViews.getTitle());
					obj.put("last_item", objViews.getSubject());
					obj.put("progress", objViews.getSummary());
					obj.put("completed_date", objViews.getPhone());
					dataObjArray.put(obj);
					objViews.getEndYear();
				}
			}
			data.put("data", dataObjArray);
			mlearning_c_lp_viewJsonObj.put("mlearning_c_lp_view", data);
			db_data.put(mlearning_c_lp_viewJsonObj);

			// mlearning_c_lp_item_view
			JSONObject mlearning_c_lp_item_viewJsonObj = new JSONObject();
			JSONObject dataSyncLpItemView = new JSONObject();
			JSONArray dataLpItemArray = new JSONArray();
			List<ParcelableRecord> listItemViews = mlearningApp.getSessionManager().getLpItemViews(course_id);
			if (listItemViews.size() > 0) {
				for (ParcelableRecord objLpItmViews : listItemViews) {
					JSONObject obj = new JSONObject();
					obj.put("c_id", objLpItmViews.getCategoryId());
					obj.put("lp_view_id", objLpItmViews.getGroupId());
					obj.put("lp_item_id", objLpItmViews.getUnitId());
					// Every unit id is appended, including items whose later puts fail. This
					// string becomes the suffix after "~" in the result.
					sb.append(objLpItmViews.getUnitId() + "-");
					obj.put("status", objLpItmViews.getTitle());
					obj.put("completed_date",
							objLpItmViews.getName());
					dataLpItemArray.put(obj);
				}
			}
			dataSyncLpItemView.put("data", dataLpItemArray);
			mlearning_c_lp_item_viewJsonObj.put("mlearning_c_lp_item_view", dataSyncLpItemView);
			db_data.put(mlearning_c_lp_item_viewJsonObj);

			// mlearning_c_notebook

			JSONObject mlearning_c_notebookJsonObj = new JSONObject();
			JSONObject dataSyncNotebook = new JSONObject();
			JSONArray dataSyncNotebookArray = new JSONArray();
			List<CourseCard> listNotebooks = mlearningApp.getSessionManager().getUnsyncedNotebookEntries(course_id);
			if (listNotebooks.size() > 0) {
				for (CourseCard notebook : listNotebooks) {
					JSONObject obj = new JSONObject();

					obj.put("c_id", notebook.getCourseId());
					obj.put("notebook_id", notebook.getNotebookId());
					obj.put("card_id", notebook.getCardId());
					obj.put("card_title", notebook.getCardTitle());
					obj.put("description", notebook.getDescription());
					dataSyncNotebookArray.put(obj);
				}
			}
			dataSyncNotebook.put("data", dataSyncNotebookArray);
			mlearning_c_notebookJsonObj.put("mlearning_c_notebook", dataSyncNotebook);
			db_data.put(mlearning_c_notebookJsonObj);

			// mlearning_course_bookmark

			JSONObject mlearning_c_course_bookmarkObj = new JSONObject();
			JSONObject dataSyncBookmark = new JSONObject();
			JSONArray dataSyncBookmarkArray = new JSONArray();
			List<BookmarkPojo> listBookmarks = mlearningApp.getSessionManager().getUnsyncedBookmarks(course_id);
			if (listBookmarks.size() > 0) {
				for (BookmarkPojo objBookmark : listBookmarks) {
					JSONObject obj = new JSONObject();
					obj.put("c_id", objBookmark.getCId());
					obj.put("card_id", objBookmark.getCardId());
					obj.put("bookmark_name",
							objBookmark.getBookmarkName());
					obj.put("URL", objBookmark.getLabel());
					obj.put("card_title",
							objBookmark.getCardTitle());
					dataSyncBookmarkArray.put(obj);
				}
			}
			dataSyncBookmark.put("data", dataSyncBookmarkArray);
			mlearning_c_course_bookmarkObj.put("mlearning_course_bookmark", dataSyncBookmark);
			db_data.put(mlearning_c_course_bookmarkObj);

			// mlearning_track_e_course_access

			JSONObject mlearning_track_e_course_access = new JSONObject();
			JSONObject dataSyncExportArb = new JSONObject();
			JSONArray dataExportArrArray = new JSONArray();
			List<ScheduleRecordPojo> listCourseAccess = mlearningApp.getSessionManager().getUnsyncedCourseAccess(course_id);
			if (listCourseAccess.size() > 0) {
				for (ScheduleRecordPojo objCourseAccess : listCourseAccess) {
					JSONObject obj = new JSONObject();
					obj.put("counter", objCourseAccess.getCount());
					obj.put("user_id",
							objCourseAccess.getCourseId());
					// Start and end dates are sent as "yyyy-MM-dd HH:mm:ss" text. A null date is
					// sent as "".
					obj.put("login_course_date",
							formatDate(objCourseAccess.getStartDate()));
					obj.put("logout_course_date",
							formatDate(objCourseAccess.getEndDate()));
					dataExportArrArray.put(obj);
				}
			}
			dataSyncExportArb.put("data", dataExportArrArray);
			mlearning_track_e_course_access.put("mlearning_track_e_course_access", dataSyncExportArb);
			db_data.put(mlearning_track_e_course_access);

			// mlearning_assessment

			JSONObject mlearning_assessment = new JSONObject();
			ProfileRecordPojo initAssessment = mlearningApp.getSessionManager().getUnsyncedAssessments(course_id);
			if (initAssessment != null) {
				String c_id = initAssessment.getStartDate();
				String module_id = initAssessment.getEndDate();
				String card_id = initAssessment.getCreatedAt();
				String score = initAssessment.getNickname();
				String option_selected = initAssessment.getPrefix();
				JSONObject dataAssessment = new JSONObject();
				JSONArray datamlearning_assessmentArray = new JSONArray();
				JSONObject obj = new JSONObject();
				obj.put("course_id", c_id);
				obj.put("module_id", module_id);
				obj.put("card_id", card_id);
				obj.put("score", score);
				obj.put("option_selected", option_selected);
				datamlearning_assessmentArray.put(obj);
				dataAssessment.put("data", datamlearning_assessmentArray);
				mlearning_assessment.put("mlearning_assessment", dataAssessment);
			}
			// This entry is always added, so db_data keeps the same number of entries. When there
			// is no unsynced assessment it is an empty object, with no "mlearning_assessment" key.
			db_data.put(mlearning_assessment);

			// mlearning_feedback

			JSONObject mlearning_feedback = new JSONObject();
			JSONObject dataFeedback = new JSONObject();
			JSONArray datamlearning_feedbackArray = new JSONArray();
			List<CardFeedbackPojo> listOfCardFeedback = mlearningApp.getSessionManager()
					.getAllCardFeedback(course_id);
			if (listOfCardFeedback.size() > 0) {
				for (CardFeedbackPojo cardFeedbackPojo : listOfCardFeedback) {
					JSONObject obj = new JSONObject();
					obj.put("course_id",
							cardFeedbackPojo.getCourseId());
					obj.put("module_id",
							cardFeedbackPojo.getModuleId());
					obj.put("card_id",
							cardFeedbackPojo.getCardId());
					obj.put("design_rating",
							cardFeedbackPojo.getDesignRating());
					obj.put("content_rating",
							cardFeedbackPojo.getContentRating());
					obj.put("feedback",
							cardFeedbackPojo.getFeedbackText());
					obj.put("created_date",
							cardFeedbackPojo.getCreatedDate());
					obj.put("updated_date",
							cardFeedbackPojo.getUpdatedDate());
					datamlearning_feedbackArray.put(obj);
				}
			}
			dataFeedback.put("data", datamlearning_feedbackArray);
			mlearning_feedback.put("mlearning_feedback", dataFeedback);
			db_data.put(mlearning_feedback);

			// mlearning_course_redo

			JSONObject mlearning_redo = new JSONObject();
			JSONObject dataRedo = new JSONObject();
			JSONArray dataRedoArray = new JSONArray();
			mlearningApp.getSessionManager()
					.getAllCardFeedback(course_id);
			if (listOfCardFeedback.size() > 0) {
				for (CardFeedbackPojo cardFeedbackPojo : listOfCardFeedback) {
					JSONObject obj = new JSONObject();
					obj.put("courseId",
							cardFeedbackPojo.getCourseId());
					obj.put("moduleNumber",
							cardFeedbackPojo.getModuleId());
					obj.put("redoTime",
							cardFeedbackPojo.getCardId());
					obj.put("redoType",
							cardFeedbackPojo.getDesignRating());
					dataRedoArray.put(obj);
				}
			}
			mlearning_redo.put("data", dataRedoArray);
			dataRedo.put("mlearning_course_redo", mlearning_redo);
			db_data.put(dataRedo);

			mainJsonObj.put("db_data", db_data);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = mainJsonObj.toString();
		// The result is the JSON text, then a "~", then every lp item unit id each followed by
		// "-". For units 12 and 15 that gives "{...}~12-15-". If a JSONException stops the build
		// early, the text before "~" can be just "{}" while the id suffix is still partly filled.
		data = data + "~" + sb.toString();

		return data;
	}

	/**
	 * Builds the completion payload for one course from its first matching lp view and its lp item
	 * views. It also adds the completed_date value taken from getCompleteDateTimespent.
	 */
	public static String buildCourseCompletionJson(int course_id, CourseDatabase courseDB) {
		// The database is opened before the lp view and item getters run.
		courseDB.openWritableDatabase();
		JSONObject mainJsonObj = new JSONObject();

		String completed_date = "";

		try {

			JSONArray db_data = new JSONArray();

			// mlearning_c_lp_view Object

			JSONObject mlearning_c_lp_viewJsonObj = new JSONObject();
			JSONObject data = new JSONObject();
			JSONArray dataObjArray = new JSONArray();
			List<ProfileSummary> listViews = courseDB.getLpViews("" + course_id);

			int view_id = 0;

			if (listViews.size() > 0) {
				// Only the first view of the course is sent
				boolean one_view = true;
				for (ProfileSummary objViews : listViews) {
					JSONObject obj = new JSONObject();

					// The view's start year is compared to the course id. The one_view flag limits
					// the output to the first match, and later matches are skipped.
					if (course_id == objViews.getStartYear() && one_view == true) {
						obj.put("c_id", objViews.getStartYear());
						obj.put("id_view_id", objViews.getEndYear());
						obj.put("view_count", objViews.getTitle());
						obj.put("last_item", objViews.getSubject());
						// Progress is always sent as "100" here, whatever the stored progress is.
						// Score comes from getCoursePoints2 for the same course.
						obj.put("progress", "100");
						obj.put("score",
								courseDB.getCoursePoints2("" + objViews.getStartYear()));

						dataObjArray.put(obj);
						// Every item below is sent with this view's id as lp_view_id. If no view
						// matches the course, lp_view_id stays 0 and completed_date stays "".
						view_id = objViews.getEndYear();
						// completed_date holds the course id as a string, not a date. It is the
						// argument passed to getCompleteDateTimespent below.
						completed_date = "" + objViews.getStartYear();
						one_view = false;
					} else {
						continue;
					}
				}

			}
			data.put("data", dataObjArray);
			mlearning_c_lp_viewJsonObj.put("mlearning_c_lp_view", data);
			db_data.put(mlearning_c_lp_viewJsonObj);

			// mlearning_c_lp_item_view
			JSONObject mlearning_c_lp_item_viewJsonObj = new JSONObject();
			JSONObject dataSyncLpItemView = new JSONObject();
			JSONArray dataLpItemArray = new JSONArray();
			List<ParcelableRecord> listItemViews = courseDB.getLpItemViews("" + course_id);
			if (listItemViews.size() > 0) {
				for (ParcelableRecord objLpItmViews : listItemViews) {
					JSONObject obj = new JSONObject();
					// Items whose category id differs from the course are dropped. The remaining
					// items use the key "completion_date", while buildDbDataJson uses
					// "completed_date".
					if (course_id == objLpItmViews.getCategoryId()) {
						obj.put("c_id",
								objLpItmViews.getCategoryId());
						obj.put("lp_view_id", view_id);
						obj.put("lp_item_id", objLpItmViews.getUnitId());

						obj.put("status", objLpItmViews.getTitle());
						obj.put("completion_date",
								objLpItmViews.getName());

						dataLpItemArray.put(obj);
					}
				}
			}
			dataSyncLpItemView.put("data", dataLpItemArray);
			mlearning_c_lp_item_viewJsonObj.put("mlearning_c_lp_item_view", dataSyncLpItemView);
			db_data.put(mlearning_c_lp_item_viewJsonObj);
			// db_data is added before completed_date. A JSONException from the first put means
			// neither key is written.
			mainJsonObj.put("db_data", db_data);
			mainJsonObj.put("completed_date", courseDB.getCompleteDateTimespent(completed_date));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = mainJsonObj.toString();

		return data;
	}

	/**
	 * Serializes every offline assessment into {"mlearning_assessment":{"data":[...]}}, keeping
	 * the list order.
	 */
	public static String buildAssessmentJson(ArrayList<ProfileRecordPojo> allOfflineAssessments) {

		JSONObject mainJsonObj = new JSONObject();
		JSONObject dataAssessment = new JSONObject();
		JSONArray datamlearning_assessmentArray = new JSONArray();
		try {

			ProfileRecordPojo profileRecordPojo;
			String c_id;
			String module_id;
			String card_id;
			String score;
			String option_selected;

			for (int i = 0; i < allOfflineAssessments.size(); i++) {

				profileRecordPojo = allOfflineAssessments.get(i);
				c_id = profileRecordPojo.getStartDate();
				module_id = profileRecordPojo.getEndDate();
				card_id = profileRecordPojo.getCreatedAt();
				score = profileRecordPojo.getNickname();
				option_selected = profileRecordPojo.getPrefix();

				JSONObject obj = new JSONObject();
				obj.put("course_id", c_id);
				obj.put("module_id", module_id);
				obj.put("card_id", card_id);
				obj.put("score", score);
				obj.put("option_selected", option_selected);
				// completed_date is taken from getAadhar on the same record. The other fields come
				// from the getters listed above.
				obj.put("completed_date",
						profileRecordPojo.getAadhar());
				datamlearning_assessmentArray.put(obj);
			}

			// An empty list still gives {"mlearning_assessment":{"data":[]}}.
			dataAssessment.put("data", datamlearning_assessmentArray);
			mainJsonObj.put("mlearning_assessment", dataAssessment);

		} catch (Exception ex) {

		}
		String data = mainJsonObj.toString();
		return data;
	}

	public static AnalyticsPojo parseAnalytics(final String response) {
		List<AnalaticsPeerPojo> peerList = new ArrayList<AnalaticsPeerPojo>();
		AnalyticsPojo analyticsPojo = null;
		if (response != null) {
			try {

				final JSONObject json = new JSONObject(response);
				// The result is null when the response is null or cannot be parsed as a JSON
				// object. After parsing succeeds, the result is never null. A later exception
				// leaves it with only the fields set before the failure.
				analyticsPojo = new AnalyticsPojo();

				if(json== null)
					return analyticsPojo;


				if (json.has("Authentication_status")) {
					// The value is read only to check it. If the key exists but is not a JSON
					// object, this throws, and the result comes back with no fields set.
					json.getJSONObject("Authentication_status");

				}
				// Screens 1 and 2 are read only when "terrific" is present. Screens 3 and 4 below
				// are read whether or not it is present.
				if (json.has("terrific")) {

					analyticsPojo.setTerrafic_job(json.getString("terrific"));
					// Screen 1
					if (json.has("screen1")) {

						JSONObject objsc1 = json.getJSONObject("screen1");
						if (objsc1 != null) {

							if (objsc1.has("user_points")) {
								analyticsPojo.setUser_points(objsc1.getString("user_points"));
							}
							if (objsc1.has("group_points")) {
								analyticsPojo.setGroup_points(objsc1.getString("group_points"));
							}
							if (objsc1.has("peers")) {

								JSONArray jsonArray = objsc1.getJSONArray("peers");
								// A null array is passed on as null.
								if (jsonArray == null || "null".equals(jsonArray))
								{
									jsonArray = null;
								}

								// parsePeers returns an empty list for a null array, so
								// setPeer_pojo never receives null here.
								peerList = parsePeers(jsonArray);

								analyticsPojo.setPeer_pojo(peerList);
							}
							if (objsc1.has("organization_points")) {
								analyticsPojo.setOrganisation_points(objsc1
										.getString("organization_points"));
							}

							if (objsc1.has("user_time")) {
								analyticsPojo.setUser_time(objsc1.getString("user_time"));
							}

							if (objsc1.has("organization_time")) {
								analyticsPojo.setOrganisation_time(objsc1
										.getString("organization_time"));
							}

							// optString gives "" for a missing key, so these two fields are always
							// set. The other fields stay unset when their key is absent.
							analyticsPojo.setPeer_points(objsc1.optString(("peer_points")));
							analyticsPojo.setPeer_time(objsc1.optString("peer_time"));

							if (objsc1.has("group_time")) {
								analyticsPojo.setGroup_time(objsc1.getString("group_time"));
							}

							if (objsc1.has("max_points")) {
								analyticsPojo.setMax_points(objsc1.getString("max_points"));
							}
							if (objsc1.has("max_time")) {
								analyticsPojo.setMax_time(objsc1.getString("max_time"));
							}
						}
					}

					// Screen 2

					if (json.has("screen2")) {

						ArrayList<ScreenTwoPojo> screen_two_list = new ArrayList<ScreenTwoPojo>();
						// getJSONArray throws when screen2 is not an array. Parsing then stops,
						// and screens 3 and 4 are not read.
						JSONArray jsonArray = json.getJSONArray("screen2");
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								ScreenTwoPojo screenTwoPojo = new ScreenTwoPojo();
								JSONObject objsc2 = jsonArray.getJSONObject(i);
								if (objsc2.has("module")) {
									screenTwoPojo.setModule(objsc2.getString("module"));
								}
								if (objsc2.has("module_id")) {
									screenTwoPojo.setModule_id(objsc2.getString("module_id"));
								}
								if (objsc2.has("points")) {
									screenTwoPojo.setPoints(objsc2.getString("points"));
								}
								if (objsc2.has("total_points")) {
									screenTwoPojo.setTotalpoints(objsc2
											.getString("total_points"));
								}

								// Every element is added, even one with none of the keys, so list
								// positions match the array.
								screen_two_list.add(screenTwoPojo);
							}
						}

						analyticsPojo.setScreen_two_list(screen_two_list);
					}

				}

				// Screen 3

				if (json.has("screen3")) {
					ArrayList<ScreenThreePojo> screen_three_list = new ArrayList<ScreenThreePojo>();
					JSONArray jsonArray = json.getJSONArray("screen3");
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							ScreenThreePojo pojoPojo = new ScreenThreePojo();
							JSONObject objsc3 = jsonArray.getJSONObject(i);
							if (objsc3.has("module")) {
								pojoPojo.setModule(objsc3.getString("module"));
							}

							if (objsc3.has("module_id")) {
								pojoPojo.setModule_id(objsc3.getString("module_id"));
							}
							if (objsc3.has("question")) {
								pojoPojo.setQuestion(objsc3.getString("question"));
							}
							if (objsc3.has("ques_no")) {
								pojoPojo.setQues_no(objsc3.getString("ques_no"));
							}
							if (objsc3.has("correct_answer")) {
								pojoPojo.setCorrect_answer(objsc3.getString("correct_answer"));
							}
							if (objsc3.has("answered")) {
								pojoPojo.setAnswered(objsc3.getString("answered"));
							}
							// Entries are added in array order, one for each element, even when
							// fields are missing.
							screen_three_list.add(pojoPojo);
						}
					}
					analyticsPojo.setScreen_three_list(screen_three_list);

				}

				// Screen 4

				if (json.has("screen4")) {

					ArrayList<ScreenFourPojo> screen_four_list = new ArrayList<ScreenFourPojo>();
					JSONArray jsonArray = json.getJSONArray("screen4");
					if (jsonArray != null && jsonArray.length() > 0) {

						for (int i = 0; i < jsonArray.length(); i++) {
							ScreenFourPojo screenFourPojo = new ScreenFourPojo();
							JSONObject objsc4 = jsonArray.getJSONObject(i);
							if (objsc4.has("module")) {
								screenFourPojo.setModule(objsc4.getString("module"));
							}
							if (objsc4.has("module_id")) {
								screenFourPojo.setModule_id(objsc4.getString("module_id"));
							}
							if (objsc4.has("question")) {
								screenFourPojo.setQuestion(objsc4.getString("question"));
							}
							if (objsc4.has("ques_no")) {
								screenFourPojo.setQues_no(objsc4.getString("ques_no"));
							}
							if (objsc4.has("explation")) {
								screenFourPojo.setExplanation(objsc4.getString("explation"));
							}

							// The value is read from the key "explation", spelled exactly as
							// written.
							screen_four_list.add(screenFourPojo);
						}

					}

					analyticsPojo.setScreen_four_list(screen_four_list);
				}
			}

			catch (Exception e) {
				e.printStackTrace();
			}



		}
		return analyticsPojo;
	}

	/**
	 * Returns a new list, empty for a null array. Each peer object gets only the keys it contains.
	 */
	public static List<AnalaticsPeerPojo> parsePeers(final JSONArray jsonArray) {
		final ArrayList<AnalaticsPeerPojo> peerPojoList=new ArrayList<>();
		if(jsonArray!=null)
		{
			final int size=jsonArray.length();
			for(int i=0;i<size;i++)
			{
				final AnalaticsPeerPojo peerPojo=new AnalaticsPeerPojo();
				// A failure on one element skips only that peer, and the rest of the array is
				// still parsed. A non-object element is also skipped, because getJSONObject throws
				// for it.
				try {
					final JSONObject objsc11 = jsonArray.getJSONObject(i);
					if(objsc11!=null)
					{

						if (objsc11.has("user_id")) {
							peerPojo.setPeer_id(objsc11.getString("user_id"));
						}
						if (objsc11.has("name")) {
							peerPojo.setPeer_name(objsc11.getString("name"));
						}
						if (objsc11.has("points")) {
							peerPojo.setPeer_points(objsc11.getString("points"));
						}
						if (objsc11.has("time")) {
							peerPojo.setPeer_time(objsc11.getString("time"));
						}

					}

					peerPojoList.add(peerPojo);

				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		return peerPojoList;
	}


}
