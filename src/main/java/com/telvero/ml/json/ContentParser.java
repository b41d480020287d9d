package com.telvero.ml.json;

import android.content.Context;
import android.text.Html;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.pojo.CourseDescriptionDetailPojo;
import com.telvero.ml.pojo.CourseLessonDetailsPojo;
import com.telvero.ml.pojo.TeamMemberPojo;
import com.telvero.ml.pojo.UserProfileDetailsPojo;
import com.telvero.ml.utils.CommonUtils;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON parsing utility class to parse various JSON strings.
 */
public class ContentParser {

	private static String secondValue;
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
		CourseDescriptionDetailPojo courseDescriptionDetailPojo = new CourseDescriptionDetailPojo();
		ArrayList<CourseLessonDetailsPojo> lessionList = new ArrayList<CourseLessonDetailsPojo>();
		try {

			String jsonStr = AppHelper.isValidString(jsonStrTemp) ? jsonStrTemp: null;
			if (AppHelper.isValidString(jsonStr)) {
				// Malformed JSON throws here, and the empty pojo is returned from the end of the
				// method.
				JSONObject jsonObjHash = new JSONObject(jsonStr);
				if (jsonObjHash != null) {
					// Authentication Status
					JSONObject jsonObjAuthenticationStatus = jsonObjHash
							.getJSONObject("Authentication_status");
					// Authentication_status must exist: getJSONObject throws when it is missing,
					// and the catch below returns the still-empty pojo.
					if (jsonObjAuthenticationStatus != null) {
						String status = ContentParser
								.getStatus(jsonObjAuthenticationStatus);
						if (AppHelper.isValidString(status)) {
							// Check for success status
							if (status.equalsIgnoreCase("Success")) {
								// Status is set only on Success. On any other status the pojo is
								// returned with no fields set, so an unset status marks a rejected
								// response.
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
					// Session_key is required in the same way. If it is missing, the parse stops
					// with only the status filled in.
					if (jsonObjSessionKey != null) {
						String sessionKey = ContentParser
								.getSessionKey(jsonObjSessionKey);
						if (AppHelper.isValidString(sessionKey)) {
							courseDescriptionDetailPojo
									.setSessionKey(sessionKey);
						}
					}
					
					// course_display_details is optional, and each of its keys is copied only when
					// present. getString turns numbers into text, so a price of 49.5 is stored as
					// "49.5".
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
					// course_desc is required as well. By contrast, course_display_details above
					// and Lesson_section below are skipped when absent.
					if (jsonObjCourseDescription != null) {
						courseDescriptionDetailPojo
						.setCourseStatus(jsonObjCourseDescription.optString("courseStatus"));
						
						if (jsonObjCourseDescription.has("course_code")) {
							String courseCode = jsonObjCourseDescription
									.getString("course_code");
							courseDescriptionDetailPojo.setCourse_code(courseCode);
						}
						
						
						// "1" maps to "Y", and any other value, such as "0" or "true", maps to
						// "N". When the key is absent, the flag is left unset.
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
						if (jsonObjCourseDescription.has("course_expity_content")) {
							String course_expity_content = jsonObjCourseDescription
									.getString("course_expity_content");
							courseDescriptionDetailPojo
									.setCourse_expire_content(course_expity_content);
						}

						// getInt accepts a number or a numeric string such as "2". Any other value
						// throws, and every course field after this one is left unset.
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
						
						// optString gives "" and optBoolean gives false for absent keys, so these
						// four fields are always written.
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

					// optJSONObject returns null when Lesson_section is absent or not an object,
					// so the whole lesson part is optional.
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

					     // getString throws when List_of_lesson is missing, so the key must be
					     // present even though Lesson_section itself is optional.
					     CommonUtils.logDebug("courseLessionJsonarray",""+ courseLessionJsonObj.getString("List_of_lesson"));
							// Android's getString turns a JSON null into the text "null". A
							// "List_of_lesson": null value is therefore skipped here instead of
							// failing in getJSONArray.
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

					        // lesson_details is required for every lesson. If it is missing, the
					        // exception leaves the loop before the list is attached below. No
					        // lessons at all reach the pojo, while the course fields read earlier
					        // stay set.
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
					         if (jsonObjLessonDetails.has("modulewiseprogress")) {
					          // The progress must be numeric, such as 40 or "40". Anything else
					          // throws and drops the whole lesson list.
					          int apphasharray = jsonObjLessonDetails.getInt("modulewiseprogress");
					          mCourseLessonDetailsPojo.setLessonProgress(apphasharray);
					         }
					        }
					        lessionList.add(mCourseLessonDetailsPojo);
					       }
					      }
					     }
						}
					  }

					// An empty lesson list is never attached, so the pojo keeps its own default in
					// that case.
					if (lessionList.size() > 0) {
						courseDescriptionDetailPojo.setLessionDetails(lessionList);
					}
					
					return courseDescriptionDetailPojo;

				}
			}
		
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (Exception e) {
			AppHelper.logException(e);
		}
		// Every path returns this same object. Fields set before an exception stay set, so a
		// failed parse can yield a partly filled pojo.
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
		UserProfileDetailsPojo userProfileDetailsPojo = new UserProfileDetailsPojo();
		try {
			String jsonStr = AppHelper.isValidString(jsonStrTemp) ? jsonStrTemp: null;
			if (AppHelper.isValidString(jsonStr)) {
				JSONObject jsonObjHash = new JSONObject(jsonStr);
				if (jsonObjHash != null) {
					if (jsonObjHash.has("user_details")) {
						// The value is fetched as a string and parsed again. user_details may
						// therefore arrive either as a nested object or as a string holding JSON.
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
									if (userDetailsObj.has("overall_statistics")) {
										jArray = userDetailsObj.getJSONArray("overall_statistics");
										if (jArray != null && jArray.length() > 0) {
											// Each entry overwrites the previous values, so only
											// the last entry of overall_statistics counts.
											for (int i = 0; i < jArray.length(); i++) {
												JSONObject jobj = jArray.getJSONObject(i);
												userProfileDetailsPojo.setUser_rank(jobj.optString("user_rank","0"));
												userProfileDetailsPojo.setTime_spent(jobj.optString("total_time_spend", "0"));
												userProfileDetailsPojo.setUser_organization_rank(jobj.optString("user_organisation_rank", "0"));
											}
										}
									}
									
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
                                            // overall_statistics, and it defaults to "0" when the
                                            // key is absent. With overall_statistics giving "120"
                                            // and a course_report without total_time_spend, the
                                            // stored value is "0".
                                            userProfileDetailsPojo.setTime_spent(jobj.optString("total_time_spend", "0"));
										}
									}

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

											if (jobj.has("language_details")) {
												String language = jobj.getString("language_details");
												userProfileDetailsPojo.setLanguage(language);
											}
											
											userProfileDetailsPojo.setPrivacymode(jobj.optString("privacymode", "1"));
											
											userProfileDetailsPojo.setGroup_count(jobj.optString(AppHelper.KEY_GROUP_COUNT, "0"));

											// The star details object is required, and
											// getJSONObject throws if it is missing. The fields
											// above are already set by then. The throw skips the
											// mobile_fields handling below, so setUserFieldJson is
											// not called.
											userProfileDetailsPojo.setStar_count(jobj.getJSONObject(AppHelper.KEY_STAR_DETAILS).optString(AppHelper.KEY_STAR_COUNT, "0")); 
										}
									}

								}
							}
						}
					}
					}

					// mobile_fields is read whatever the authentication status was, and even when
					// user_details is absent.
					JSONArray userFieldJson = null;
					if (jsonObjHash.has("mobile_fields")) {
						userFieldJson = jsonObjHash.getJSONArray("mobile_fields");
					}
					
					
					
					if (userFieldJson != null) {
						try {
							userProfileDetailsPojo.setUserFieldJson(userFieldJson.toString());
						} catch (Exception e) {
							ThrowableExtension.printStackTrace(e);
						}
					}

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
		UserProfileDetailsPojo userProfileDetailsPojo = new UserProfileDetailsPojo();
		try {
			String jsonStr = AppHelper.isValidString(jsonStrTemp) ? jsonStrTemp
					: null;
			// This is a plain, case-sensitive substring test on the raw text, unlike the
			// equalsIgnoreCase check below. Text with no "Success" anywhere is not parsed, and an
			// empty pojo is returned.
			if (AppHelper.isValidString(jsonStr) && jsonStr.contains("Success")) {
				JSONObject jsonObjHash = new JSONObject(jsonStr);
				if (jsonObjHash != null) {
					
					JSONObject user_details = null;

					if (jsonObjHash.has("user_details")) {
						user_details = jsonObjHash.getJSONObject("user_details");
					}
					
					JSONArray userFieldJson = null;
					if (jsonObjHash.has("mobile_fields")) {
						userFieldJson = jsonObjHash.getJSONArray("mobile_fields");
					}
					
					
					if (user_details != null) {

						// is_manager and count_reportees are read before the authentication status
						// is checked. They are set even when the status is not Success.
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

											// Unlike parseUserDetails, absent totals are stored as
											// "0" here instead of being left unset.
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

											// This runs before the remaining fields are read, so
											// it happens even if a later lookup throws. An absent
											// email is passed as "".
											CommonUtils.saveUserEmail(context, jobj.optString("email", ""));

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
													userProfileDetailsPojo.setPicture_uri(jobj2.optString("picture_uri"));
												}
											}
											
											
											userProfileDetailsPojo.setPrivacymode(jobj.optString("privacymode", "1"));
											

											userProfileDetailsPojo.setDepartment(jobj.optString(AppHelper.KEY_DEPARTMENT, ""));
											userProfileDetailsPojo.setGroup_count(jobj.optString(AppHelper.KEY_GROUP_COUNT, "0"));
											// This is the same required lookup as in
											// parseUserDetails. A missing star details object
											// throws past the mobile_fields assignment at the end,
											// even though mobile_fields was already read above.
											userProfileDetailsPojo.setStar_count(jobj.getJSONObject(AppHelper.KEY_STAR_DETAILS).optString(AppHelper.KEY_STAR_COUNT, "0")); 
										}
									}
								}
							}
						}

					}
					
					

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
			// Every failure lands in this single catch, including the star details lookup, and the
			// partly filled pojo is still returned.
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

					// An absent manager_reportee_details array throws in getJSONArray, and an
					// empty list is returned.
					JSONArray teamMembers = jsonObjHash
							.getJSONArray("manager_reportee_details");
					if (teamMembers != null) {
						int size = teamMembers.length();

						// An exception on entry i ends the loop, but the members already added are
						// kept and returned.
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
							if (teamMemberObj.has("user_status")) {
								String status = teamMemberObj
										.getString("user_status");
								if (!status.equals(null)) {
									reportees1.setCourseStatus(status);
								} else {
									reportees1.setCourseStatus("");
								}
							}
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
							CommonUtils.logDebug("reportees array size", ""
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
		CommonUtils.logDebug("reportees array size", "" + reporteesArray.size());
		return reporteesArray;
	}

	
}
