package com.telvero.ml.json;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.pojo.CardShareGroupListPojo;
import com.telvero.ml.pojo.SnippetCourseDetailsPojo;
import com.telvero.ml.pojo.SnippetDetailsPojo;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static parsers that turn server JSON into pojos. None of them throw; they return an empty or
 * partly filled result instead.
 */
public class ContentParser {
	private static String cachedJson;
	
	/**
	 * Returns a pojo even for null input, and fields whose keys are absent keep their defaults.
	 * Any exception stops parsing, and the fields set up to that point are kept.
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

				// optString yields an empty string when the key is missing, so these setters run
				// even without the key, unlike the has-guarded ones above.
				pojo.setAssigned_status(coursejsonobj.optString(AppHelper.assignedValue));

				if(coursejsonobj.has("snippets_per_day")){
					pojo.setSnippet_perday(coursejsonobj.getString("snippets_per_day"));
				}

				pojo.setStarttime(coursejsonobj.optString("start_time"));

				pojo.setEndtime(coursejsonobj.optString("end_time"));

				pojo.setStartDate(coursejsonobj.optString("start_date"));

				pojo.setEndDate(coursejsonobj.optString("end_date"));

				// A non-numeric snooze_time makes parseInt throw, which ends parsing here and
				// leaves other_details unread.
				if(AppHelper.isValidString(coursejsonobj.optString("snooze_time"))){
				pojo.setSnooze(Integer.parseInt(coursejsonobj.optString("snooze_time")));
				}

			}
		}

		if(courseDetailsJson.has("other_details")){
			JSONArray otherjsonarray=courseDetailsJson.getJSONArray("other_details");
			if(otherjsonarray!=null&&otherjsonarray.length()>0){
				// Meaning comes from position alone. Entries beyond the third are read but
				// ignored.
				for(int i=0;i<otherjsonarray.length();i++){
					JSONObject otherjsonobj=otherjsonarray.getJSONObject(i);

					// A missing header or value is stored as an empty string.
					String offer_h="",offer_d="";
					if(otherjsonobj.has("header")){
						offer_h=otherjsonobj.getString("header");
					}
					if(otherjsonobj.has("value")){
						offer_d=otherjsonobj.getString("value");
					}

					// entries by position: offer, objective, tips
					if(i==0) {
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
	 * Returns an empty list for invalid input or a missing data array. If an element fails to
	 * parse, the snippets collected before it are returned and the rest are dropped.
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

							// Only "1" counts as liked; any other value, or a missing key, becomes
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
	 * Same contract as parseSnippets: an empty list on invalid input, and a failing member keeps
	 * only the members before it.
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
