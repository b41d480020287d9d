/*
 * A plain data holder for one course-related list entry, filled from JSON by Gson and carried
 * between components through Java serialization. Annotated fields take their values from the JSON
 * key named in @SerializedName. Fields with no annotation are meant to be set by callers through
 * their setters. The same instance also carries survey, form, notification and peer-group details,
 * so which fields are set depends on where the entry came from. Apart from the getters and setters
 * there is no logic, and nothing here checks that values are consistent with each other.
 */
package com.telvero.ml.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Keeping serialVersionUID fixed means an instance saved under an older field set can still be
 * read back; fields it lacked come back as null, false or 0.
 */
public class CourseDetailNew implements Serializable {

    /**
     * Change this only if older serialized copies are meant to become unreadable; a different
     * value makes reading them fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("title")
    @Expose
    private String mCourseTitle;
    @SerializedName("course_id")
    @Expose
    private String mCourseID;
    /**
     * The average, progress percentage, rating and counts are held as Strings; Gson's String
     * adapter reads a JSON number as its text, so a value like 72.5 arrives as "72.5" and callers
     * must parse it themselves.
     */
    @SerializedName("average")
    @Expose
    private String mCourseAvarage;
    private String mCourseExpireDate;
    private String mCourseLanguage;
    @SerializedName("form_url")
    @Expose
    private String url;
    /**
     * Bound to the JSON key "code", separate from courseCode below, which is bound to
     * "course_code"; the two are independent and can hold different values.
     */
    @SerializedName("code")
    @Expose
    private String mCourseCode;
    @SerializedName("survey_name")
    @Expose
    private String survey_name;
    @SerializedName("progress_percentage")
    @Expose
    private String mProgressPercentage;


    /**
     * This group of unannotated fields (peer, card, group type, module) is populated through
     * setters, not from the annotated JSON keys.
     */
    private String mPeerId;
    private String mCardId;
    private String peergrouptype;
    @SerializedName("message")
    @Expose
    private String message;
    private String mModuleId;


    /**
     * Seen and sync status are plain Strings; no set of allowed values is enforced here.
     */
    private String mSeenStatus;

    @SerializedName("source")
    @Expose
    private String source;

    @SerializedName("user_name")
    @Expose
    private String userName;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("course_code")
    @Expose
    private String courseCode;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("vehicle_image")
    @Expose
    private String vehicleImage;
    @SerializedName("p_id")
    @Expose
    private String pId;
    @SerializedName("notification_id")
    @Expose
    private String notificationId;
    /**
     * Not annotated, unlike vehicleImage and mVehicleType, so the icon value comes from a setter
     * rather than from the JSON payload.
     */
    private String mSyncStatus;
    private String mVehicleIcon;

    @SerializedName("updated_on")
    @Expose
    private String updatedOn;

    @SerializedName("terrific")
    @Expose
    private String terrific;

    @SerializedName("review_count")
    @Expose
    private String reviewCount;

    @SerializedName("course_completed_users")
    @Expose
    private String mCourseCompletedUsers;

    @SerializedName("course_rating")
    @Expose
    private String mCourseRating;

    @SerializedName("vehicle_type")
    @Expose
    private String mVehicleType;

    @SerializedName("image_url")
    @Expose
    private String image_url;

    @SerializedName("form_id")
    @Expose
    private String form_id;

    @SerializedName("form_type")
    @Expose
    private String form_type;

    /**
     * A primitive boolean, so it is false whenever "isRead" is absent from the JSON or the entry
     * was built by hand.
     */
    @SerializedName("isRead")
    @Expose
    private boolean isRead;

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    @SerializedName("sourceType")
    @Expose
    private String sourceType;

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    /**
     * Set only through setCourseUpdatedDate, with no format imposed on the date text.
     */
    private String courseUpdatedDate;
    /**
     * A boxed Integer that stays null until set; unboxing it into an int while null throws
     * NullPointerException.
     */
    private Integer isMajorORMinorUpdate;


    /**
     * Bound to "course_type"; mCourseType further down is an unannotated field with its own
     * accessors and is not filled from this key.
     */
    @SerializedName("course_type")
    @Expose
    private String course_type;

    @SerializedName("assign_date")
    @Expose
    private String assignedDate;

    @SerializedName("level")
    @Expose
    private String assignedLevel;

    /**
     * People and peerImagePath have no JSON binding and stay null unless a setter is called.
     */
    private String people;

    private String peerImagePath;

    /**
     * A primitive int, so it reads as 0 rather than null when never set.
     */
    private int no_courses;

    public int getNo_courses() {
        return no_courses;
    }

    public void setNo_courses(int no_courses) {
        this.no_courses = no_courses;
    }




    public String getCourseUpdatedDate() {
        return courseUpdatedDate;
    }

    public void setCourseUpdatedDate(String courseUpdatedDate) {
        this.courseUpdatedDate = courseUpdatedDate;
    }

    public Integer getIsMajorORMinorUpdate() {
        return isMajorORMinorUpdate;
    }

    public void setIsMajorORMinorUpdate(Integer isMajorORMinorUpdate) {
        this.isMajorORMinorUpdate = isMajorORMinorUpdate;
    }

    public String getPeerImagePath() {
        return peerImagePath;
    }

    public void setPeerImagePath(String peerImagePath) {
        this.peerImagePath = peerImagePath;
    }

    /**
     * The accessors read the survey_id field declared just below; Java allows a field to be
     * declared after the methods that use it.
     */
    public String getSurvey_id() {
        return survey_id;
    }

    public void setSurvey_id(String survey_id) {
        this.survey_id = survey_id;
    }

    @SerializedName("survey_id")
    @Expose
    private String survey_id;

    public String getForm_id() {
        return form_id;
    }

    public void setForm_id(String form_id) {
        this.form_id = form_id;
    }

    public String getForm_type() {
        return form_type;
    }

    public void setForm_type(String form_type) {
        this.form_type = form_type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSurvey_name() {
        return survey_name;
    }

    public void setSurvey_name(String survey_name) {
        this.survey_name = survey_name;
    }

    public String getPeergrouptype() {
        return peergrouptype;
    }

    public void setPeergrouptype(String peergrouptype) {
        this.peergrouptype = peergrouptype;
    }

    public String getmModuleId() {
        return mModuleId;
    }

    public void setmModuleId(String mModuleId) {
        this.mModuleId = mModuleId;
    }

    public String getmCardId() {
        return mCardId;
    }

    public void setmCardId(String mCardId) {
        this.mCardId = mCardId;
    }

    /**
     * Declared between accessors like the other late fields; it has no JSON binding and is null
     * until setmPeerGroupLink is called.
     */
    private String mPeerGroupLink;

    public String getmPeerGroupLink() {
        return mPeerGroupLink;
    }

    public void setmPeerGroupLink(String mPeerGroupLink) {
        this.mPeerGroupLink = mPeerGroupLink;
    }

    public String getmSyncStatus() {
        return mSyncStatus;
    }

    public void setmSyncStatus(String mSyncStatus) {
        this.mSyncStatus = mSyncStatus;
    }

    public String getmSeenStatus() {
        return mSeenStatus;
    }

    public void setmSeenStatus(String mSeenStatus) {
        this.mSeenStatus = mSeenStatus;
    }

    public String getmPeerId() {
        return mPeerId;
    }

    public void setmPeerId(String mPeerId) {
        this.mPeerId = mPeerId;
    }

    public String getmCourseExpireDate() {
        return mCourseExpireDate;
    }

    public void setmCourseExpireDate(String mCourseExpireDate) {
        this.mCourseExpireDate = mCourseExpireDate;
    }

    public String getmCourseID() {
        return mCourseID;
    }

    public void setmCourseID(String mCourseID) {
        this.mCourseID = mCourseID;
    }

    public String getmCourseCode() {
        return mCourseCode;
    }

    public void setmCourseCode(String mCourseCode) {
        this.mCourseCode = mCourseCode;
    }

    public String getmProgressPercentage() {
        return mProgressPercentage;
    }

    public void setmProgressPercentage(String mProgressPercentage) {
        this.mProgressPercentage = mProgressPercentage;
    }

    public String getmCourseCompletedUsers() {
        return mCourseCompletedUsers;
    }

    public void setmCourseCompletedUsers(String mCourseCompletedUsers) {
        this.mCourseCompletedUsers = mCourseCompletedUsers;
    }

    public String getmCourseRating() {
        return mCourseRating;
    }

    public void setmCourseRating(String mCourseRating) {
        this.mCourseRating = mCourseRating;
    }

    public String getmCourseTitle() {
        return mCourseTitle;
    }

    public void setmCourseTitle(String mCourseTitle) {
        this.mCourseTitle = mCourseTitle;
    }

    public String getmCourseLanguage() {
        return mCourseLanguage;
    }

    public void setmCourseLanguage(String mCourseLanguage) {
        this.mCourseLanguage = mCourseLanguage;
    }

    public String getmCourseAvarage() {
        return mCourseAvarage;
    }

    public void setmCourseAvarage(String mCourseAvarage) {
        this.mCourseAvarage = mCourseAvarage;
    }

    /**
     * Distinct from the annotated course_type field; setting one never changes the other.
     */
    private String mCourseType;

    public String getmCourseType() {
        return mCourseType;
    }

    public void setmCourseType(String mCourseType) {
        this.mCourseType = mCourseType;
    }

    public String getmVehicleIcon() {
        return mVehicleIcon;
    }

    public void setmVehicleIcon(String mVehicleIcon) {
        this.mVehicleIcon = mVehicleIcon;
    }

    public String getmVehicleType() {
        return mVehicleType;
    }

    public void setmVehicleType(String mVehicleType) {
        this.mVehicleType = mVehicleType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCourseCode() {
        return courseCode;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVehicleImage() {
        return vehicleImage;
    }

    public void setVehicleImage(String vehicleImage) {
        this.vehicleImage = vehicleImage;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getTerrific() {
        return terrific;
    }

    public void setTerrific(String terrific) {
        this.terrific = terrific;
    }

    public String getReviewCount() {
        return reviewCount;
    }

    public void setReviewCount(String reviewCount) {
        this.reviewCount = reviewCount;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }


    public String getCourse_type() {
        return course_type;
    }

    public void setCourse_type(String course_type) {
        this.course_type = course_type;
    }


    public String getAssignedDate() {
        return assignedDate;
    }

    public void setAssignedDate(String assignedDate) {
        this.assignedDate = assignedDate;
    }

    public String getAssignedLevel() {
        return assignedLevel;
    }

    public void setAssignedLevel(String assignedLevel) {
        this.assignedLevel = assignedLevel;
    }

    public String getPeople() {
        return people;
    }

    public void setPeople(String people) {
        this.people = people;
    }

}
