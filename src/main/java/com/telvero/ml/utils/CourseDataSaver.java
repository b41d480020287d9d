/*
 * Writes one downloaded course or goal package into the local database through the session
 * manager, then stores the package's secret key in the key store under the course code. Old
 * display, card and analytics rows for the course id are deleted before new ones are inserted, so
 * the save replaces rather than duplicates. Goals ("g") keep only display, card, view, path,
 * active-list and analytics data. Other types also store books, assessments, feedback, bookmarks,
 * notebooks, ranks, marks and points. The "y" type updates display rows instead of inserting them
 * and unlocks the course.
 */
package com.telvero.ml.utils;

import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.dbpojo.AddressSettingsPojo;
import com.telvero.ml.dbpojo.BookmarkPojo;
import com.telvero.ml.dbpojo.CardDetailsPojo;
import com.telvero.ml.dbpojo.CatalogItemPojo;
import com.telvero.ml.dbpojo.CourseCard;
import com.telvero.ml.dbpojo.ProfileRecordPojo;
import com.telvero.ml.dbpojo.ProfileSummary;
import com.telvero.ml.pojo.AnalyticsPojo;
import com.telvero.ml.pojo.CardFeedbackPojo;
import com.telvero.ml.pojo.DatabaseContentPojo;
import com.telvero.ml.pojo.PointsBreakupsInnerPojo;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class CourseDataSaver {

    /**
     * The course id must be numeric: a NumberFormatException escapes here, before any row changes
     * and before the transaction is finished or the key stored.
     */
    public void saveCourseData(MlearningApplication mlapp, DatabaseContentPojo databaseContentPojo, String coursetype) {
        mlapp.getSessionManager().open();

        mlapp.getSessionManager().openWritableDatabase();

        int courseId = Integer.parseInt(databaseContentPojo.getCourseid());
        // Only the exact value "g" takes the goal branch; null or any other value is treated as a
        // course.
        if ("g".equals(coursetype)) {
            //for Goals
            //delete the older data
            mlapp.getSessionManager().deleteCourseDisplay(courseId);
            mlapp.getSessionManager().deleteCardDetails(courseId);
            //courses and goals common data
            for (CatalogItemPojo courseDisplayPojo : databaseContentPojo.getCoursedisplayList()) {
                mlapp.getSessionManager().insertCourseDisplay(courseDisplayPojo);
            }

            for (CardDetailsPojo carddetails : databaseContentPojo.getItemDetailsList()) {
                mlapp.getSessionManager().insertCardDetails(carddetails);
            }

            //Inserting default value for course if the view list is empty
            if ((databaseContentPojo.getViewpojolist().size() > 0)) {
                for (ProfileSummary viewpojo : databaseContentPojo.getViewpojolist()) {
                    mlapp.getSessionManager().insertViewPojo(viewpojo, coursetype, true);
                }
            } else {
                ProfileSummary pojo = createViewPojo(courseId);
                mlapp.getSessionManager().insertViewPojo(pojo, coursetype, true);
            }

            //movelistviewpath table
            mlapp.getSessionManager().insertItemViewPaths(courseId, mlapp, databaseContentPojo.getItemViewList());

            //active list entry for the goal with the default display order
            mlapp.getSessionManager().insertActiveListEntry("" + courseId, "0", "no");
            //analytics
            if (databaseContentPojo != null) {
                AnalyticsPojo analyticsPojo = databaseContentPojo.getAnalyticsPojo();
                mlapp.getSessionManager().deleteAnalytics(databaseContentPojo.getCourseid());
                mlapp.getSessionManager().deleteAnalyticsSummary(databaseContentPojo.getCourseid());
                mlapp.getSessionManager().insertAnalytics(analyticsPojo, databaseContentPojo.getCourseid());
                mlapp.getSessionManager().insertAnalyticsSummary(analyticsPojo, databaseContentPojo.getCourseid());
            }
        } else {
            //for Courses
            //delete the older data for the course
            mlapp.getSessionManager().deleteCourseDisplay(courseId);
            mlapp.getSessionManager().deleteCardDetails(courseId);

            //courses data from here
            //courses and goals common data
            for (CatalogItemPojo courseDisplayPojo : databaseContentPojo.getCoursedisplayList()) {
                // The "y" type updates display rows instead of inserting them, even though the
                // rows were just deleted above.
                if ("y".equals(coursetype))
                    mlapp.getSessionManager().updateCourseDisplay(courseDisplayPojo);
                else
                    mlapp.getSessionManager().insertCourseDisplay(courseDisplayPojo);
            }

            //analytics
            if (databaseContentPojo != null) {
                AnalyticsPojo analyticsPojo = databaseContentPojo.getAnalyticsPojo();
                mlapp.getSessionManager().deleteAnalytics(databaseContentPojo.getCourseid());
                mlapp.getSessionManager().deleteAnalyticsSummary(databaseContentPojo.getCourseid());
                mlapp.getSessionManager().insertAnalytics(analyticsPojo, databaseContentPojo.getCourseid());
                mlapp.getSessionManager().insertAnalyticsSummary(analyticsPojo, databaseContentPojo.getCourseid());
            }

            mlapp.getSessionManager().deleteAudioVideoBooks(courseId);

            //audio and video book
            AddressSettingsPojo addressSettingsPojo = databaseContentPojo.getAudioVideoBooksPOJO();
            if (addressSettingsPojo != null)
                mlapp.getSessionManager().insertAudioVideoBooks(addressSettingsPojo, courseId, databaseContentPojo.getCoursecode(), databaseContentPojo.getCoursedisplayList().get(0).getFileUrl());

            for (CardDetailsPojo carddetails : databaseContentPojo.getItemDetailsList()) {
                mlapp.getSessionManager().insertCardDetails(carddetails);
            }

            //progress
            if (databaseContentPojo != null) {
                List<ProfileRecordPojo> profileList = databaseContentPojo.getAssnewlist();
                if (profileList != null) {
                    mlapp.getSessionManager().insertAssessmentList(profileList);
                }
            }

            //Course feedback
            if (databaseContentPojo.getFeedbackPojos() != null) {
                for (CardFeedbackPojo feedbackPojo : databaseContentPojo.getFeedbackPojos())
                    mlapp.getSessionManager().insertCardFeedback(feedbackPojo);
            }

            //courses bookmarks
            for (BookmarkPojo bpojo : databaseContentPojo.getBookmarkList()) {
                mlapp.getSessionManager().insertBookmark(bpojo);
            }

            //course notebooks
            for (CourseCard cdpojo : databaseContentPojo.getNotebookList()) {
                mlapp.getSessionManager().insertNotebook(cdpojo);
            }

            // gamification settings
            if (databaseContentPojo != null) {
                String groupRank = databaseContentPojo.getGrouprank();
                String myRank = databaseContentPojo.getOfficerank();
                // Ranks are saved only when both values are non-empty; a non-numeric rank is
                // caught and printed, and the finally block still calls finishTransaction.
                if (groupRank != null && !"".equalsIgnoreCase(groupRank) && myRank != null && !"".equalsIgnoreCase(myRank)) {
                    try {
                        mlapp.getSessionManager().open();
                        mlapp.getSessionManager().insertRanks(Integer.parseInt(groupRank), Integer.parseInt(myRank), DateFormat.getDateTimeInstance().format(new Date()));
                    } catch (Exception exception) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(exception);
                    } finally {
                        mlapp.getSessionManager().finishTransaction();
                    }
                }
            }

            //Inserting default value for course if the view list is empty
            if ((databaseContentPojo.getViewpojolist().size() > 0)) {
                for (ProfileSummary viewpojo : databaseContentPojo.getViewpojolist()) {
                    mlapp.getSessionManager().insertViewPojo(viewpojo, coursetype, true);
                }
            } else {
                ProfileSummary pojo = createViewPojo(courseId);
                mlapp.getSessionManager().insertViewPojo(pojo, coursetype, true);
            }
            //movelistviewpath table
            mlapp.getSessionManager().insertItemViewPaths(courseId, mlapp, databaseContentPojo.getItemViewList());

            //listviewpath table
            mlapp.getSessionManager().insertListViewPaths(courseId, mlapp, databaseContentPojo.getCoursecode());

            // gamification
            mlapp.getSessionManager().insertAssessmentMarks(databaseContentPojo.getAssesmarks());
            // Points are read after the assessment marks are written, and the result is stored as
            // a per-course points breakup.
            int course_points = mlapp.getSessionManager().getCoursePoints("" + courseId);
            PointsBreakupsInnerPojo pointsBreakupsInnerPojo = new PointsBreakupsInnerPojo();
            pointsBreakupsInnerPojo.setCourse_id("" + courseId);
            pointsBreakupsInnerPojo.setCourse_code(databaseContentPojo.getCoursecode());
            pointsBreakupsInnerPojo.setPoints("" + course_points);

            mlapp.getSessionManager().insertPointsBreakup(pointsBreakupsInnerPojo);

            if ("y".equals(coursetype)) {
                mlapp.getSessionManager().updateCourseUnlock("" + courseId);
                mlapp.getSessionManager().updateUnlockedCourse(courseId);
            }
        }
        mlapp.getSessionManager().finishTransaction();
        // Runs after the database work, so the course's key is saved only when the save reached
        // this point without an exception.
        EncryptedImageManager.storeSecretKey(mlapp, databaseContentPojo.getCoursecode(), databaseContentPojo.getmSecretKey());
    }

    /**
     * Builds the placeholder view row for a course that has none, using a random display order
     * from 1 to 99.
     */
    public ProfileSummary createViewPojo(Integer courseId) {

        ProfileSummary pojo = null;
        Integer displayOrder = generateRandomNumber();
        pojo = new ProfileSummary(courseId, displayOrder, "1", "0", "0");
        return pojo;
    }

    public int generateRandomNumber() {
        // nextInt(99) yields 0 to 98 and the +1 shifts it to 1 to 99. Seeding with the current
        // millisecond gives two calls in the same millisecond the same number.
        Random random = new Random(System.currentTimeMillis());
        return random.nextInt(99) + 1;
    }
}
