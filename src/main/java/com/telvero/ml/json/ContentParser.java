/*
 * Converts JSON text from the server into the app's model objects, and builds JSON upload strings
 * from locally stored course progress. Most parsers follow the same path: treat text that fails
 * AppHelper.isValidString as empty, build a JSONObject, read the Authentication_status block
 * through getStatus, and copy each key into a setter only when has() finds it. Most methods catch
 * their own exceptions and return whatever they filled before the failure, so a caller may get a
 * partly filled object. parseCourseContent writes the static fields exportUrl, secondValue and
 * cachedJson and then reads them back into every catalog item, so a value can carry over from an
 * earlier call. The build methods read rows from the session manager or CourseDatabase after
 * opening it for writing, then nest each table's rows as {table: {data: [...]}} inside a db_data
 * array.
 */
package com.telvero.ml.json;

import android.content.Context;
import android.text.Html;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.pojo.CourseDescriptionDetailPojo;
import com.telvero.ml.pojo.CourseLessonDetailsPojo;
import com.telvero.ml.pojo.TeamMemberPojo;
import com.telvero.ml.pojo.UserProfileDetailsPojo;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.telvero.ml.dbpojo.AddressSettingsPojo;
import com.telvero.ml.dbpojo.BookmarkPojo;
import com.telvero.ml.dbpojo.CardDetailsPojo;
import com.telvero.ml.dbpojo.CatalogItemPojo;
import com.telvero.ml.dbpojo.CourseCard;
import com.telvero.ml.dbpojo.ParcelableRecord;
import com.telvero.ml.dbpojo.PersonNamePojo;
import com.telvero.ml.dbpojo.ProfileRecordPojo;
import com.telvero.ml.dbpojo.ProfileSummary;
import com.telvero.ml.pojo.AnalyticsPojo;
import com.telvero.ml.pojo.CardFeedbackPojo;
import com.telvero.ml.pojo.DatabaseContentPojo;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;
import java.util.List;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.dbpojo.ScheduleRecordPojo;
import com.telvero.ml.pojo.AnalaticsPeerPojo;
import com.telvero.ml.pojo.ReadreviewPojo;
import com.telvero.ml.pojo.ScreenFourPojo;
import com.telvero.ml.pojo.ScreenThreePojo;
import com.telvero.ml.pojo.ScreenTwoPojo;
import com.telvero.ml.utils.CourseDatabase;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import com.telvero.ml.pojo.CardShareGroupListPojo;
import com.telvero.ml.pojo.SnippetCourseDetailsPojo;
import com.telvero.ml.pojo.SnippetDetailsPojo;

/**
 * JSON parsing utility class to parse various JSON strings.
 */
public class ContentParser {

	/**
	 * Holds course_zip_Size from the most recent parseCourseContent response that had the key, and
	 * is copied into each catalog item as its edition. The field is static and is only assigned
	 * when the key is present, so a response without the key reuses the value left by the previous
	 * call.
	 */
	private static String secondValue;
	/**
	 * Holds Export_URL from the most recent parseCourseContent response that had it. The value is
	 * set on the content pojo and also copied into each catalog item as its isbn. When a later
	 * response lacks the key, the previous value remains.
	 */
	private static String exportUrl;
	private static String jsonStringChange;

	/**
	 * Parses course detail description for a Course.
	 * 
	 * @param jsonStrTemp
	 *            - The course details JSON string.
	 * @return The {@link CourseDescriptionDetailPojo} object containing course
	 *         details.
	 */
	public static CourseDescriptionDetailPojo parseCourseDescription(
			String jsonStrTemp) {
		// The result is created before any parsing, so the early returns for a non-Success status,
		// the caught exceptions and empty input all hand back the same non-null object, with
		// fields left at their defaults.
		CourseDescriptionDetailPojo courseDescriptionDetailPojo = new CourseDescriptionDetailPojo();
		// Collects one entry per lesson in server order. It is attached to the result only when at
		// least one lesson was parsed.
		ArrayList<CourseLessonDetailsPojo> lessionList = new ArrayList<CourseLessonDetailsPojo>();
		try {

			// Empty or invalid input becomes null, so the check below fails and control falls to
			// the final return with an unfilled object.
			String jsonStr = AppHelper.isValidString(jsonStrTemp) ? jsonStrTemp: null;
			if (AppHelper.isValidString(jsonStr)) {
				// Malformed JSON makes this constructor throw JSONException. The first catch below
				// handles it, and the empty object is returned.
				JSONObject jsonObjHash = new JSONObject(jsonStr);
				if (jsonObjHash != null) {
					// Authentication Status
					JSONObject jsonObjAuthenticationStatus = jsonObjHash
							.getJSONObject("Authentication_status");
					// getJSONObject throws when Authentication_status is absent, so a response
					// without that block ends in the catch and no later field is read.
					if (jsonObjAuthenticationStatus != null) {
						// getStatus returns "" when the block has no status key. That fails
						// isValidString and returns the object with nothing set. Any text other
						// than Success, compared case-insensitively, also returns early: "SUCCESS"
						// continues, "Failure" stops before the session key, course fields and
						// lessons are read.
						String status = ContentParser
								.getStatus(jsonObjAuthenticationStatus);
						if (AppHelper.isValidString(status)) {
							// Check for success status
							if (status.equalsIgnoreCase("Success")) {
								// Only a successful status is stored, so callers can test the
								// returned object's status to tell a parsed response from a
								// rejected one.
								courseDescriptionDetailPojo.setStatus(status);
							} else {
								return courseDescriptionDetailPojo;
							}
						} else {
							return courseDescriptionDetailPojo;
						}
					}

					// Session Key
					JSONObject jsonObjSessionKey = jsonObjHash
							.getJSONObject("Session_key");
					// Session_key is read with getJSONObject, so a successful response without it
					// throws and skips every later section. An empty session_key is read but not
					// stored.
					if (jsonObjSessionKey != null) {
						String sessionKey = ContentParser
								.getSessionKey(jsonObjSessionKey);
						if (AppHelper.isValidString(sessionKey)) {
							courseDescriptionDetailPojo
									.setSessionKey(sessionKey);
						}
					}
					
					// course_display_details is optional. Each of its keys is copied only when
					// present, so a partial block leaves the missing values untouched.
					if(jsonObjHash.has("course_display_details")){
						JSONObject jsonobj1=jsonObjHash.getJSONObject("course_display_details");
						if(jsonobj1.has("image")){
							courseDescriptionDetailPojo.setAvbImage(jsonobj1.getString("image"));
						}
						if(jsonobj1.has("title")){
							courseDescriptionDetailPojo.setAvbTitle(jsonobj1.getString("title"));
						}
						if(jsonobj1.has("author")){
							courseDescriptionDetailPojo.setAvbAuthor(jsonobj1.getString("author"));
						}
						if(jsonobj1.has("price")){
							courseDescriptionDetailPojo.setAvbPrice(jsonobj1.getString("price"));
						}
						if(jsonobj1.has("description")){
							courseDescriptionDetailPojo.setAvbDesc(jsonobj1.getString("description"));
						}
						if(jsonobj1.has("format_type")){
							courseDescriptionDetailPojo.setAvbFormatType(jsonobj1.getString("format_type"));
						}
						if(jsonobj1.has("file_name")){
							courseDescriptionDetailPojo.setAvbFileName(jsonobj1.getString("file_name"));
						}
						
						if(jsonobj1.has("buy_status")){
							courseDescriptionDetailPojo.setAvbBuyStatus(jsonobj1.getString("buy_status"));
						}
						if(jsonobj1.has("sku_name")){
							courseDescriptionDetailPojo.setAvbSKUCode(jsonobj1.getString("sku_name"));
						}
					
					}

					// Course Details
					JSONObject jsonObjCourseDescription = jsonObjHash
							.getJSONObject("course_desc");
					// course_desc is required because getJSONObject throws when it is missing.
					// courseStatus uses optString, so an absent key stores "" instead of failing.
					if (jsonObjCourseDescription != null) {
						courseDescriptionDetailPojo
						.setCourseStatus(jsonObjCourseDescription.optString("courseStatus"));
						
						if (jsonObjCourseDescription.has("course_code")) {
							String courseCode = jsonObjCourseDescription
									.getString("course_code");
							courseDescriptionDetailPojo.setCourse_code(courseCode);
						}
						
						
						// The flag is normalised: "1" becomes "Y", and any other value, such as
						// "0" or "true", becomes "N". When the key is absent, neither value is set
						// and the field keeps its default.
						if (jsonObjCourseDescription.has("isRandomizedQuestionsAllowed")) {
							String isRandomized = jsonObjCourseDescription
									.getString("isRandomizedQuestionsAllowed");
							if (isRandomized != null
									&& isRandomized.equalsIgnoreCase("1")) {
								courseDescriptionDetailPojo
										.setIsRandomizedQuestionsAllowed("Y");
							}else {
								courseDescriptionDetailPojo
										.setIsRandomizedQuestionsAllowed("N");
							}
						}

						if (jsonObjCourseDescription.has("course_id")) {
							String course_id = jsonObjCourseDescription
									.getString("course_id");
							courseDescriptionDetailPojo.setCourse_id(course_id);

						}

						if (jsonObjCourseDescription.has("course_title")) {
							String course_title = jsonObjCourseDescription
									.getString("course_title");
							courseDescriptionDetailPojo
									.setCourse_title(course_title);

						}

						if (jsonObjCourseDescription.has("course_description")) {
							courseDescriptionDetailPojo
									.setCourse_description(jsonObjCourseDescription
											.getString("course_description"));

						}
						if (jsonObjCourseDescription.has("course_image")) {
							String course_image = jsonObjCourseDescription
									.getString("course_image");
							courseDescriptionDetailPojo
									.setCourse_image(course_image);

						}
						// The response key is spelled course_expity_content and is stored through
						// the expire-content setter.
						if (jsonObjCourseDescription.has("course_expity_content")) {
							String course_expity_content = jsonObjCourseDescription
									.getString("course_expity_content");
							courseDescriptionDetailPojo
									.setCourse_expire_content(course_expity_content);
						}

						// module_lock is read with getInt. A value that cannot be read as an int
						// throws JSONException, which skips every later course field and the whole
						// lesson section.
						if (jsonObjCourseDescription.has("module_lock")) {
							int module_lock = jsonObjCourseDescription
									.getInt("module_lock");
							courseDescriptionDetailPojo
									.setModule_lock(module_lock);

						}
						if (jsonObjCourseDescription.has("Total_learner")) {
							String Total_learner = jsonObjCourseDescription
									.getString("Total_learner");
							courseDescriptionDetailPojo
									.setTotal_learner(Total_learner);

						}
						if (jsonObjCourseDescription
								.has("Total_recommandation")) {
							String Total_recommandation = jsonObjCourseDescription
									.getString("Total_recommandation");
							courseDescriptionDetailPojo
									.setTotal_recommandation(Total_recommandation);

						}
						if (jsonObjCourseDescription.has("Total_reviewes")) {
							String Total_reviewes = jsonObjCourseDescription
									.getString("Total_reviewes");
							courseDescriptionDetailPojo
									.setTotal_reviewes(Total_reviewes);

						}
						if (jsonObjCourseDescription.has("Total_notes")) {
							String Total_notes = jsonObjCourseDescription
									.getString("Total_notes");
							courseDescriptionDetailPojo
									.setTotal_notes(Total_notes);

						}
						
						// These four reads use optString or optBoolean, so missing keys give "" or
						// false instead of throwing and do not interrupt the rest of the course
						// block.
						courseDescriptionDetailPojo.setCourseMapType(jsonObjCourseDescription.optString("course_map_type"));
						courseDescriptionDetailPojo.setMascotURL(jsonObjCourseDescription.optString("mascotImageUrl"));
						courseDescriptionDetailPojo.setGameBadge(jsonObjCourseDescription.optBoolean("is_game_badge"));
						courseDescriptionDetailPojo.setCourseMandatory(jsonObjCourseDescription.optBoolean("isCourseMandatory"));

						if (jsonObjCourseDescription.has("Total_bookmarks")) {
							String Total_bookmarks = jsonObjCourseDescription
									.getString("Total_bookmarks");
							courseDescriptionDetailPojo
									.setTotal_bookmarks(Total_bookmarks);

						}
						if (jsonObjCourseDescription.has("Expiration_date")) {
							String Expiration_date = jsonObjCourseDescription
									.getString("Expiration_date");
							courseDescriptionDetailPojo
									.setExpiration_date(Expiration_date);

						}
						if (jsonObjCourseDescription.has("course_rating")) {
							String course_rating = jsonObjCourseDescription
									.getString("course_rating");
							courseDescriptionDetailPojo
									.setCourse_rating(course_rating);

						}
						// The count of users who completed the course is stored through
						// setTotal_users.
						if (jsonObjCourseDescription
								.has("users_completed_course")) {
							String users_completed_course = jsonObjCourseDescription
									.getString("users_completed_course");
							courseDescriptionDetailPojo
									.setTotal_users(users_completed_course);

						}
						if (jsonObjCourseDescription.has("vehicle_code")) {
							String vehicleCode = jsonObjCourseDescription
									.getString("vehicle_code");
							courseDescriptionDetailPojo
									.setVehicle_code(vehicleCode);

						}
					}

					// optJSONObject returns null when Lesson_section is missing or is not an
					// object, and the lesson block is then skipped without an error.
					JSONObject courseLessionJsonObj = jsonObjHash.optJSONObject("Lesson_section");
					  if (courseLessionJsonObj != null) {
					    if (courseLessionJsonObj.has("Lesson_out_of")) {
					     String lesson_out_of = courseLessionJsonObj.getString("Lesson_out_of");
					     courseDescriptionDetailPojo.setLession_count(lesson_out_of);
					    }

					    if (courseLessionJsonObj.has("Points_out_of")) {
					     String points_out_of = courseLessionJsonObj.getString("Points_out_of");
					     courseDescriptionDetailPojo.setPoints_count(points_out_of);
					    }

					     // getString throws when List_of_lesson is missing, which ends parsing
					     // before the lessons are attached. A JSON null reads as the text "null",
					     // and the comparison below skips the lesson loop in that case.
					     AppLog.logInfo("courseLessionJsonarray",""+ courseLessionJsonObj.getString("List_of_lesson"));
							if (!"null".equals(courseLessionJsonObj.getString("List_of_lesson"))) {
					     JSONArray courseLessionJsonarray = courseLessionJsonObj.getJSONArray("List_of_lesson");
					     if (courseLessionJsonarray != null) {
					      for (int i = 0; i < courseLessionJsonarray.length(); i++) {
					       JSONObject jsonLessonObject = courseLessionJsonarray.getJSONObject(i);
					       if (jsonLessonObject != null) {
					        CourseLessonDetailsPojo mCourseLessonDetailsPojo = new CourseLessonDetailsPojo();
					        if (jsonLessonObject.has("Lesson_id")) {
					         String lessonId = jsonLessonObject.getString("Lesson_id");
					         mCourseLessonDetailsPojo.setLession_id(lessonId);
					        }

					        if (jsonLessonObject.has("Lesson_title")) {
					         String lesson_time = jsonLessonObject.getString("Lesson_title");
					         mCourseLessonDetailsPojo.setLesson_name(lesson_time);
					        }

					        // Each lesson must carry a lesson_details object. If one lacks it,
					        // getJSONObject throws, and the catch skips the attach step below, so
					        // no lessons at all reach the result, not even the earlier ones.
					        JSONObject jsonObjLessonDetails = jsonLessonObject.getJSONObject("lesson_details");
					        if (jsonObjLessonDetails != null) {
					         if (jsonObjLessonDetails.has("cards")) {
					          String lesson_cards = jsonObjLessonDetails.getString("cards");
					          mCourseLessonDetailsPojo.setLesson_cards(lesson_cards);
					         }
					         if (jsonObjLessonDetails.has("duration")) {
					          String lesson_time = jsonObjLessonDetails.getString("duration");
					          // Html.fromHtml decodes markup and entities, so a duration of "5
					          // &amp; 10" is stored as "5 & 10". The points below are handled the
					          // same way.
					          mCourseLessonDetailsPojo.setLesson_time(Html.fromHtml(lesson_time).toString());
					         }
					         if (jsonObjLessonDetails.has("points")) {

					          String lesson_points = jsonObjLessonDetails.getString("points");
					          mCourseLessonDetailsPojo.setLesson_points(Html.fromHtml(lesson_points).toString());
					         }
					         if (jsonObjLessonDetails.has("Is_completed")) {
					          String lesson_isComplete = jsonObjLessonDetails.getString("Is_completed");
					          mCourseLessonDetailsPojo.setCompleted(lesson_isComplete);
					         }
					         // Per-module progress is read as an int, so a non-numeric value
					         // throws and ends lesson parsing in the same way.
					         if (jsonObjLessonDetails.has("modulewiseprogress")) {
					          int apphasharray = jsonObjLessonDetails.getInt("modulewiseprogress");
					          mCourseLessonDetailsPojo.setLessonProgress(apphasharray);
					         }
					        }
					        // A lesson object is added even when it had none of the optional keys,
					        // which keeps list positions matching the server array.
					        lessionList.add(mCourseLessonDetailsPojo);
					       }
					      }
					     }
						}
					  }

					// With zero lessons the setter is not called, so the lesson details are left
					// unset rather than set to an empty list.
					if (lessionList.size() > 0) {
						courseDescriptionDetailPojo.setLessionDetails(lessionList);
					}
					
					// Normal exit after all sections. The return after the catches covers empty
					// input and exceptions.
					return courseDescriptionDetailPojo;

				}
			}
		
		} catch (JSONException e) {
			// A JSON error prints its stack trace. Any other exception goes to
			// AppHelper.logException. Both paths return the object with whatever was set before
			// the failure.
			ThrowableExtension.printStackTrace(e);
		} catch (Exception e) {
			AppHelper.logException(e);
		}
		return courseDescriptionDetailPojo;
	}

	/**
	 * Parses user details.
	 * 
	 * @param jsonStrTemp
	 *            - The user details JSON string.
	 * @return The {@link UserProfileDetailsPojo} object containing user
	 *         details.
	 */
	public static UserProfileDetailsPojo parseUserDetails(String jsonStrTemp) {
		// One result object is returned on every path, filled as far as parsing got.
		UserProfileDetailsPojo userProfileDetailsPojo = new UserProfileDetailsPojo();
		try {
			String jsonStr = AppHelper.isValidString(jsonStrTemp) ? jsonStrTemp: null;
			if (AppHelper.isValidString(jsonStr)) {
				JSONObject jsonObjHash = new JSONObject(jsonStr);
				if (jsonObjHash != null) {
					if (jsonObjHash.has("user_details")) {
						// user_details is read as a string and parsed again. This works whether
						// the server sends the block as a nested object or as JSON-encoded text.
						JSONObject userDetailsObj = new JSONObject(jsonObjHash.getString("user_details"));
					if (userDetailsObj != null) {
						// Authentication Status
						JSONObject jsonObjAuthenticationStatus = userDetailsObj.getJSONObject("Authentication_status");
						if (jsonObjAuthenticationStatus != null) {
							String status = ContentParser.getStatus(jsonObjAuthenticationStatus);
							if (AppHelper.isValidString(status)) {
								// Check for success status
								if (status.equalsIgnoreCase("Success")) {
									JSONArray jArray = null;
									// Every element writes the same three fields, so the last
									// element wins. For example, entries with user_rank "5" and
									// then "7" leave "7". A missing key in an element resets that
									// field to "0".
									if (userDetailsObj.has("overall_statistics")) {
										jArray = userDetailsObj.getJSONArray("overall_statistics");
										if (jArray != null && jArray.length() > 0) {
											for (int i = 0; i < jArray.length(); i++) {
												JSONObject jobj = jArray.getJSONObject(i);
												userProfileDetailsPojo.setUser_rank(jobj.optString("user_rank","0"));
												userProfileDetailsPojo.setTime_spent(jobj.optString("total_time_spend", "0"));
												userProfileDetailsPojo.setUser_organization_rank(jobj.optString("user_organisation_rank", "0"));
											}
										}
									}
									
									// course_report fills completion totals, ongoing courses and
									// time spent.
									if (userDetailsObj.has("course_report")) {
										JSONObject jobj = userDetailsObj.getJSONObject("course_report");
										if (jobj != null) {
											if (jobj.has("Total_completed_courses")) {
												String Total_completed_courses = jobj.getString("Total_completed_courses");
												userProfileDetailsPojo.setTotal_completed_courses(Total_completed_courses);
											}
											if (jobj.has("Total_points")) {
												String Total_points = jobj.getString("Total_points");
												userProfileDetailsPojo.setTotal_point(Total_points);
											}
                                            userProfileDetailsPojo.setOngoing_course(jobj.optString("total_ongoing", "0"));
                                            // This overwrites the time spent taken from
                                            // overall_statistics. A course_report without
                                            // total_time_spend resets the value to "0", even when
                                            // the statistics block supplied one.
                                            userProfileDetailsPojo.setTime_spent(jobj.optString("total_time_spend", "0"));
										}
									}

									// reportees_detail holds the user's own profile. Most values
									// sit one level deeper, inside *_details objects.
									if (userDetailsObj.has("reportees_detail")) {
										JSONObject jobj = userDetailsObj.getJSONObject("reportees_detail");
										if (jobj != null) {

											if (jobj.has("firstname_details")) {
												JSONObject jobj2 = jobj.getJSONObject("firstname_details");

												if (jobj2 != null) {

													if (jobj2.has("firstname")) {
														String firstname = jobj2.getString("firstname");
														userProfileDetailsPojo.setFirstname(firstname);
													}
												}
											}
											
											// userid defaults to "" when absent, unlike the names,
											// which stay unset.
											userProfileDetailsPojo.setUserid(jobj.optString("userid", ""));
											
											
											
											if (jobj.has("lastname_details")) {
												JSONObject jobj2 = jobj.getJSONObject("lastname_details");

												if (jobj2 != null) {
													if (jobj2.has("lastname")) {
														String lastname = jobj2 .getString("lastname");
														userProfileDetailsPojo.setLastname(lastname);
													}
												}
											}

											if (jobj.has("username_details")) {
												JSONObject jobj2 = jobj.getJSONObject("username_details");
												if (jobj2 != null) {
													// The username key comes from
													// AppHelper.KEY_USERNAME, so a change to that
													// constant changes what is read here.
													if (jobj2.has(AppHelper.KEY_USERNAME)) {
														String username = jobj2.getString(AppHelper.KEY_USERNAME);
														userProfileDetailsPojo.setUsername(username);
													}
												}
											}
											if (jobj.has("email")) {
												String emailTemp = jobj.getString("email");
												userProfileDetailsPojo.setEmail(emailTemp);

											}

											if (jobj.has("phone")) {
												String phone = jobj.getString("phone");
												userProfileDetailsPojo.setPhone(phone);
											}

											if (jobj.has("picture_uri_details")) {
												JSONObject jobj2 = jobj.getJSONObject("picture_uri_details");
												if (jobj2 != null) {
													if (jobj2.has("picture_uri")) {
														String picture_uri = jobj2 .getString("picture_uri");
														userProfileDetailsPojo.setPicture_uri(picture_uri);
													}
												}
											}

											if (jobj.has("designation_details")) {
												JSONObject jobj2 = jobj.getJSONObject("designation_details");
												if (jobj2 != null) {
													if (jobj2.has("designation")) {
														String designation = jobj2.getString("designation");
														userProfileDetailsPojo.setDesignation(designation);
													}
												}
											}

											if (jobj.has("location_details")) {
												JSONObject jobj2 = jobj.getJSONObject("location_details");
												if (jobj2 != null) {
													userProfileDetailsPojo.setLocation(jobj2.optString("location", ""));
												}
											}

											if (jobj.has("expertise_details")) {
												JSONObject jobj2 = jobj.getJSONObject("expertise_details");
												if (jobj2 != null) {
													userProfileDetailsPojo.setExpertise(jobj2.optString("expertise", ""));
												}
											}

											if (jobj.has("ambition_details")) {
												JSONObject jobj2 = jobj.getJSONObject("ambition_details");
												if (jobj2 != null) {
													userProfileDetailsPojo.setAmbition(jobj2.optString("ambition", ""));
												}
											}

											// language_details is read as plain text, not as a
											// nested object like the other *_details keys.
											if (jobj.has("language_details")) {
												String language = jobj.getString("language_details");
												userProfileDetailsPojo.setLanguage(language);
											}
											
											// Defaults when absent: privacy mode "1" and group
											// count "0".
											userProfileDetailsPojo.setPrivacymode(jobj.optString("privacymode", "1"));
											
											userProfileDetailsPojo.setGroup_count(jobj.optString(AppHelper.KEY_GROUP_COUNT, "0"));

											// The star details object is required. If it is
											// missing, getJSONObject throws, the catch ends the
											// method, and mobile_fields is not stored.
											userProfileDetailsPojo.setStar_count(jobj.getJSONObject(AppHelper.KEY_STAR_DETAILS).optString(AppHelper.KEY_STAR_COUNT, "0")); 
										}
									}

								}
							}
						}
					}
					}

					// mobile_fields is read outside the status check. It is stored even when
					// user_details is absent or the status is not Success, as long as nothing
					// above threw.
					JSONArray userFieldJson = null;
					if (jsonObjHash.has("mobile_fields")) {
						userFieldJson = jsonObjHash.getJSONArray("mobile_fields");
					}
					
					
					
					if (userFieldJson != null) {
						try {
							// The array is kept as raw JSON text on the result for later
							// processing by the caller.
							userProfileDetailsPojo.setUserFieldJson(userFieldJson.toString());
						} catch (Exception e) {
							ThrowableExtension.printStackTrace(e);
						}
					}

					// Normal exit. The return after the catches covers empty input and errors.
					return userProfileDetailsPojo;
				}
			}
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (Exception e) {
			AppHelper.logException(e);
		}
		return userProfileDetailsPojo;
	}

	/**
	 * Parses user profile.
	 * 
	 * @param context
	 *            - The context.
	 * @param jsonStrTemp
	 *            - The user profile JSON string.
	 * @return The {@link UserProfileDetailsPojo} object containing user
	 *         profile.
	 */
	public static UserProfileDetailsPojo parseUserProfile(Context context,
			String jsonStrTemp) {
		// The result is returned on every path, including failed parses.
		UserProfileDetailsPojo userProfileDetailsPojo = new UserProfileDetailsPojo();
		try {
			String jsonStr = AppHelper.isValidString(jsonStrTemp) ? jsonStrTemp
					: null;
			// This is a quick text check. The input must contain the word Success anywhere, or the
			// whole parse is skipped and an empty object is returned. The real status comparison
			// happens further down.
			if (AppHelper.isValidString(jsonStr) && jsonStr.contains("Success")) {
				JSONObject jsonObjHash = new JSONObject(jsonStr);
				if (jsonObjHash != null) {
					
					JSONObject user_details = null;

					// Unlike parseUserDetails, user_details is optional here and is read directly
					// as an object.
					if (jsonObjHash.has("user_details")) {
						user_details = jsonObjHash.getJSONObject("user_details");
					}
					
					JSONArray userFieldJson = null;
					// mobile_fields is captured before the profile is processed but stored only at
					// the end. An exception raised in between leaves it unset on the result.
					if (jsonObjHash.has("mobile_fields")) {
						userFieldJson = jsonObjHash.getJSONArray("mobile_fields");
					}
					
					
					if (user_details != null) {

						// The manager flag and reportee count are copied before the status check,
						// so they are stored even when the status is not Success.
						if (user_details.has("is_manager")) {

							String is_manager = user_details.getString("is_manager");

							if (is_manager != null) {

								userProfileDetailsPojo.setIs_manager(is_manager);

							}

						}

						if (user_details.has("count_reportees")) {

							String is_reportees = user_details.getString("count_reportees");

							if (is_reportees != null) {

								userProfileDetailsPojo.setIs_reportees(is_reportees);

							}

						}

						// A missing Authentication_status here skips the statistics and profile
						// without throwing, because the block is only read when has() finds it.
						JSONObject jsonObjAuthenticationStatus = null;

						if (user_details.has("Authentication_status")) {
							jsonObjAuthenticationStatus = user_details.getJSONObject("Authentication_status");
						}

						if (jsonObjAuthenticationStatus != null) {
							String status = ContentParser.getStatus(jsonObjAuthenticationStatus);
							if (AppHelper.isValidString(status)) {
								// Check for success status
								if (status.equalsIgnoreCase("Success")) {

									JSONArray jArray = null;

									if (user_details.has("overall_statistics")) {
										jArray = user_details.getJSONArray("overall_statistics");

										if (jArray != null && jArray.length() > 0) {

											// As in parseUserDetails, each element overwrites the
											// same fields, so the last element's values remain.
											for (int i = 0; i < jArray.length(); i++) {

												JSONObject jobj = jArray.getJSONObject(i);

													userProfileDetailsPojo.setUser_rank(jobj.optString("user_rank", "0"));
													userProfileDetailsPojo.setTime_spent(jobj.optString("total_time_spend","0"));
													userProfileDetailsPojo.setUser_organization_rank(jobj.optString("user_organisation_rank","0"));

											}
										}
									}

									if (user_details.has("course_report")) {
										JSONObject jobj = user_details.getJSONObject("course_report");
										if (jobj != null) {

											// These three course-report values default to "0" when
											// the keys are missing, where parseUserDetails leaves
											// the first two unset.
											userProfileDetailsPojo.setTotal_completed_courses(jobj.optString("Total_completed_courses", "0"));

											userProfileDetailsPojo.setTotal_point(jobj.optString("Total_points", "0"));

											userProfileDetailsPojo.setOngoing_course(jobj.optString("total_ongoing", "0"));
										}
									}

									if (user_details.has("reportees_detail")) {
										JSONObject jobj = user_details.getJSONObject("reportees_detail");
										if (jobj != null) {

											if (jobj.has("firstname_details")) {
												JSONObject jobj2 = jobj.getJSONObject("firstname_details");
												if (jobj2 != null) {
													userProfileDetailsPojo.setFirstname(jobj2.optString("firstname", ""));
												}
											}

											userProfileDetailsPojo.setUserid(jobj.optString("userid", ""));

											// This side effect saves the email into AppPreferences
											// through the given Context. An absent email saves "",
											// which replaces any previously stored address.
											AppPreferences.setUserEmail(context, jobj.optString("email", ""));

											if (jobj.has("lastname_details")) {
												JSONObject jobj2 = jobj .getJSONObject("lastname_details");
												if (jobj2 != null) {

													userProfileDetailsPojo.setLastname(jobj2.optString("lastname", ""));
												}
											}
											userProfileDetailsPojo.setPhone(jobj.optString("phone", ""));

											userProfileDetailsPojo.setEmail(jobj.optString("email", ""));

											if (jobj.has("picture_uri_details")) {
												JSONObject jobj2 = jobj .getJSONObject("picture_uri_details");
												if (jobj2 != null) {
													// optString without a default gives "" when
													// picture_uri is missing.
													userProfileDetailsPojo.setPicture_uri(jobj2.optString("picture_uri"));
												}
											}
											
											
											userProfileDetailsPojo.setPrivacymode(jobj.optString("privacymode", "1"));
											

											// The department key comes from
											// AppHelper.KEY_DEPARTMENT and defaults to "".
											userProfileDetailsPojo.setDepartment(jobj.optString(AppHelper.KEY_DEPARTMENT, ""));
											userProfileDetailsPojo.setGroup_count(jobj.optString(AppHelper.KEY_GROUP_COUNT, "0"));
											// The star details object is required. If it is
											// missing, the single catch below ends parsing, and
											// the mobile_fields text captured earlier is never
											// stored.
											userProfileDetailsPojo.setStar_count(jobj.getJSONObject(AppHelper.KEY_STAR_DETAILS).optString(AppHelper.KEY_STAR_COUNT, "0")); 
										}
									}
								}
							}
						}

					}
					
					

					// The raw mobile_fields array is stored last. This runs only when no exception
					// occurred in the profile block.
					if (userFieldJson != null) {
						try {
							userProfileDetailsPojo.setUserFieldJson(userFieldJson.toString());
						} catch (Exception e) {
							ThrowableExtension.printStackTrace(e);
						}
					}
					

				}
			}
		} catch (Exception e) {
			// One catch handles everything here, including JSON errors, and the possibly partial
			// object is still returned.
			AppHelper.logException(e);
		}
		return userProfileDetailsPojo;

	}

	/**
	 * Parses Team Memeber JSON String.
	 * 
	 * @param jsonStrTemp
	 *            - The Team Members JSON string.
	 * @return The list of {@link TeamMemberPojo} objects for the team members.
	 */
	public static ArrayList<TeamMemberPojo> parseTeamMembers(String jsonStrTemp) {
		TeamMemberPojo reportees = new TeamMemberPojo();
		ArrayList<TeamMemberPojo> reporteesArray = new ArrayList<TeamMemberPojo>();
		try {

			String jsonStr = AppHelper.isValidString(jsonStrTemp) ? jsonStrTemp
					: null;
			if (AppHelper.isValidString(jsonStr)) {
				JSONObject jsonObjHash = new JSONObject(jsonStr);
				if (jsonObjHash != null) {

					// manager_reportee_details is required. A missing key throws, and an empty
					// list is returned.
					JSONArray teamMembers = jsonObjHash
							.getJSONArray("manager_reportee_details");
					if (teamMembers != null) {
						int size = teamMembers.length();

						// Each array entry becomes one TeamMemberPojo, added even when it has none
						// of the optional keys. If a later entry fails, the entries already added
						// remain in the returned list.
						for (int i = 0; i < size; i++) {

							TeamMemberPojo reportees1 = new TeamMemberPojo();

							JSONObject teamMemberObj = teamMembers
									.getJSONObject(i);

							if (teamMemberObj.has("user_id")) {

								String id = teamMemberObj.getString("user_id");

								reportees1.setUser_id(id);

							}

							if (teamMemberObj.has("name")) {

								String name = teamMemberObj.getString("name");

								reportees1.setName(name);

							}
							if (teamMemberObj.has("image_url")) {
								String image_url = teamMemberObj
										.getString("image_url");
								reportees1.setImage_url(image_url);
							}

							if (teamMemberObj.has("designation")) {
								String designation = teamMemberObj
										.getString("designation");

								if (!designation.equals(null)) {
									reportees1.setDesignation(designation);
								} else {
									reportees1.setDesignation("");
								}
							}
							// user_status is stored through setCourseStatus.
							if (teamMemberObj.has("user_status")) {
								String status = teamMemberObj
										.getString("user_status");
								if (!status.equals(null)) {
									reportees1.setCourseStatus(status);
								} else {
									reportees1.setCourseStatus("");
								}
							}
							// teamName is stored as the member's team name.
							if (teamMemberObj.has("teamName")) {
								String status = teamMemberObj
										.getString("teamName");
								if (!status.equals(null)) {
									reportees1.setTeamName(status);
								} else {
									reportees1.setTeamName("");
								}
							}
							reporteesArray.add(reportees1);
							AppLog.logInfo("reportees array size", ""
									+ reporteesArray.size());
						}
					}

				}
			}
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (Exception e) {
			AppHelper.logException(e);
		}
		// Logs the final count, including the partial count after a failure.
		AppLog.logInfo("reportees array size", "" + reporteesArray.size());
		return reporteesArray;
	}

	


    /**
     * Holds course_unzip_Size from the most recent parseCourseContent response that had it, and is
     * copied into each catalog item as its publisher. As a static field, it keeps the previous
     * response's value when a response lacks the key.
     */
    private static String  cachedJson;
    /**
     * Parses a full course download response into one DatabaseContentPojo. The result holds a list
     * per table section found in db_structure_data, plus session, export and ranking values.
     * offlineBookID is copied as the note on every catalog item. All lists are set on the pojo at
     * the end, even after a failure, so callers get empty lists rather than null. The analytics
     * and media objects stay null unless their sections appear.
     */
    public static DatabaseContentPojo parseCourseContent(String contentParam, String offlineBookID) {
        DatabaseContentPojo pojo = new DatabaseContentPojo();
        JSONObject jsonAuth_status = null;
        JSONObject session_status = null;
        JSONArray jsonarray_mlearning_c_lp_item_details = null;
        AddressSettingsPojo audioVideoBooksPOJO=null;
        List<BookmarkPojo> bookmarkPojos = new ArrayList<>();
        List<CardFeedbackPojo> fPoj = new ArrayList<>();
        List<CatalogItemPojo> coursedisplayPojos = new ArrayList<>();
        List<CardDetailsPojo> itemsPojos = new ArrayList<>();
        List<ParcelableRecord> itemViewPojos = new ArrayList<>();
        List<CourseCard> notesPojos = new ArrayList<>();
        List<ProfileSummary> viewPojos = new ArrayList<>();
        List<ProfileRecordPojo> profileRecordPojos = new ArrayList<>();
        List<PersonNamePojo> personNamePojos = new ArrayList<>();
        AnalyticsPojo analyticsPojo = null;
        String status = "";

        // Keeps the offline book id for the catalog-item loop, where it becomes each item's note.
        String note = offlineBookID;

        // Invalid content skips straight to the final setters, so every list comes back empty.
        if(AppHelper.isValidString(contentParam)) {

            try {
                JSONObject jsonobject = new JSONObject(contentParam);

                if (null != jsonobject) {

                    // Authentication_status is required. A missing block throws JSONException, and
                    // all lists return empty.
                    jsonAuth_status = jsonobject.getJSONObject("Authentication_status");

                    String strSessionKey ="";
                    // The secret key is stored before the status is checked, so it is kept even
                    // for a response whose status is not Success.
                    if (jsonobject.has("secretkey")) {

                        pojo.setmSecretKey(jsonobject.getString("secretkey"));
                    }
                    if(null!=jsonAuth_status){

                        status = getStatus(jsonAuth_status);

                        // Only a Success status, in any letter case, reaches the session key and
                        // the table sections. The status is stored only in that case.
                        if(AppHelper.isValidString(status) && status.equalsIgnoreCase("Success")){

                            pojo.setStatus(status);
                            // Session_key is required once the status is Success, because
                            // getJSONObject throws when it is missing.
                            session_status = jsonobject.getJSONObject("Session_key");


                            if(null!= session_status){
                                strSessionKey = getSessionKey(session_status);
                                if (AppHelper.isValidString(strSessionKey)) {

                                    pojo.setSessionKey(strSessionKey);
                                }
                            }


                            // These optional top-level values default to "" and are later copied
                            // into every catalog item built from mlearning_course_display.
                            String jsonassessdata = "";
                            if (jsonobject.has("assessment_analytics")) {
                                jsonassessdata = jsonobject.getString("assessment_analytics");
                            }

                            String jsonassessdataa = "";
                            if (jsonobject.has("module_analytics")) {
                                jsonassessdataa = jsonobject.getString("module_analytics");
                            }

                            String jsonassessdataaa = "";
                            if (jsonobject.has("course_analytics")) {
                                jsonassessdataaa = jsonobject.getString("course_analytics");
                            }
                            String rieghtattemptfeed = "";
                            if (jsonobject.has("right_attempt_feedback")) {
                                rieghtattemptfeed = jsonobject.getString("right_attempt_feedback");
                            }

                            String assessrand = "";
                            if (jsonobject.has("assessment_randomisation")) {
                                assessrand = jsonobject.getString("assessment_randomisation");
                            }
                            String assessrandq = "";
                            if (jsonobject.has("isRandomizedQuestionsAllowed")) {
                                assessrandq = jsonobject.getString("isRandomizedQuestionsAllowed");
                            }
                           // Export_URL goes both onto the pojo and into the static field that
                           // fills each catalog item's isbn.
                           if(  jsonobject.has("Export_URL")){
                              exportUrl= jsonobject.getString("Export_URL");
                               pojo.setExport_url(exportUrl);
                            }
                            // The zip sizes go into the static fields secondValue and cachedJson,
                            // which become each catalog item's edition and publisher.
                            if(  jsonobject.has("course_zip_Size")){
                                secondValue= jsonobject.getString("course_zip_Size");
                            }
                            if(  jsonobject.has("course_unzip_Size")){
                                cachedJson= jsonobject.getString("course_unzip_Size");
                            }

                            if(  jsonobject.has("course_id")){
                                pojo.setCourseid(jsonobject.getString("course_id"));
                            }
                            if(  jsonobject.has("course_code")){
                                pojo.setCoursecode(jsonobject.getString("course_code"));
                            }
                            if(  jsonobject.has("Export_Size_URL")){
                                pojo.setExport_sizeurll(jsonobject.getString("Export_Size_URL"));
                            }
                            if(  jsonobject.has(AppHelper.vehicleImageKey)){
                            }
                            // jsoncompleted_on starts as the top-level value under
                            // AppHelper.vehicleTypeKey. It becomes each catalog item's file URL
                            // unless an entry supplies vehicle_type.
                            String jsoncompleted_on = "";
                            if(  jsonobject.has(AppHelper.vehicleTypeKey)){
                                jsoncompleted_on = jsonobject.getString(AppHelper.vehicleTypeKey);

                            }
                            // jsonfiledata holds the top-level completed_on and becomes each
                            // catalog item's source URL.
                            String jsonfiledata = "";
                            if (jsonobject.has("completed_on")) {
                                jsonfiledata = jsonobject.getString("completed_on");
                            }


                            // Each element of db_structure_data can carry any number of table
                            // keys. Rows from all elements are appended to the same lists, so a
                            // table split across elements is merged.
                            if (jsonobject.has("db_structure_data")) {

                                JSONArray jsonarray_db_structure_data = jsonobject.getJSONArray("db_structure_data");

                                if (null != jsonarray_db_structure_data) {

                                    for (int k = 0; k < jsonarray_db_structure_data.length(); k++) {

                                        JSONObject jsonobjectdb_structure_data = jsonarray_db_structure_data.getJSONObject(k);

                                        if (null != jsonobjectdb_structure_data) {

                                            //**************************************** mlearning_c_lp_item_details  Table parsingg *************************************************************************************

                                            if (jsonobjectdb_structure_data.has("mlearning_c_lp_item_details")) {
                                                // The section is read as text and parsed again, so
                                                // it may arrive as a nested object or as
                                                // JSON-encoded text.
                                                String mlearning_c_lp_item_detailss = jsonobjectdb_structure_data.getString("mlearning_c_lp_item_details");
                                                JSONObject jsonobj_mlearning_c_lp_item_details = new JSONObject(mlearning_c_lp_item_detailss);

                                                if (null != jsonobj_mlearning_c_lp_item_details && jsonobj_mlearning_c_lp_item_details.has("data")) {

                                                    // A JSON null for data reads as the text "null" and
                                                    // leaves this table empty.
                                                    if ("null".equals(jsonobj_mlearning_c_lp_item_details.getString("data"))) {

                                                    } else {
                                                        jsonarray_mlearning_c_lp_item_details = jsonobj_mlearning_c_lp_item_details.getJSONArray("data");

                                                        for (int m = 0; m < jsonarray_mlearning_c_lp_item_details.length(); m++) {

                                                            JSONObject objj = jsonarray_mlearning_c_lp_item_details.getJSONObject(m);
                                                            // Every field defaults to "" so a missing key can be
                                                            // tested by the numeric conversions below.
                                                            String c_id = "", itemDetailsId = "", item_type = "", title = "", path_ = "", parent_item_id = "", real_course_id = "", successFeedback = "", failureFeedback = "", timeReq = "", credits = "", cardType = "", description = "", hint1 = "";
                                                            if (objj.has("c_id")) {
                                                                c_id = objj.getString("c_id");
                                                            }
                                                            if (objj.has("id_item_details")) {
                                                                itemDetailsId = objj.getString("id_item_details");
                                                            }
                                                            if (objj.has("item_type")) {
                                                                item_type = objj.getString("item_type");
                                                            }
                                                            if (objj.has("title")) {
                                                                title = objj.getString("title");
                                                            }
                                                            if (objj.has("path")) {
                                                                path_ = objj.getString("path");
                                                            }
                                                            if (objj.has("parent_item_id")) {
                                                                parent_item_id = objj.getString("parent_item_id");
                                                            }
                                                            if (objj.has("real_course_id")) {
                                                                real_course_id = objj.getString("real_course_id");
                                                            }
                                                            Integer preassessment = 0;
                                                            if (objj.has("preAssessmentModule")) {
                                                                preassessment = objj.getInt("preAssessmentModule");
                                                            }
                                                            if (objj.has("module_success_feedback")) {
                                                                successFeedback = objj.getString("module_success_feedback");
                                                            }
                                                            if (objj.has("module_wrong_feedback")) {
                                                                failureFeedback = objj.getString("module_wrong_feedback");
                                                            }
                                                            if (objj.has("time_req")) {
                                                                timeReq = objj.getString("time_req");
                                                            }
                                                            if (objj.has("points")) {
                                                                credits = objj.getString("points");
                                                            }
                                                            if (objj.has("card_type")) {
                                                                cardType = objj.getString("card_type");

                                                            }
                                                            int lev = 0;
                                                            if (objj.has("swipeable")) {
                                                                lev = objj.getInt("swipeable");

                                                            }
                                                            // The card kind is reduced to one letter: card_type
                                                            // "flash", in any case, gives "F". Anything else,
                                                            // including a missing card_type, gives "C".
                                                            if(cardType.equalsIgnoreCase("flash")) {
                                                                description = "F";
                                                            }else
                                                            {
                                                                description = "C";

                                                            }

                                                            // threshold_value defaults to "0", so a missing key
                                                            // converts to a score of 0.
                                                            String refr = "0";
                                                            if (objj.has("threshold_value")) {
                                                                refr = objj.getString("threshold_value");

                                                            }
                                                            if (objj.has("image_names")) {
                                                                hint1 = objj.getString("image_names");

                                                            }
                                                            int min = 0;
                                                            if (objj.has("minimum_module_learning_time")) {
                                                                min = objj.getInt("minimum_module_learning_time");

                                                            }



                                                            int PaerntId = 0;
                                                            // A parent_item_id of "null" maps to 0. Any other
                                                            // value must be integer text, or Integer.parseInt
                                                            // throws NumberFormatException. That exception
                                                            // reaches the outer catch and ends parsing of every
                                                            // later row and section.
                                                            if (!parent_item_id.equalsIgnoreCase("null")) {

                                                                PaerntId = Integer.parseInt(parent_item_id);
                                                            }
                                                            // These three numbers convert only when the text is
                                                            // valid, so a missing key gives 0. For example,
                                                            // points "15" gives Credits 15.
                                                            int RealCourse = 0;
                                                            if (AppHelper.isValidString(real_course_id)) {

                                                                RealCourse = Integer.parseInt(real_course_id);
                                                            }

                                                            int Credits = 0;
                                                            if (AppHelper.isValidString(credits)) {

                                                                Credits = Integer.parseInt(credits);
                                                            }
                                                            int refresh = 0;
                                                            if (AppHelper.isValidString(refr)) {

                                                                refresh = Integer.parseInt(refr);
                                                            }

                                                            // c_id and id_item_details must be integer text. The
                                                            // remaining values are stored as follows:
                                                            // description holds the F/C letter, score holds
                                                            // threshold_value, hint holds image_names, level
                                                            // holds swipeable, and attempts holds
                                                            // minimum_module_learning_time.
                                                            CardDetailsPojo itemDetailsPojo = new CardDetailsPojo(Integer.parseInt(c_id), Integer.parseInt(itemDetailsId), item_type, title, path_, PaerntId, RealCourse, timeReq, Credits, preassessment, successFeedback, failureFeedback);
                                                            itemDetailsPojo.setDescription(description);
                                                            itemDetailsPojo.setScore(refresh);
                                                            itemDetailsPojo.setHint(hint1);
                                                            itemDetailsPojo.setLevel(lev);
                                                            itemDetailsPojo.setAttempts(min);
                                                            itemsPojos.add(itemDetailsPojo);
                                                        }


                                                    }
                                                }

                                            }

                                            //************************************** mlearning_c_lp_item_details   Table ends here*****************************************************
                                            //**************************************** mlearning_c_lp_item_view  Table parsingg starts ***************************************************
                                            if (jsonobjectdb_structure_data.has("mlearning_c_lp_item_view")) {
                                                String lp_item_view = jsonobjectdb_structure_data.getString("mlearning_c_lp_item_view");
                                                JSONObject jsonobj_lp_item_view = new JSONObject(lp_item_view);

                                                if (null != jsonobj_lp_item_view && jsonobj_lp_item_view.has("data")) {
                                                    if ("null".equals(jsonobj_lp_item_view.getString("data"))) {

                                                    } else {
                                                        JSONArray jsonarray_lp_item_view = jsonobj_lp_item_view.getJSONArray("data");
                                                        for (int v = 0; v < jsonarray_lp_item_view.length(); v++) {

                                                            JSONObject objjj = jsonarray_lp_item_view.getJSONObject(v);
                                                            String c_id_v = "", lp_view_id = "", lp_item_id = "", status_v = "", compl_date = "";
                                                            if (objjj.has("c_id")) {
                                                                c_id_v = objjj.getString("c_id");
                                                            }
                                                            if (objjj.has("lp_view_id")) {
                                                                lp_view_id = objjj.getString("lp_view_id");
                                                            }
                                                            if (objjj.has("lp_item_id")) {
                                                                lp_item_id = objjj.getString("lp_item_id");
                                                            }
                                                            if (objjj.has("status")) {
                                                                status_v = objjj.getString("status");
                                                            }
                                                            // completion_date uses optString, so a missing key
                                                            // stores "" as the record's name.
                                                            compl_date = objjj.optString("completion_date");

                                                            // c_id, lp_view_id and lp_item_id must be integer
                                                            // text. A missing key leaves "", which makes
                                                            // parseInt throw and ends the whole parse in the
                                                            // outer catch.
                                                            ParcelableRecord record = new ParcelableRecord(Integer.parseInt(c_id_v), Integer.parseInt(lp_view_id), Integer.parseInt(lp_item_id), status_v);
                                                            record.setName(compl_date);

                                                            itemViewPojos.add(record);

                                                        }

                                                    }
                                                }
                                            }

                                            //**************************************** mlearning_c_lp_item_view  Table parsingg ends here*****************************************************


                                            //**************************************** mlearning_c_lp_view  Table parsingg starts here *****************************************************
                                            if (jsonobjectdb_structure_data.has("mlearning_c_lp_view")) {
                                                String lp_item_viewss = jsonobjectdb_structure_data.getString("mlearning_c_lp_view");
                                                JSONObject jsonobj_lp_item_views = new JSONObject(lp_item_viewss);

                                                if (null != jsonobj_lp_item_views && jsonobj_lp_item_views.has("data")) {
                                                    if ("null".equals(jsonobj_lp_item_views.getString("data"))) {

                                                    } else {
                                                        JSONArray jsonarray_lp_item_viewss = jsonobj_lp_item_views.getJSONArray("data");
                                                        for (int v = 0; v < jsonarray_lp_item_viewss.length(); v++) {

                                                            JSONObject objjj_v = jsonarray_lp_item_viewss.getJSONObject(v);
                                                            String c_id_v = "", id_view_id = "", user_id = "", view_count = "", last_item = "", progress = "";
                                                            if (objjj_v.has("c_id")) {
                                                                c_id_v = objjj_v.getString("c_id");
                                                            }
                                                            if (objjj_v.has("id_view_id")) {
                                                                id_view_id = objjj_v.getString("id_view_id");
                                                            }
                                                            if (objjj_v.has("user_id")) {
                                                                user_id = objjj_v.getString("user_id");
                                                            }
                                                            if (objjj_v.has("view_count")) {
                                                                view_count = objjj_v.getString("view_count");
                                                            }
                                                            if (objjj_v.has("last_item")) {
                                                                last_item = objjj_v.getString("last_item");
                                                            }
                                                            if (objjj_v.has("progress")) {
                                                                progress = objjj_v.getString("progress");
                                                            }
                                                            if ("".equals(user_id)) {
                                                            }

                                                            // The view's numeric ids must parse as integers.
                                                            // feedback_exist is read with optInt, so a missing
                                                            // key stores a score of 0.
                                                            ProfileSummary vPojo = new ProfileSummary(Integer.parseInt(c_id_v), Integer.parseInt(id_view_id), view_count, last_item, progress);
                                                            vPojo.setScore(objjj_v.optInt("feedback_exist"));
                                                            viewPojos.add(vPojo);

                                                        }

                                                    }
                                                }

                                            }

                                            //**************************************** mlearning_c_lp_view  Table parsingg ends here *******************************************************
                                            //****************************************  mlearning_c_notebook parsingg starts here *******************************************************

                                            if (jsonobjectdb_structure_data.has("mlearning_c_notebook")) {
                                                String c_notebook = jsonobjectdb_structure_data.getString("mlearning_c_notebook");
                                                JSONObject jsonobj_c_notebook = new JSONObject(c_notebook);

                                                if (null != jsonobj_c_notebook && jsonobj_c_notebook.has("data")) {
                                                    if ("null".equals(jsonobj_c_notebook.getString("data"))) {

                                                    } else {
                                                        JSONArray jsonarray_c_notebookk = jsonobj_c_notebook.getJSONArray("data");
                                                        for (int v = 0; v < jsonarray_c_notebookk.length(); v++) {

                                                            JSONObject objjj_v = jsonarray_c_notebookk.getJSONObject(v);
                                                            String c_id_notebook = "", notebook_id = "", card_id = "", card_title = "", description = "";
                                                            if (objjj_v.has("c_id")) {
                                                                c_id_notebook = objjj_v.getString("c_id");
                                                            }
                                                            if (objjj_v.has("notebook_id")) {
                                                                notebook_id = objjj_v.getString("notebook_id");
                                                            }
                                                            if (objjj_v.has("card_id")) {
                                                                card_id = objjj_v.getString("card_id");
                                                            }
                                                            if (objjj_v.has("card_title")) {
                                                                card_title = objjj_v.getString("card_title");
                                                            }
                                                            if (objjj_v.has("description")) {
                                                                description = objjj_v.getString("description");
                                                            }
                                                            // A notebook row is skipped only when c_id, card_id
                                                            // and notebook_id are all "null". Any other row must
                                                            // have all three as integer text to build a
                                                            // CourseCard.
                                                            if ("null".equalsIgnoreCase(c_id_notebook) && "null".equalsIgnoreCase(card_id) && "null".equalsIgnoreCase(notebook_id)) {
                                                            } else {

                                                                CourseCard card = new CourseCard(Integer.parseInt(c_id_notebook), Integer.parseInt(card_id), Integer.parseInt(notebook_id), card_title, description);

                                                                notesPojos.add(card);

                                                            }

                                                        }

                                                    }
                                                }

                                                //**************************************** mlearning_c_notebook Table parsingg ends here *******************************************************
                                            }


                                            // Logs each structure element in full before its
                                            // feedback section is read.
                                            AppPreferences.logInfo("ParseWebService",jsonobjectdb_structure_data.toString());
                                            if (jsonobjectdb_structure_data.has("mlearning_course_flashcard_feedback")) {

                                                String feedBack = jsonobjectdb_structure_data.getString("mlearning_course_flashcard_feedback");

                                                JSONObject jsonObj_feedBack = new JSONObject(feedBack);
                                                AppPreferences.logInfo("ParseWebService",jsonObj_feedBack.toString());
                                                if (null != jsonObj_feedBack && jsonObj_feedBack.has("data")) {

                                                    if ("null".equals(jsonObj_feedBack.getString("data"))) {

                                                    } else {
                                                        JSONArray jsonArray_feedBack = jsonObj_feedBack.getJSONArray("data");

                                                        for (int g = 0; g < jsonArray_feedBack.length(); g++) {

                                                            JSONObject objrFF = jsonArray_feedBack.getJSONObject(g);

                                                            String courseIdFF = "", moduleIdFF = "", cardIdFF = "", feedBackFF = "",
                                                                    createdDateFF = "", updatedDateFF = "";
                                                            // Both ratings default to 0 when missing. They are
                                                            // read with getInt, so a non-numeric rating throws.
                                                            int desRtFF = 0, conTrtFf = 0;

                                                            if (objrFF.has("course_id")) {
                                                                courseIdFF = objrFF.getString("course_id");
                                                            }
                                                            if (objrFF.has("module_id")) {
                                                                moduleIdFF = objrFF.getString("module_id");
                                                            }
                                                            if (objrFF.has("card_id")) {
                                                                cardIdFF = objrFF.getString("card_id");
                                                            }
                                                            if (objrFF.has("design_rating")) {
                                                                desRtFF = objrFF.getInt("design_rating");
                                                            }
                                                            if (objrFF.has("content_rating")) {
                                                                conTrtFf = objrFF.getInt("content_rating");
                                                            }
                                                            if (objrFF.has("feedback")) {
                                                                feedBackFF = objrFF.getString("feedback");
                                                            }
                                                            if (objrFF.has("created_date")) {
                                                                createdDateFF = objrFF.getString("created_date");
                                                            }
                                                            if (objrFF.has("updated_date")) {
                                                                updatedDateFF = objrFF.getString("updated_date");
                                                            }

                                                            // The ids and dates are kept as strings here, while
                                                            // the ratings are ints.
                                                            CardFeedbackPojo favPojo = new CardFeedbackPojo(courseIdFF, moduleIdFF, cardIdFF, desRtFF, conTrtFf, feedBackFF, createdDateFF, updatedDateFF);

                                                            fPoj.add(favPojo);

                                                        }
                                                    }

                                                }

                                            }



//****************************************  mlearning_course_bookmark  parsingg starts here *******************************************************

                                            if (jsonobjectdb_structure_data.has("mlearning_course_bookmark")) {
                                                String new_data = jsonobjectdb_structure_data.getString("mlearning_course_bookmark");
                                                JSONObject jsonObj_new_data = new JSONObject(new_data);

                                                if (null != jsonObj_new_data && jsonObj_new_data.has("data")) {
                                                    if ("null".equals(jsonObj_new_data.getString("data"))) {

                                                    } else {
                                                        JSONArray jsonarray_new_data = jsonObj_new_data.getJSONArray("data");

                                                        for (int u = 0; u < jsonarray_new_data.length(); u++) {

                                                            JSONObject objr = jsonarray_new_data.getJSONObject(u);

                                                            String c_id = "", card_id = "", bookmark_name = "", URL_ = "", card_title = "";


                                                            if (objr.has("c_id")) {
                                                                c_id = objr.getString("c_id");
                                                            }
                                                            if (objr.has("card_id")) {
                                                                card_id = objr.getString("card_id");
                                                            }
                                                            if (objr.has("bookmark_name")) {
                                                                bookmark_name = objr.getString("bookmark_name");
                                                            }
                                                            if (objr.has("URL")) {
                                                                URL_ = objr.getString("URL");
                                                            }

                                                            if (objr.has("card_title")) {
                                                                card_title = objr.getString("card_title");
                                                            }


                                                            // c_id and card_id must be integer text. The final
                                                            // constructor argument is passed as 0 for every
                                                            // bookmark parsed here.
                                                            BookmarkPojo bookPojo = new BookmarkPojo(Integer.parseInt(c_id), Integer.parseInt(card_id), bookmark_name, URL_, card_title, 0);


                                                            bookmarkPojos.add(bookPojo);


                                                        }

                                                    }
                                                }
                                            }


                                            //**************************************** mlearning_course_display  parsing starts here *******************************************************
                                            if (jsonobjectdb_structure_data.has("mlearning_course_display")) {
                                                String coursedisplay = jsonobjectdb_structure_data.getString("mlearning_course_display");
                                                JSONObject jsonObj_coursedisplay = new JSONObject(coursedisplay);

                                                if (null != jsonObj_coursedisplay){
                                                    // completed_on is read per display section and
                                                    // stored on each of its items through setRating. The
                                                    // numeric rating goes into the constructor.
                                                    String completed_on = "";
                                                    if(jsonObj_coursedisplay.has("completed_on")){
                                                        completed_on = jsonObj_coursedisplay.getString("completed_on");
                                                    }
                                                    if (jsonObj_coursedisplay.has("data")) {
                                                        if ("null".equals(jsonObj_coursedisplay.getString("data"))) {

                                                        } else {
                                                            JSONArray jsonarray_coursedisplay = jsonObj_coursedisplay.getJSONArray("data");

                                                            for (int s = 0; s < jsonarray_coursedisplay.length(); s++) {

                                                                JSONObject object = jsonarray_coursedisplay.getJSONObject(s);

                                                                // course_level_points defaults to "0". The other
                                                                // fields default to "".
                                                                String c_id = "", type_of_course = "", c_code = "", course_title = "", deadline = "",
                                                                        rating = "", total_user = "", users_completed_course = "", reviews = "", moreinfo = "",
                                                                        course_image = "", course_image_full = "", course_level_points = "0", download_date = "";


                                                                if (object.has("c_id")) {
                                                                    c_id = object.getString("c_id");
                                                                }
                                                                if (object.has("type_of_course")) {
                                                                    type_of_course = object.getString("type_of_course");
                                                                }
                                                                if (object.has("c_code")) {
                                                                    c_code = object.getString("c_code");
                                                                }
                                                                if (object.has("course_title")) {
                                                                    course_title = object.getString("course_title");
                                                                }
                                                                if (object.has("deadline")) {
                                                                    deadline = object.getString("deadline");
                                                                }
                                                                if (object.has("rating")) {
                                                                    rating = object.getString("rating");
                                                                }
                                                                if (object.has("total_user")) {
                                                                    total_user = object.getString("total_user");
                                                                }

                                                                if (object.has("users_completed_course")) {
                                                                    users_completed_course = object.getString("users_completed_course");
                                                                }

                                                                if (object.has("reviews")) {
                                                                    reviews = object.getString("reviews");
                                                                }

                                                                if (object.has("moreinfo")) {
                                                                    moreinfo = object.getString("moreinfo");
                                                                }

                                                                if (object.has("course_image")) {
                                                                    course_image = object.getString("course_image");

                                                                }
                                                                if (object.has("course_image_full")) {
                                                                    course_image_full = object.getString("course_image_full");

                                                                }
                                                                if (object.has("course_level_points")) {
                                                                    course_level_points = object.getString("course_level_points");
                                                                }
                                                                if (object.has("download_date")) {
                                                                    download_date = object.getString("download_date");
                                                                }
                                                                String filename = "";


                                                                // The rating text is normalised before parseDouble:
                                                                // "null" and "" both become "0.0", and "4.5" stays
                                                                // as is. Any other non-numeric text throws
                                                                // NumberFormatException and ends the parse.
                                                                if(!"null".equals(rating)){

                                                                    if("".equals(rating) || rating==null){
                                                                        rating="0.0";

                                                                    }
                                                                }else{
                                                                    rating = "0.0";
                                                                }


                                                                // an entry without a vehicle type keeps the last one seen
                                                                if (object.has("vehicle_type")) {

                                                                    jsoncompleted_on = object.getString("vehicle_type") ;

                                                                }

                                                                // c_id, total_user and reviews must be integer text,
                                                                // and users_completed_course is converted the same
                                                                // way below. A missing key leaves "", which throws
                                                                // NumberFormatException.
                                                                CatalogItemPojo catalogItemPojo = new CatalogItemPojo(type_of_course, Integer.parseInt(c_id), c_code, course_title,
                                                                        deadline, Double.parseDouble(rating),
                                                                        Integer.parseInt(total_user), Integer.parseInt(reviews), course_image, moreinfo);
                                                                catalogItemPojo.setNote(note);
                                                                catalogItemPojo.setSourceUrl(jsonfiledata);
                                                                catalogItemPojo.setSourceName(course_image_full);
                                                                catalogItemPojo.setCompletedUsers(Integer.parseInt(users_completed_course));
                                                                catalogItemPojo.setCoverUrl(course_level_points);
                                                                catalogItemPojo.setThumbUrl("file:///" + filename);
                                                                catalogItemPojo.setFileUrl(jsoncompleted_on);
                                                                // Every item parsed here is tagged with the fixed
                                                                // keyword Ongoing_courses.
                                                                catalogItemPojo.setKeywords("Ongoing_courses");
                                                                catalogItemPojo.setSummary(download_date);
                                                                catalogItemPojo.setRating(completed_on);

                                                                // The item is added before the remaining setters
                                                                // run. Because the list holds the same object
                                                                // reference, those later setters still reach the
                                                                // listed item.
                                                                coursedisplayPojos.add(catalogItemPojo);
                                                                catalogItemPojo.setLanguage(jsonassessdata);
                                                                catalogItemPojo.setGenre(rieghtattemptfeed);
                                                                catalogItemPojo.setFormat(assessrand);
                                                                catalogItemPojo.setTitle(assessrandq);
                                                                catalogItemPojo.setSubtitle(jsonassessdataa);
                                                                catalogItemPojo.setAuthor(jsonassessdataaa);
                                                                // These three values come from static fields. When
                                                                // this response lacked the matching keys, they hold
                                                                // values from an earlier call, or null if none was
                                                                // ever set.
                                                                catalogItemPojo.setIsbn(exportUrl);
                                                                catalogItemPojo.setEdition(secondValue);
                                                                catalogItemPojo.setPublisher(cachedJson);
                                                           }
                                                        }
                                                    }

                                                }

                                            }


                                            // Only the first element of this data array is read.
                                            // Any further elements are ignored.
                                            if (jsonobjectdb_structure_data.has("mlearning_terrific_job")) {
                                                String new_data = jsonobjectdb_structure_data.getString("mlearning_terrific_job");
                                                JSONObject jsonObj_new_data = new JSONObject(new_data);

                                                if (null != jsonObj_new_data && jsonObj_new_data.has("data")) {

                                                    JSONArray jsonArr = jsonObj_new_data.getJSONArray("data");
                                                    if (jsonArr != null && jsonArr.length() > 0) {

                                                        JSONObject jsonObj1 = jsonArr.getJSONObject(0);
                                                        if (jsonObj1 != null) {

                                                            if (jsonObj1.has("group_level_rank")) {
                                                                pojo.setGrouprank(jsonObj1.getString("group_level_rank"));
                                                            }
                                                            if (jsonObj1.has("total_no_completed")) {
                                                                pojo.setOfficerank(jsonObj1.getString("total_no_completed"));
                                                            }
                                                            if (jsonObj1.has("office_level_rank")) {
                                                                pojo.setCompleted_course(jsonObj1.getString("office_level_rank"));
                                                            }

                                                        }
                                                    }

                                                }
                                            }

                                            // Secured assessment marks become one PersonNamePojo
                                            // per element, with all four values kept as strings.
                                            if (jsonobjectdb_structure_data.has("mlearning_assessment_mark_secured_data")) {
                                                String newSec_data = jsonobjectdb_structure_data.getString("mlearning_assessment_mark_secured_data");
                                                JSONObject jsonObj_sec_data = new JSONObject(newSec_data);

                                                if (null != jsonObj_sec_data && jsonObj_sec_data.has("data")) {
                                                    if ("null".equals(jsonObj_sec_data.getString("data"))) {

                                                    } else {
                                                        JSONArray jsonArray_sec_data = jsonObj_sec_data.getJSONArray("data");

                                                        if (null != jsonArray_sec_data && jsonArray_sec_data.length() > 0) {
                                                            for (int h = 0; h < jsonArray_sec_data.length(); h++) {

                                                                PersonNamePojo personNamePojo = new PersonNamePojo();
                                                                JSONObject obj = jsonArray_sec_data.getJSONObject(h);

                                                                if (null != obj) {

                                                                    if (obj.has("course_id")) {

                                                                        personNamePojo.setCourseId(obj.getString("course_id"));
                                                                    }

                                                                    if (obj.has("module_id")) {

                                                                        personNamePojo.setModuleId(obj.getString("module_id"));
                                                                    }

                                                                    if (obj.has("Score_secured")) {

                                                                        personNamePojo.setScoreSecured(obj.getString("Score_secured"));
                                                                    }

                                                                    if (obj.has("option_selected")) {

                                                                        personNamePojo.setOptionSelected(obj.getString("option_selected"));
                                                                    }
                                                                    personNamePojos.add(personNamePojo);
                                                                }
                                                            }
                                                        }
                                                    }

                                                }
                                            }


                                            // Assessment questions become one ProfileRecordPojo
                                            // per element with up to six option, score and
                                            // feedback triples. Only the two percentage fields are
                                            // read with getInt, so those must be numeric.
                                            if (jsonobjectdb_structure_data.has("mlearning_assessment_data")) {

                                                String assesdata = jsonobjectdb_structure_data.getString("mlearning_assessment_data");
                                                JSONObject jsonobj_assess = new JSONObject(assesdata);

                                                if (null != jsonobj_assess && jsonobj_assess.has("data")) {

                                                    if ("null".equals(jsonobj_assess.getString("data"))) {

                                                    } else {

                                                        JSONArray jsonarray_assess = jsonobj_assess.getJSONArray("data");

                                                        if (null != jsonarray_assess && jsonarray_assess.length() > 0) {

                                                            for (int n = 0; n < jsonarray_assess.length(); n++) {
                                                                ProfileRecordPojo profilePojo = new ProfileRecordPojo();
                                                                JSONObject obj2 = jsonarray_assess.getJSONObject(n);
                                                                if (obj2.has("course_id")) {
                                                                    profilePojo.setCourseId(obj2.getString("course_id"));
                                                                }

                                                                if (obj2.has("module_id")) {
                                                                    profilePojo.setModuleId(obj2.getString("module_id"));
                                                                }

                                                                if (obj2.has("card_id")) {
                                                                    profilePojo.setCardId(obj2.getString("card_id"));
                                                                }

                                                                if (obj2.has("answer_type")) {
                                                                    profilePojo.setAnswerType(obj2.getString("answer_type"));
                                                                }

                                                                if (obj2.has("option_1")) {
                                                                    profilePojo.setOption1(obj2.getString("option_1"));
                                                                }

                                                                if (obj2.has("score_1")) {
                                                                    profilePojo.setScore1(obj2.getString("score_1"));
                                                                }

                                                                if (obj2.has("feedback_1")) {
                                                                    profilePojo.setFeedback1(obj2.getString("feedback_1"));
                                                                }

                                                                if (obj2.has("option_2")) {
                                                                    profilePojo.setOption2(obj2.getString("option_2"));
                                                                }
                                                                if (obj2.has("option_2_image_size")) {
                                                                    profilePojo.setOption2ImageSize(obj2.getString("option_2_image_size"));
                                                                }

                                                                if (obj2.has("score_2")) {
                                                                    profilePojo.setScore2(obj2.getString("score_2"));
                                                                }

                                                                if (obj2.has("feedback_2")) {
                                                                    profilePojo.setFeedback2(obj2.getString("feedback_2"));
                                                                }

                                                                if (obj2.has("option_3")) {
                                                                    profilePojo.setOption3(obj2.getString("option_3"));
                                                                }

                                                                if (obj2.has("score_3")) {
                                                                    profilePojo.setScore3(obj2.getString("score_3"));
                                                                }

                                                                if (obj2.has("feedback_3")) {
                                                                    profilePojo.setFeedback3(obj2.getString("feedback_3"));
                                                                }

                                                                if (obj2.has("option_4")) {
                                                                    profilePojo.setOption4(obj2.getString("option_4"));
                                                                }

                                                                if (obj2.has("score_4")) {
                                                                    profilePojo.setScore4(obj2.getString("score_4"));
                                                                }

                                                                if (obj2.has("feedback_4")) {

                                                                    profilePojo.setFeedback4(obj2.getString("feedback_4"));

                                                                }

                                                                if (obj2.has("option_5")) {

                                                                    profilePojo.setOption5(obj2.getString("option_5"));
                                                                }

                                                                if (obj2.has("score_5")) {

                                                                    profilePojo.setScore5(obj2.getString("score_5"));
                                                                }

                                                                if (obj2.has("feedback_5")) {

                                                                    profilePojo.setFeedback5(obj2.getString("feedback_5"));
                                                                }

                                                                if (obj2.has("option_6")) {

                                                                    profilePojo.setOption6(obj2.getString("option_6"));
                                                                }

                                                                if (obj2.has("score_6")) {

                                                                    profilePojo.setScore6(obj2.getString("score_6"));

                                                                }

                                                                if (obj2.has("feedback_6")) {

                                                                    profilePojo.setFeedback6(obj2.getString("feedback_6"));
                                                                }

                                                                if (obj2.has("assessment_description")) {
                                                                    profilePojo.setAssessmentDescription(obj2.getString("assessment_description"));
                                                                }

                                                                if (obj2.has("right_count")) {
                                                                    profilePojo.setRightCount(obj2.getString("right_count"));
                                                                }

                                                                if (obj2.has("wrong_count")) {
                                                                    profilePojo.setWrongCount(obj2.getString("wrong_count"));
                                                                }

                                                                if (obj2.has("right_count_percentage")) {
                                                                    profilePojo.setRightCountPercentage(obj2.getInt("right_count_percentage"));
                                                                }

                                                                if (obj2.has("wrong_count_percentage")) {
                                                                    profilePojo.setWrongCountPercentage(obj2.getInt("wrong_count_percentage"));
                                                                }

                                                                if (obj2.has("question")) {
                                                                    profilePojo.setQuestion(obj2.getString("question"));
                                                                }

                                                                if (obj2.has("right_option")) {
                                                                    profilePojo.setRightOption(obj2.getString("right_option"));
                                                                }

                                                                if (obj2.has("assessment_score_type")) {
                                                                    profilePojo.setAssessmentScoreType(obj2.getString("assessment_score_type"));
                                                                }

                                                                if (obj2.has("total_option_count")) {
                                                                    profilePojo.setTotalOptionCount(obj2.getString("total_option_count"));
                                                                }

                                                                if (obj2.has("correct_answer_feedback")) {
                                                                    profilePojo.setCorrectAnswerFeedback(obj2.getString("correct_answer_feedback"));
                                                                }

                                                                if (obj2.has("partial_Correct_answer_feedback")) {
                                                                    profilePojo.setPartialCorrectAnswerFeedback(obj2.getString("partial_Correct_answer_feedback"));
                                                                }

                                                                if (obj2.has("wrong_answer_feedback")) {
                                                                    profilePojo.setWrongAnswerFeedback(obj2.getString("wrong_answer_feedback"));
                                                                }

                                                                if (obj2.has("Score_secured")) {

                                                                    profilePojo.setScoreSecured(obj2.getString("Score_secured"));
                                                                }

                                                                if (obj2.has("option_selected")) {

                                                                    profilePojo.setOptionSelected(obj2.getString("option_selected"));
                                                                }
                                                                profileRecordPojos.add(profilePojo);
                                                            }

                                                        }
                                                    }
                                                }
                                            }
                                            //**************************************** Analytics  parsing starts here *******************************************************
                                            if (jsonobjectdb_structure_data.has("analytics_data")) {
                                                // The analytics object is created as soon as the key
                                                // exists. A section without data or screen1 still
                                                // yields a non-null, empty AnalyticsPojo.
                                                analyticsPojo = new AnalyticsPojo();
                                                List peerPojoList = new ArrayList<>();

                                                String analyticsData = jsonobjectdb_structure_data.getString("analytics_data");
                                                JSONObject jsonObject1 = new JSONObject(analyticsData);
                                                if(null!=jsonObject1 && jsonObject1.has("data")){
                                                    // data is read as text and parsed again, like the
                                                    // table sections above.
                                                    String data = jsonObject1.getString("data");
                                                    JSONObject jsonObject2 = new JSONObject(data);
                                                    if(null!=jsonObject2 && jsonObject2.has("screen1")){
                                                        JSONObject jsonObject3 = jsonObject2.getJSONObject("screen1");
                                                        if(null!=jsonObject3){
                                                            if(jsonObject3.has("group_points"))
                                                                analyticsPojo.setGroup_points(jsonObject3.getString("group_points"));
                                                            if(jsonObject3.has("peers")) {
                                                                JSONArray jsonArray = jsonObject3.getJSONArray("peers");
                                                                if(!"null".equals(jsonArray ) && jsonArray != null) {
                                                                    // parsePeers turns each peer into an
                                                                    // AnalaticsPeerPojo. peerPojoList starts empty, so
                                                                    // the pojo receives a list whenever the peers key
                                                                    // exists.
                                                                    peerPojoList = parsePeers(jsonArray);
                                                                }
                                                                analyticsPojo.setPeer_pojo(peerPojoList);
                                                            }
                                                            if(jsonObject3.has("groupAssign"))
                                                                analyticsPojo.setGroupAssign(jsonObject3.getString("groupAssign"));
                                                            if(jsonObject3.has("organization_points"))
                                                                analyticsPojo.setOrganisation_points(jsonObject3.getString("organization_points"));
                                                            if(jsonObject3.has("user_time"))
                                                                analyticsPojo.setUser_time(jsonObject3.getString("user_time"));
                                                            if(jsonObject3.has("organization_time"))
                                                                analyticsPojo.setOrganisation_time(jsonObject3.getString("organization_time"));
                                                            if(jsonObject3.has("group_time"))
                                                                analyticsPojo.setGroup_time(jsonObject3.getString("group_time"));
                                                            if(jsonObject3.has("max_points"))
                                                                analyticsPojo.setMax_points(jsonObject3.getString("max_points"));
                                                            if(jsonObject3.has("max_time"))
                                                                analyticsPojo.setMax_time(jsonObject3.getString("max_time"));
                                                        }
                                                    }
                                                }

                                            }
                                            //**************************************** Analytics  parsing end here *******************************************************
                                            //**************************************** AudioVideoBooks  Details parsing  here *******************************************************

                                            if (jsonobjectdb_structure_data.has("mlearning_media_details")) {
                                                // The media section is read directly as an object,
                                                // unlike the table sections, which are read as text.
                                                // Only its first data element is used, and an empty
                                                // array makes getJSONObject(0) throw.
                                                audioVideoBooksPOJO = new AddressSettingsPojo();
                                                JSONObject audiovideoJsonObjec =
                                                        jsonobjectdb_structure_data.getJSONObject("mlearning_media_details");
                                                if (audiovideoJsonObjec != null && audiovideoJsonObjec.has("data")) {

                                                    JSONArray jsonArray = audiovideoJsonObjec.getJSONArray("data");

                                                    JSONObject obj = jsonArray.getJSONObject(0);

                                                    if (obj != null) {

                                                        if (obj.has("title")) {

                                                            audioVideoBooksPOJO.setTitle(obj.getString("title"));
                                                        }
                                                        if (obj.has("author")) {

                                                            audioVideoBooksPOJO.setAuthor(obj.getString("author"));
                                                        }
                                                        if (obj.has("price")) {

                                                            audioVideoBooksPOJO.setPrice(obj.getString("price"));
                                                        }
                                                        if (obj.has("description")) {

                                                            audioVideoBooksPOJO.setDescription(obj.getString("description"));
                                                        }
                                                        if (obj.has("file_name")) {

                                                            audioVideoBooksPOJO.setFileName(obj.getString("file_name"));
                                                        }

                                                        if (obj.has("format_type")) {

                                                            audioVideoBooksPOJO.setFormatType(obj.getString("format_type"));
                                                        }

                                                    }

                                                }
                                            }
                                            //**************************************** AudioVideoBooks  Details parsing end here *******************************************************


                                        }
                                    }
                                }


                            }
                        }
                    }
                }
            } catch (JSONException e) {

                // A JSON error prints its trace. Any other error, such as a NumberFormatException
                // from an id, is logged. Either way the lists keep the rows parsed so far.
                e.printStackTrace();
            }catch (Exception e) {

                AppHelper.logException(e);
            }
        }


        // These setters run on every path, so the lists are never null on the returned pojo. They
        // may be partial after an error.
        pojo.setBookmarkList(bookmarkPojos);

        pojo.setCoursedisplayList(coursedisplayPojos);

        pojo.setItemViewList(itemViewPojos);

        pojo.setNotebookList(notesPojos);

        pojo.setItemDetailsList(itemsPojos);

        pojo.setViewpojolist(viewPojos);

        pojo.setAssnewlist(profileRecordPojos);

        pojo.setAssesmarks(personNamePojos);
        pojo.setFeedbackPojos(fPoj);
        pojo.setAnalyticsPojo(analyticsPojo);
        pojo.setAudioVideoBooksPOJO(audioVideoBooksPOJO);
        return pojo;
    }



	/**
	 * Method to parse reviews
	 */

	public static List<ReadreviewPojo> parseReviews(String response) {
		// Logs the raw response under the Review tag before parsing.
		AppPreferences.logInfo("Review", response);
		List<ReadreviewPojo> reviewPojoList = new ArrayList<ReadreviewPojo>();

		if (AppHelper.isValidString(response)) {
			try {
				final JSONObject json = new JSONObject(response);
				if (json == null)
					return reviewPojoList;

				// Authentication_status is required. A missing block throws JSONException, and the
				// empty list is returned.
				JSONObject jsonAuthen = json.getJSONObject("Authentication_status");
				if (jsonAuthen == null)
					return reviewPojoList;

				String status = getStatus(jsonAuthen);
				// Anything other than a Success status, in any case, returns an empty list without
				// reading reviews.
				if (!AppHelper.isValidString(status) || !status.equalsIgnoreCase("Success")) {
					return reviewPojoList;
				}

				if (!json.has("Review_details"))
					return reviewPojoList;

				JSONArray jsonArray = json.getJSONArray("Review_details");
				if (jsonArray == null || jsonArray.length() <= 0)
					return reviewPojoList;

				// Each review keeps only the keys present in its object. Missing ones stay at the
				// pojo defaults.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject reviewjson = jsonArray.getJSONObject(i);
					ReadreviewPojo readreviewPojo = new ReadreviewPojo();
					if (reviewjson == null)
						continue;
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
						// Inserting at index 0 places each "you" review ahead of everything before
						// it, so with several the latest comes first. For example, A, you1, B,
						// you2 becomes you2, you1, A, B. The name is compared case-insensitively.
						reviewPojoList.add(0, readreviewPojo);
					}else
					{
						reviewPojoList.add(readreviewPojo);
					}

				}
			}

			catch (JSONException e) {
				// Only JSONException is caught here, and the list keeps the reviews added before
				// the failure.
				e.printStackTrace();
			}
		}
		return reviewPojoList;
	}

	/**
	 * Reads status from an Authentication_status object. It returns "" when the object is null,
	 * has no status key, or the read fails. Callers pass that "" through isValidString, so it
	 * counts as not successful.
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

		// Returns "" when the object is null or has no session_key. Callers skip storing an empty
		// key.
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
	 * Formats a timestamp as year-month-day and 24-hour time with US digits, in the device's
	 * default time zone. For example, 1:09 PM gives a time part of 13:09:00. A null date returns
	 * "" instead of throwing. A new formatter is built on each call, so calls share no formatter
	 * state.
	 */
	public static String formatDate(Date d) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		String str = "";
		if (d != null)
			str = sdf.format(d);
		return str;
	}


	/**
	 * Builds the sync upload for one course. db_data holds one single-key object per table, each
	 * shaped as {table: {data: [...]}}, in a fixed order: lp view, item view, notebook, bookmark,
	 * course access, assessment, feedback, redo. The returned text is the JSON followed by "~" and
	 * every item-view unit id with a trailing hyphen. For example, units 12 and 15 give
	 * "{...}~12-15-".
	 */
	public static String buildDbDataJson(Context context, MlearningApplication mlearningApp, String course_id) {

		JSONObject mainJsonObj = new JSONObject();
		StringBuffer sb = new StringBuffer();
		Integer booknotcount = 0;

		try {
			// The session manager's database is opened before any of the queries below.
			mlearningApp.getSessionManager().openWritableDatabase();

			JSONArray db_data = new JSONArray();

			// mlearning_c_lp_view Object

			JSONObject mlearning_c_lp_viewJsonObj = new JSONObject();
			JSONObject data = new JSONObject();
			JSONArray dataObjArray = new JSONArray();
			List<ProfileSummary> listViews = mlearningApp.getSessionManager().getLpViews(course_id);
			// Each view row maps c_id to getStartYear, id_view_id to getEndYear, view_count to
			// getTitle, last_item to getSubject, progress to getSummary and completed_date to
			// getPhone. An empty list still produces an empty data array.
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
					// Collects the unit ids for the text after "~". The order matches the rows in
					// the JSON.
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
			// Only notebook entries returned as unsynced for this course are sent. An empty result
			// still writes an empty data array.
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
					// The bookmark URL field is filled from getLabel.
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
					// The login and logout dates pass through formatDate, so a null date is sent
					// as "".
					obj.put("counter", objCourseAccess.getCount());
					obj.put("user_id",
							objCourseAccess.getCourseId());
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
			// At most one assessment record is sent. When none is returned, an empty object is
			// still added, so the table positions in db_data stay fixed.
			ProfileRecordPojo initAssessment = mlearningApp.getSessionManager().getUnsyncedAssessments(course_id);
			if (initAssessment != null) {
				String c_id = initAssessment.getCourseId();
				String module_id = initAssessment.getModuleId();
				String card_id = initAssessment.getCardId();
				String score = initAssessment.getScoreSecured();
				String option_selected = initAssessment.getOptionSelected();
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
			db_data.put(mlearning_assessment);

			// mlearning_feedback

			JSONObject mlearning_feedback = new JSONObject();
			JSONObject dataFeedback = new JSONObject();
			JSONArray datamlearning_feedbackArray = new JSONArray();
			// All card feedback for the course is sent, with the ratings taken from the stored
			// pojos.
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
			// The redo table uses the same {table: {data: [...]}} shape as the others, with rows
			// built from the feedback list read above.
			mlearning_redo.put("data", dataRedoArray);
			dataRedo.put("mlearning_course_redo", mlearning_redo);
			db_data.put(dataRedo);

			mainJsonObj.put("db_data", db_data);

		} catch (JSONException e) {
			// Only JSONException is caught. After one, mainJsonObj may lack db_data, and the
			// result becomes "{}" followed by "~" and any unit ids collected so far.
			e.printStackTrace();
		}
		String data = mainJsonObj.toString();
		data = data + "~" + sb.toString();

		return data;
	}

	/**
	 * Builds a completion upload for one course: the first matching view with progress forced to
	 * "100" plus the course's item views, and a completed_date looked up from the database. Unlike
	 * buildDbDataJson, it returns no "~" suffix.
	 */
	public static String buildCourseCompletionJson(int course_id, CourseDatabase courseDB) {
		// The database is opened before the view and item queries.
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

					// Only the first view whose getStartYear equals course_id is sent. one_view
					// stops later matches, and rows for other courses are skipped.
					if (course_id == objViews.getStartYear() && one_view == true) {
						obj.put("c_id", objViews.getStartYear());
						obj.put("id_view_id", objViews.getEndYear());
						obj.put("view_count", objViews.getTitle());
						obj.put("last_item", objViews.getSubject());
						// Progress is sent as "100" regardless of the stored value, and the score
						// comes from getCoursePoints for that course.
						obj.put("progress", "100");
						obj.put("score",
								courseDB.getCoursePoints("" + objViews.getStartYear()));

						dataObjArray.put(obj);
						view_id = objViews.getEndYear();
						// completed_date receives the course id as text, and that is the argument
						// later given to getCompleteDateTimespent. It stays "" when no view
						// matched.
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
					// Item views are filtered to this course, and each gets lp_view_id from the
					// first matching view, or 0 when none matched. The date is sent under
					// completion_date.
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
			mainJsonObj.put("db_data", db_data);
			// completed_date comes from getCompleteDateTimespent, called with the text captured
			// from the view loop.
			mainJsonObj.put("completed_date", courseDB.getCompleteDateTimespent(completed_date));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = mainJsonObj.toString();

		return data;
	}

	/**
	 * Wraps every given assessment as {"mlearning_assessment": {"data": [...]}}, including its
	 * completed date. An empty list gives an empty data array. Any exception is swallowed, and
	 * whatever was built is returned, which is "{}" when the failure comes before the final puts.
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
				c_id = profileRecordPojo.getCourseId();
				module_id = profileRecordPojo.getModuleId();
				card_id = profileRecordPojo.getCardId();
				score = profileRecordPojo.getScoreSecured();
				option_selected = profileRecordPojo.getOptionSelected();

				JSONObject obj = new JSONObject();
				obj.put("course_id", c_id);
				obj.put("module_id", module_id);
				obj.put("card_id", card_id);
				obj.put("score", score);
				obj.put("option_selected", option_selected);
				obj.put("completed_date",
						profileRecordPojo.getDateTime());
				datamlearning_assessmentArray.put(obj);
			}

			dataAssessment.put("data", datamlearning_assessmentArray);
			mainJsonObj.put("mlearning_assessment", dataAssessment);

		} catch (Exception ex) {

		}
		String data = mainJsonObj.toString();
		return data;
	}

	/**
	 * Parses analytics screens into an AnalyticsPojo. A null response returns null. Malformed JSON
	 * also returns null, because the constructor throws before the pojo is created. screen1 and
	 * screen2 are read only when the terrific key is present. screen3 and screen4 are read
	 * regardless.
	 */
	public static AnalyticsPojo parseAnalytics(final String response) {
		List<AnalaticsPeerPojo> peerList = new ArrayList<AnalaticsPeerPojo>();
		AnalyticsPojo analyticsPojo = null;
		if (response != null) {
			try {

				final JSONObject json = new JSONObject(response);
				analyticsPojo = new AnalyticsPojo();

				if(json== null)
					return analyticsPojo;


				if (json.has("Authentication_status")) {
					json.getJSONObject("Authentication_status");

				}
				if (json.has("terrific")) {

					// The terrific value gates the first two screens. Without it, a response
					// carrying only screen1 and screen2 yields a pojo with those fields unset.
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
								if (jsonArray == null || "null".equals(jsonArray))
								{
									jsonArray = null;
								}

								// parsePeers accepts null and returns an empty list, so the pojo
								// always receives a list when peers exists.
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

							// Peer points and time use optString, so missing keys store "".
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

						// The list is set on the pojo even when the array is empty, so a present
						// screen2 key never leaves the list unset.
						ArrayList<ScreenTwoPojo> screen_two_list = new ArrayList<ScreenTwoPojo>();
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

								screen_two_list.add(screenTwoPojo);
							}
						}

						analyticsPojo.setScreen_two_list(screen_two_list);
					}

				}

				// Screen 3

				if (json.has("screen3")) {
					// screen3 is read whether or not terrific was present. Each element becomes a
					// ScreenThreePojo with its question, number, correct answer and given answer.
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
							screen_three_list.add(pojoPojo);
						}
					}
					analyticsPojo.setScreen_three_list(screen_three_list);

				}

				// Screen 4

				if (json.has("screen4")) {

					// screen4 follows the same pattern. The explanation comes from a key spelled
					// explation.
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
	 * Turns a peers array into AnalaticsPeerPojo entries in array order. A null array gives an
	 * empty list. Each element has its own try, so one bad element is dropped and parsing
	 * continues with the next.
	 */
	public static List<AnalaticsPeerPojo> parsePeers(final JSONArray jsonArray) {
		final ArrayList<AnalaticsPeerPojo> peerPojoList=new ArrayList<>();
		if(jsonArray!=null)
		{
			final int size=jsonArray.length();
			for(int i=0;i<size;i++)
			{
				final AnalaticsPeerPojo peerPojo=new AnalaticsPeerPojo();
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

					// An element is added only when reading it threw nothing, so the list can be
					// shorter than the array.
					peerPojoList.add(peerPojo);

				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		return peerPojoList;
	}



	
	/**
	 * Fills a SnippetCourseDetailsPojo from an already parsed object. Key names come mostly from
	 * AppHelper constants. A single catch swallows every error, so a failure silently returns a
	 * partly filled pojo.
	 */
	public static SnippetCourseDetailsPojo parseCourseDetails(JSONObject courseDetailsJson){
		SnippetCourseDetailsPojo pojo=new SnippetCourseDetailsPojo();
		try{
		if(courseDetailsJson!=null){
		if(courseDetailsJson.has(AppHelper.courseDetailsKey)){
			JSONObject coursejsonobj=courseDetailsJson.getJSONObject(AppHelper.courseDetailsKey);
				if(coursejsonobj!=null){
				if(coursejsonobj.has(AppHelper.courseTitleKey)){
					pojo.setCoursetitle(coursejsonobj.getString(AppHelper.courseTitleKey));
				}
				if(coursejsonobj.has(AppHelper.courseCodeJson)){
					pojo.setCoursecode(coursejsonobj.getString(AppHelper.courseCodeJson));
				}
				if(coursejsonobj.has(AppHelper.courseDescriptionKey)){
					pojo.setCourseDes(coursejsonobj.getString(AppHelper.courseDescriptionKey));
				}
				if(coursejsonobj.has(AppHelper.totalLearnersKey)){
					pojo.setTotalLearners(coursejsonobj.getString(AppHelper.totalLearnersKey));
				}

				if(coursejsonobj.has(AppHelper.expirationDateKey)){
					pojo.setExpireDate(coursejsonobj.getString(AppHelper.expirationDateKey));
				}

				// The assigned status uses optString, so it is "" when the key is absent.
				pojo.setAssigned_status(coursejsonobj.optString(AppHelper.assignedValue));

				if(coursejsonobj.has("snippets_per_day")){
					pojo.setSnippet_perday(coursejsonobj.getString("snippets_per_day"));
				}

				pojo.setStarttime(coursejsonobj.optString("start_time"));

				pojo.setEndtime(coursejsonobj.optString("end_time"));

				pojo.setStartDate(coursejsonobj.optString("start_date"));

				pojo.setEndDate(coursejsonobj.optString("end_date"));

				// The snooze time is converted only when the text is valid. Non-numeric text such
				// as "ten" throws NumberFormatException, which the silent catch absorbs, so
				// other_details is then never read.
				if(AppHelper.isValidString(coursejsonobj.optString("snooze_time"))){
				pojo.setSnooze(Integer.parseInt(coursejsonobj.optString("snooze_time")));
				}

			}
		}

		// other_details is read even when the course details block was missing, as long as the
		// input object is not null.
		if(courseDetailsJson.has("other_details")){
			JSONArray otherjsonarray=courseDetailsJson.getJSONArray("other_details");
			if(otherjsonarray!=null&&otherjsonarray.length()>0){
				for(int i=0;i<otherjsonarray.length();i++){
					JSONObject otherjsonobj=otherjsonarray.getJSONObject(i);

					String offer_h="",offer_d="";
					if(otherjsonobj.has("header")){
						offer_h=otherjsonobj.getString("header");
					}
					if(otherjsonobj.has("value")){
						offer_d=otherjsonobj.getString("value");
					}

					// entries by position: offer, objective, tips
					if(i==0) {
						// Entries from index 3 onward are read but not stored. A single entry
						// fills only the offer pair.
						pojo.setOffer_h(offer_h);
						pojo.setOffer_d(offer_d);
					}else if(i==1) {
						pojo.setObjective_h(offer_h);
						pojo.setObjective_d(offer_d);
					}else if(i==2) {
						pojo.setTips_h(offer_h);
						pojo.setTips_d(offer_d);
					}

				}
			}
		}

		}
		}catch(Exception exception){
			}
		return pojo;
	}

	/**
	 * Parses a data array of snippets into SnippetDetailsPojo objects in server order. Empty or
	 * invalid input, or a missing data key, gives an empty list. An error mid-array keeps the
	 * snippets already added.
	 */
	public static ArrayList<SnippetDetailsPojo> parseSnippets(String snippetJson){
		ArrayList<SnippetDetailsPojo> snippetList=new ArrayList<SnippetDetailsPojo>();
		try{
		if(AppHelper.isValidString(snippetJson)){
			JSONObject snippetJsonObj=new JSONObject(snippetJson);
			if(snippetJsonObj!=null&&snippetJsonObj.has("data")){
				JSONArray snippetsJsonArray=snippetJsonObj.getJSONArray("data");

				if(snippetsJsonArray!=null&&snippetsJsonArray.length()>0){
					for(int i=0;i<snippetsJsonArray.length();i++){
						SnippetDetailsPojo snippetDetails=new SnippetDetailsPojo();
						JSONObject snippetDetailsObject=snippetsJsonArray.getJSONObject(i);
						if(snippetDetailsObject!=null){
							if(snippetDetailsObject.has("c_id")){
								snippetDetails.setCourseid(snippetDetailsObject.getString("c_id"));
							}
							if(snippetDetailsObject.has("details_id")){
								snippetDetails.setSnippetId(snippetDetailsObject.getString("details_id"));
							}
							if(snippetDetailsObject.has("document_name")){
								snippetDetails.setDocumentpath(snippetDetailsObject.getString("document_name"));
							}
							if(snippetDetailsObject.has("display_order")){
								snippetDetails.setOrderid(snippetDetailsObject.getString("display_order"));
							}
							if(snippetDetailsObject.has("date")){
								snippetDetails.setDate(snippetDetailsObject.getString("date"));
							}
							if(snippetDetailsObject.has("zip_file_size")){
								snippetDetails.setSnippet_ZipFileSize(snippetDetailsObject.getString("zip_file_size"));
							}
							if(snippetDetailsObject.has("unzip_file_size")){
								snippetDetails.setSnippet_UnzipFileSize(snippetDetailsObject.getString("unzip_file_size"));
							}
							if(snippetDetailsObject.has("keywords")){
								snippetDetails.setKeywords(snippetDetailsObject.getString("keywords"));
							}

							// The like flag is reduced to one letter: "1" gives "T", and anything
							// else, including a missing key that optString turns into "", gives
							// "F".
							String like_status=snippetDetailsObject.optString("snippet_like_status");
							if(like_status.equals("1"))
								snippetDetails.setLike_status("T");
							else
								snippetDetails.setLike_status("F");

							snippetList.add(snippetDetails);
						}
					}
				}
			}
		}
		}catch(Exception exception){
			ThrowableExtension.printStackTrace(exception);
			}
		return snippetList;

	
	}
	
	/**
	 * Parses group_members into CardShareGroupListPojo entries in array order. Each value is
	 * copied only when its key exists, and the member picture comes from picture_image. Empty
	 * input or a missing key gives an empty list, and an error keeps the members parsed before it.
	 */
	public static ArrayList<CardShareGroupListPojo> parseGroupMembers(String groupMembersString){
		ArrayList<CardShareGroupListPojo> groupmembers_arraylist=new ArrayList<CardShareGroupListPojo>();
		try {
			if (AppHelper.isValidString(groupMembersString)) {
				JSONObject jsonObject = new JSONObject(groupMembersString);

				if (jsonObject != null && jsonObject.has("group_members")) {
					JSONArray jsonArray = jsonObject.getJSONArray("group_members");
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							CardShareGroupListPojo pojo = new CardShareGroupListPojo();
							JSONObject obj = jsonArray.getJSONObject(i);
							if (obj != null){
								if (obj.has("user_id")){
								pojo.setUserid(obj.getString("user_id"));
								}
								if (obj.has("name")){
								pojo.setUser_name(obj.getString("name"));
								}
								if (obj.has("picture_image")){
									pojo.setUser_picture(obj.getString("picture_image"));
								}
								if (obj.has("designation")){
								pojo.setUser_designation(obj.getString("designation"));
								}
								if (obj.has("team")){
								pojo.setUser_team(obj.getString("team"));
								}
								groupmembers_arraylist.add(pojo);
							
							}
						}
					}
				}

			}

		}catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return groupmembers_arraylist;

	}

}
