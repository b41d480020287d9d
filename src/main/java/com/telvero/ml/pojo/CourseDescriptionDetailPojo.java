/*
 * Holds one course's descriptive data, counters, analytics strings and store-listing fields as a
 * mutable, serializable bean. Values are read and written only through plain get/set pairs, with
 * no validation and no derived values. Nearly every text field starts as an empty string, so its
 * getter returns "" rather than null until the setter runs; the lesson list is the exception and
 * stays null until setLessionDetails is called. Fields are declared in several places between the
 * accessors, but Java runs all field initialisers at construction, before any method can be
 * called, so a field's position in the file does not affect its starting value.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class CourseDescriptionDetailPojo implements Serializable {
    /**
     * Fixed at 1L; Java serialization compares this value when reading a stream, so changing it
     * makes previously written instances of this class fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String course_code = "";
    /**
     * No initializer, so this is null on a new object, unlike the string fields; code that
     * iterates the getter's result must check for null first.
     */
    private ArrayList<CourseLessonDetailsPojo> lessionDetails;
    private String course_title ="";
    private String course_type ="";
    private String course_id = "";
    private String course_image = "";
    private String course_image_full="";
    private String course_description = "";
    /**
     * Counters such as this one are held as text, not numbers, so nothing here parses or
     * range-checks them; a caller doing arithmetic must convert the value and handle the default
     * "" itself.
     */
    private String Total_learner = "";
    private String Total_recommandation = "";
    private String Total_reviewes = "";
    private String Total_notes = "";
    /**
     * Separate from course_rating, which is declared further down; each has its own getter and
     * setter, so writing one leaves the other unchanged.
     */
    private String course_ratings = "";
    private String Total_bookmarks = "";
    private String Expiration_date = "";
    private String status = "";
    private String sessionKey = "";
    private String lession_count = "";
    private String points_count = "";
    private String course_expire_content = "";
    /**
     * Starts as "N" rather than "", so an object whose setter is never called still reads as a
     * non-empty value; the setter accepts any string, not only one letter.
     */
    private String isRandomizedQuestionsAllowed="N";
    private String courseMapType="";
    /**
     * Both booleans default to false. Their accessors are isGameBadge() and isCourseMandatory(),
     * so under the JavaBeans naming rule the bean properties are gameBadge and courseMandatory
     * rather than the field names.
     */
    private boolean isGameBadge;
    private boolean isCourseMandatory;
    private String mascotURL="";

    /**
     * The only int field, and it starts at 1 rather than 0, so a freshly built object reports 1
     * from getModule_lock until a different value is set.
     */
    private int module_lock = 1;
    private String assessment_analytics = "";

    private String assessment_right_analytics = "";
    private String assessment_randomisation = "";

    private String course_zip_Size = "";
    private String course_unzip_Size = "";

    /**
     * The avb accessors read fields that are declared further down, such as avbImage; those fields
     * still start as "" because every field initialiser runs when the object is constructed.
     */
    public String getAvbImage() {
        return avbImage;
    }

    public void setAvbImage(String avbImage) {
        this.avbImage = avbImage;
    }

    public String getAvbTitle() {
        return avbTitle;
    }

    public void setAvbTitle(String avbTitle) {
        this.avbTitle = avbTitle;
    }

    public String getAvbAuthor() {
        return avbAuthor;
    }

    public void setAvbAuthor(String avbAuthor) {
        this.avbAuthor = avbAuthor;
    }

    public String getAvbPrice() {
        return avbPrice;
    }

    public void setAvbPrice(String avbPrice) {
        this.avbPrice = avbPrice;
    }

    public String getAvbDesc() {
        return avbDesc;
    }

    public void setAvbDesc(String avbDesc) {
        this.avbDesc = avbDesc;
    }

    private String export_url = "";


    private String module_analytics = "";
    private String course_analytics = "";

    private String avbImage="";
    private String avbTitle="";
    private String avbAuthor="";
    private String avbPrice="";
    private String avbDesc="";
    private String avbFileName="";

    public String getAvbFileName() {
        return avbFileName;
    }

    public void setAvbFileName(String avbFileName) {
        this.avbFileName = avbFileName;
    }

    public String getAvbFormatType() {
        return avbFormatType;
    }

    public void setAvbFormatType(String avbFormatType) {
        this.avbFormatType = avbFormatType;
    }

    public String getAvbVehicleType() {
        return avbVehicleType;
    }

    public void setAvbVehicleType(String avbVehicleType) {
        this.avbVehicleType = avbVehicleType;
    }

    private String avbFormatType="";
    private String avbVehicleType="";

    public String getAvbBuyStatus() {
        return avbBuyStatus;
    }

    public void setAvbBuyStatus(String avbBuyStatus) {
        this.avbBuyStatus = avbBuyStatus;
    }

    private String avbBuyStatus="";

    public String getAvbSKUCode() {
        return avbSKUCode;
    }

    public void setAvbSKUCode(String avbSKUCode) {
        this.avbSKUCode = avbSKUCode;
    }

    private String avbSKUCode="";

    public String getCourse_analytics() {
        return course_analytics;
    }

    public void setCourse_analytics(String course_analytics) {
        this.course_analytics = course_analytics;
    }

    public String getAssessment_analytics() {
        return assessment_analytics;
    }

    public void setAssessment_analytics(String assessment_analytics) {
        this.assessment_analytics = assessment_analytics;
    }

    public String getModule_analytics() {
        return module_analytics;
    }

    public void setModule_analytics(String module_analytics) {
        this.module_analytics = module_analytics;
    }

    public String getExport_url() {
        return export_url;
    }

    public void setExport_url(String export_url) {
        this.export_url = export_url;
    }


    public String getCourse_unzip_Size() {
        return course_unzip_Size;
    }

    public void setCourse_unzip_Size(String course_unzip_Size) {
        this.course_unzip_Size = course_unzip_Size;
    }

    public String getCourse_zip_Size() {
        return course_zip_Size;
    }

    public void setCourse_zip_Size(String course_zip_Size) {
        this.course_zip_Size = course_zip_Size;
    }

    public String getCourseStatus() {
        return courseStatus;
    }

    public void setCourseStatus(String courseStatus) {
        this.courseStatus = courseStatus;
    }

    private String courseStatus="";

    public String getAssessment_randomisation() {
        return assessment_randomisation;
    }

    public void setAssessment_randomisation(String assessment_randomisation) {
        this.assessment_randomisation = assessment_randomisation;
    }

    public String getAssessment_right_analytics() {
        return assessment_right_analytics;
    }

    public void setAssessment_right_analytics(String assessment_right_analytics) {
        this.assessment_right_analytics = assessment_right_analytics;
    }

    public int getModule_lock() {
        return module_lock;
    }

    public void setModule_lock(int module_lock) {
        this.module_lock = module_lock;
    }

    public boolean isCourseMandatory() {
        return isCourseMandatory;
    }

    /**
     * Assigns the field without this., which works only because the parameter name courseMandatory
     * differs from the field name isCourseMandatory.
     */
    public void setCourseMandatory(boolean courseMandatory) {
        isCourseMandatory = courseMandatory;
    }

    public boolean isGameBadge() {
        return isGameBadge;
    }

    public void setGameBadge(boolean gameBadge) {
        isGameBadge = gameBadge;
    }

    public String getCourseMapType() {
        return courseMapType;
    }

    public void setCourseMapType(String courseMapType) {
        this.courseMapType = courseMapType;
    }

    public String getIsRandomizedQuestionsAllowed() {
        return isRandomizedQuestionsAllowed;
    }

    public void setIsRandomizedQuestionsAllowed(String isRandomizedQuestionsAllowed) {
        this.isRandomizedQuestionsAllowed = isRandomizedQuestionsAllowed;
    }
    private String vehicle_code="";

    public String getVehicle_code() {
        return vehicle_code;
    }

    public void setVehicle_code(String vehicle_code) {
        this.vehicle_code = vehicle_code;
    }

    public String getCourse_image_full() {
        return course_image_full;
    }

    public void setCourse_image_full(String course_image_full) {
        this.course_image_full = course_image_full;
    }

    /**
     * Reads course_rating, not course_ratings; getCourse_ratings returns that other, independent
     * value.
     */
    public String getCourse_rating() {
        return course_rating;
    }

    public void setCourse_rating(String course_rating) {
        this.course_rating = course_rating;
    }

    public String getTotal_users() {
        return total_users;
    }

    public void setTotal_users(String total_users) {
        this.total_users = total_users;
    }

    private String course_rating="";
    private String total_users="";

    public String getCourse_ratings() {
        return course_ratings;
    }

    public void setCourse_ratings(String course_ratings) {
        this.course_ratings = course_ratings;
    }

    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public String getCourse_type() {
        return course_type;
    }

    public void setCourse_type(String course_type) {
        this.course_type = course_type;
    }

    public String getLession_count() {
        return lession_count;
    }

    public void setLession_count(String lession_count) {
        this.lession_count = lession_count;
    }

    public String getPoints_count() {
        return points_count;
    }

    public void setPoints_count(String points_count) {
        this.points_count = points_count;
    }

    public String getCourse_code() {
        return course_code;
    }

    public void setCourse_code(String course_code) {
        this.course_code = course_code;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing lessons through the result
     * changes this object directly.
     */
    public ArrayList<CourseLessonDetailsPojo> getLessionDetails() {
        return lessionDetails;
    }

    /**
     * Keeps the caller's list reference as it is: passing null returns the field to its unset
     * state, and any later change the caller makes to that list is visible through
     * getLessionDetails.
     */
    public void setLessionDetails(ArrayList<CourseLessonDetailsPojo> lessionDetails) {
        this.lessionDetails = lessionDetails;
    }

    public String getCourse_title() {
        return course_title;
    }

    public void setCourse_title(String course_title) {
        this.course_title = course_title;
    }

    public String getCourse_image() {
        return course_image;
    }

    public void setCourse_image(String course_image) {
        this.course_image = course_image;
    }

    public String getCourse_description() {
        return course_description;
    }

    public void setCourse_description(String course_description) {
        this.course_description = course_description;
    }

    public String getTotal_learner() {
        return Total_learner;
    }

    /**
     * Several setters like this one assign a capitalised field directly; the parameter's
     * lower-case name keeps it distinct from the field, so no this. is needed.
     */
    public void setTotal_learner(String total_learner) {
        Total_learner = total_learner;
    }

    public String getTotal_recommandation() {
        return Total_recommandation;
    }

    public void setTotal_recommandation(String total_recommandation) {
        Total_recommandation = total_recommandation;
    }

    public String getTotal_reviewes() {
        return Total_reviewes;
    }

    public void setTotal_reviewes(String total_reviewes) {
        Total_reviewes = total_reviewes;
    }

    public String getTotal_notes() {
        return Total_notes;
    }

    public void setTotal_notes(String total_notes) {
        Total_notes = total_notes;
    }

    public String getTotal_bookmarks() {
        return Total_bookmarks;
    }

    public void setTotal_bookmarks(String total_bookmarks) {
        Total_bookmarks = total_bookmarks;
    }

    public String getExpiration_date() {
        return Expiration_date;
    }

    public void setExpiration_date(String expiration_date) {
        Expiration_date = expiration_date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getCourse_expire_content() {
        return course_expire_content;
    }

    public void setCourse_expire_content(String course_expire_content) {
        this.course_expire_content = course_expire_content;
    }

    public String getMascotURL() {
        return mascotURL;
    }

    public void setMascotURL(String mascotURL) {
        this.mascotURL = mascotURL;
    }

    /**
     * Static accessor for the serialization constant; it returns 1L for every instance and does
     * not depend on any object's state.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
