package com.telvero.ml.json;

import com.telvero.ml.common.AppHelper;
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
import com.telvero.ml.utils.AppPreferences;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the course content JSON into the database pojos, one table at a time.
 */
public class ContentParser {

    /**
     * These three fields are static and are assigned only when their key is present. A response
     * without Export_URL, course_zip_Size or course_unzip_Size keeps the value left by an earlier
     * call, and that value is copied onto every catalog item built later.
     */
    private static String exportUrl;
    private static String  secondValue;
    private static String  cachedJson;
    /**
     * Parses a course content response into a DatabaseContentPojo. Nothing past the secret key is
     * read unless Authentication_status reports Success. Any failure stops parsing where it
     * occurs, and the lists collected so far are still attached. offlineBookID becomes the note of
     * every catalog item.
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

        String note = offlineBookID;

        // Content rejected by AppHelper.isValidString skips parsing entirely and returns a pojo
        // holding only empty lists.
        if(AppHelper.isValidString(contentParam)) {

            try {
                JSONObject jsonobject = new JSONObject(contentParam);

                if (null != jsonobject) {

                    // Authentication_status is required. getJSONObject throws when it is missing
                    // or not an object, which ends parsing with no status set and all lists empty.
                    jsonAuth_status = jsonobject.getJSONObject("Authentication_status");

                    String strSessionKey ="";
                    // The secret key is stored before the status check, so it is kept even when
                    // authentication did not succeed.
                    if (jsonobject.has("secretkey")) {

                        pojo.setmSecretKey(jsonobject.getString("secretkey"));
                    }
                    if(null!=jsonAuth_status){

                        status = getStatus(jsonAuth_status);

                        // Only a status equal to Success, ignoring case, lets parsing continue.
                        // For any other value the status is not stored here and nothing else is
                        // read.
                        if(AppHelper.isValidString(status) && status.equalsIgnoreCase("Success")){

                            pojo.setStatus(status);
                            // Status is already set to Success at this point. If Session_key is
                            // missing, getJSONObject throws and the caller receives a Success pojo
                            // whose lists are all empty.
                            session_status = jsonobject.getJSONObject("Session_key");


                            if(null!= session_status){
                                strSessionKey = getSessionKey(session_status);
                                if (AppHelper.isValidString(strSessionKey)) {

                                    pojo.setSessionKey(strSessionKey);
                                }
                            }


                            // The analytics and assessment flags below are kept as raw text, ""
                            // when absent. They are used only to fill catalog items built from
                            // mlearning_course_display.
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
                           if(  jsonobject.has("Export_URL")){
                              exportUrl= jsonobject.getString("Export_URL");
                               pojo.setExport_url(exportUrl);
                            }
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
                            String jsoncompleted_on = "";
                            // The top-level value seeds the vehicle type for catalog items. A
                            // display row with vehicle_type overwrites it, and later rows without
                            // one inherit the overwrite, across structure entries as well as
                            // within one.
                            if(  jsonobject.has(AppHelper.vehicleTypeKey)){
                                jsoncompleted_on = jsonobject.getString(AppHelper.vehicleTypeKey);

                            }
                            String jsonfiledata = "";
                            if (jsonobject.has("completed_on")) {
                                jsonfiledata = jsonobject.getString("completed_on");
                            }


                            // db_structure_data is an array whose entries may each carry any of
                            // the tables below. Rows from all entries are appended to the same
                            // lists in array order.
                            if (jsonobject.has("db_structure_data")) {

                                // getJSONArray throws if db_structure_data is not an array, and
                                // getJSONObject(k) below throws for an element that is not an
                                // object.
                                JSONArray jsonarray_db_structure_data = jsonobject.getJSONArray("db_structure_data");

                                if (null != jsonarray_db_structure_data) {

                                    for (int k = 0; k < jsonarray_db_structure_data.length(); k++) {

                                        JSONObject jsonobjectdb_structure_data = jsonarray_db_structure_data.getJSONObject(k);

                                        if (null != jsonobjectdb_structure_data) {

                                            //**************************************** mlearning_c_lp_item_details  Table parsingg *************************************************************************************

                                            if (jsonobjectdb_structure_data.has("mlearning_c_lp_item_details")) {
                                                // The table is fetched as text and parsed again, so
                                                // it may arrive either as a nested object or as a
                                                // string holding JSON.
                                                String mlearning_c_lp_item_detailss = jsonobjectdb_structure_data.getString("mlearning_c_lp_item_details");
                                                JSONObject jsonobj_mlearning_c_lp_item_details = new JSONObject(mlearning_c_lp_item_detailss);

                                                if (null != jsonobj_mlearning_c_lp_item_details && jsonobj_mlearning_c_lp_item_details.has("data")) {

                                                    // A data value of null reads back as the text "null"
                                                    // and means the table has no rows. Any other value
                                                    // that is not an array makes getJSONArray throw.
                                                    if ("null".equals(jsonobj_mlearning_c_lp_item_details.getString("data"))) {

                                                    } else {
                                                        jsonarray_mlearning_c_lp_item_details = jsonobj_mlearning_c_lp_item_details.getJSONArray("data");

                                                        for (int m = 0; m < jsonarray_mlearning_c_lp_item_details.length(); m++) {

                                                            JSONObject objj = jsonarray_mlearning_c_lp_item_details.getJSONObject(m);
                                                            // Missing fields stay "", which the parseInt calls
                                                            // on the ids below reject.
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
                                                            // getInt throws for a value that is not numeric. The
                                                            // same applies to swipeable and
                                                            // minimum_module_learning_time below.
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
                                                            // Any card_type other than flash, ignoring case, is
                                                            // marked C, and so is a missing one; for example
                                                            // "Flash" gives F and "" gives C.
                                                            if(cardType.equalsIgnoreCase("flash")) {
                                                                description = "F";
                                                            }else
                                                            {
                                                                description = "C";

                                                            }

                                                            // The threshold defaults to "0". Each numeric text
                                                            // below is parsed only when AppHelper.isValidString
                                                            // accepts it; otherwise the int stays 0.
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
                                                            // Only the literal "null" maps to parent 0. A
                                                            // missing parent_item_id leaves "", and
                                                            // Integer.parseInt then throws, which ends the whole
                                                            // parse.
                                                            if (!parent_item_id.equalsIgnoreCase("null")) {

                                                                PaerntId = Integer.parseInt(parent_item_id);
                                                            }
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

                                                            // c_id and id_item_details are parsed with no check.
                                                            // A row lacking either, or holding a non-numeric
                                                            // value, stops parsing of all later rows and tables.
                                                            CardDetailsPojo itemDetailsPojo = new CardDetailsPojo(Integer.parseInt(c_id), Integer.parseInt(itemDetailsId), item_type, title, path_, PaerntId, RealCourse, timeReq, Credits, preassessment, successFeedback, failureFeedback);
                                                            // The setter names do not follow the source fields:
                                                            // score holds threshold_value, hint holds
                                                            // image_names, level holds swipeable and attempts
                                                            // holds minimum_module_learning_time.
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
                                                            // optString gives "" when completion_date is absent,
                                                            // so a missing date never stops parsing. The date is
                                                            // stored as the record's name.
                                                            compl_date = objjj.optString("completion_date");

                                                            // All three ids are parsed with no check, so a
                                                            // missing one leaves "" and parseInt throws.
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

                                                            // feedback_exist defaults to 0 through optInt when
                                                            // absent and is stored as the score.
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
                                                            // A notebook row is skipped only when all three ids
                                                            // are "null". If just one or two are,
                                                            // parseInt("null") throws and parsing stops.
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


                                            // Each structure entry is logged in full before the
                                            // feedback table is read.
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
                                                            // Ratings default to 0 when absent, and getInt
                                                            // throws for a value that is not numeric.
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

                                                            // Feedback ids are kept as strings, so a missing or
                                                            // non-numeric id here does not stop parsing, unlike
                                                            // in the other tables.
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


                                                            // The last argument is always 0 for bookmarks built
                                                            // here.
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
                                                    // This completed_on belongs to the display table and
                                                    // is stored through setRating. It is kept apart from
                                                    // the top-level completed_on, which is stored as the
                                                    // source URL.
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


                                                                // JSON null (read as "null") and empty text both
                                                                // become "0.0" so that Double.parseDouble gets a
                                                                // number; for example "" gives 0.0 and "4.5" stays
                                                                // 4.5. Any other non-numeric rating throws.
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

                                                                // total_user and reviews are parsed with no check,
                                                                // so a missing one leaves "" and parseInt throws.
                                                                // users_completed_course below behaves the same way.
                                                                CatalogItemPojo catalogItemPojo = new CatalogItemPojo(type_of_course, Integer.parseInt(c_id), c_code, course_title,
                                                                        deadline, Double.parseDouble(rating),
                                                                        Integer.parseInt(total_user), Integer.parseInt(reviews), course_image, moreinfo);
                                                                catalogItemPojo.setNote(note);
                                                                // Several setters carry fields unrelated to their
                                                                // names. Source URL gets the top-level completed_on,
                                                                // source name the full image, cover URL
                                                                // course_level_points, file URL the vehicle type,
                                                                // summary download_date, and rating the display
                                                                // table's completed_on.
                                                                catalogItemPojo.setSourceUrl(jsonfiledata);
                                                                catalogItemPojo.setSourceName(course_image_full);
                                                                catalogItemPojo.setCompletedUsers(Integer.parseInt(users_completed_course));
                                                                catalogItemPojo.setCoverUrl(course_level_points);
                                                                catalogItemPojo.setThumbUrl("file:///" + filename);
                                                                catalogItemPojo.setFileUrl(jsoncompleted_on);
                                                                catalogItemPojo.setKeywords("Ongoing_courses");
                                                                catalogItemPojo.setSummary(download_date);
                                                                catalogItemPojo.setRating(completed_on);

                                                                // The item is added before the remaining setters
                                                                // run. The list holds the same object, so those
                                                                // later values still show up in it.
                                                                coursedisplayPojos.add(catalogItemPojo);
                                                                // The top-level analytics, feedback and
                                                                // randomisation flags are copied onto every catalog
                                                                // item, each "" when its key was absent.
                                                                catalogItemPojo.setLanguage(jsonassessdata);
                                                                catalogItemPojo.setGenre(rieghtattemptfeed);
                                                                catalogItemPojo.setFormat(assessrand);
                                                                catalogItemPojo.setTitle(assessrandq);
                                                                catalogItemPojo.setSubtitle(jsonassessdataa);
                                                                catalogItemPojo.setAuthor(jsonassessdataaa);
                                                                // ISBN, edition and publisher receive the static
                                                                // export URL, zip size and unzip size. Any of these
                                                                // may come from an earlier call when this response
                                                                // lacks the key.
                                                                catalogItemPojo.setIsbn(exportUrl);
                                                                catalogItemPojo.setEdition(secondValue);
                                                                catalogItemPojo.setPublisher(cachedJson);
                                                           }
                                                        }
                                                    }

                                                }

                                            }


                                            // This table has no "null" check, so a null data value
                                            // makes getJSONArray throw and ends the parse. Only
                                            // the first row is read.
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
                                                            // The officerank setter receives total_no_completed,
                                                            // and the completed course setter receives
                                                            // office_level_rank; the names do not follow the
                                                            // keys.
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
                                                                    // Mark rows keep every value as a string, and a row
                                                                    // is added even when none of its keys are present.
                                                                    personNamePojos.add(personNamePojo);
                                                                }
                                                            }
                                                        }
                                                    }

                                                }
                                            }


                                            if (jsonobjectdb_structure_data.has("mlearning_assessment_data")) {

                                                String assesdata = jsonobjectdb_structure_data.getString("mlearning_assessment_data");
                                                JSONObject jsonobj_assess = new JSONObject(assesdata);

                                                if (null != jsonobj_assess && jsonobj_assess.has("data")) {

                                                    if ("null".equals(jsonobj_assess.getString("data"))) {

                                                    } else {

                                                        JSONArray jsonarray_assess = jsonobj_assess.getJSONArray("data");

                                                        if (null != jsonarray_assess && jsonarray_assess.length() > 0) {

                                                            for (int n = 0; n < jsonarray_assess.length(); n++) {
                                                                // Every field is kept as text except the two
                                                                // percentages, which go through getInt and throw on
                                                                // a value that is not numeric.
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
                                                // A new analytics pojo replaces any earlier one for
                                                // each structure entry carrying analytics_data, so
                                                // the last such entry wins. It stays empty when data
                                                // or screen1 is missing.
                                                analyticsPojo = new AnalyticsPojo();
                                                List peerPojoList = new ArrayList<>();

                                                String analyticsData = jsonobjectdb_structure_data.getString("analytics_data");
                                                JSONObject jsonObject1 = new JSONObject(analyticsData);
                                                if(null!=jsonObject1 && jsonObject1.has("data")){
                                                    // data is read as text and parsed again as an
                                                    // object, so both a nested object and a JSON string
                                                    // are accepted. A null value cannot become an object
                                                    // and ends the parse.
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
                                                // The media pojo is created before data is checked,
                                                // so a table without data still yields a non-null
                                                // pojo with no fields set. A later structure entry
                                                // carrying this table replaces it.
                                                audioVideoBooksPOJO = new AddressSettingsPojo();
                                                // This table, unlike the others, must be a nested
                                                // object; a JSON string here makes getJSONObject
                                                // throw.
                                                JSONObject audiovideoJsonObjec =
                                                        jsonobjectdb_structure_data.getJSONObject("mlearning_media_details");
                                                if (audiovideoJsonObjec != null && audiovideoJsonObjec.has("data")) {

                                                    JSONArray jsonArray = audiovideoJsonObjec.getJSONArray("data");

                                                    // Only the first media row is read. An empty data
                                                    // array makes getJSONObject(0) throw and ends the
                                                    // parse.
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

                // A JSONException stops parsing where it occurs, for example a missing required
                // key, a wrong value type or an empty media array. Rows already added stay in the
                // lists and are still returned below.
                e.printStackTrace();
            }catch (Exception e) {

                // Other failures are reported rather than printed, such as NumberFormatException
                // from Integer.parseInt on an id that is missing ("") or "null". Parsing also
                // stops here and the partial lists are kept.
                AppHelper.reportException(e);
            }
        }


        // Every list is set even when parsing stopped early or contentParam was rejected, so
        // callers get empty lists rather than null. analyticsPojo and audioVideoBooksPOJO stay
        // null unless their tables appeared.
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

}
