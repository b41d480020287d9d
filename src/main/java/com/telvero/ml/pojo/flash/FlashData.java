/*
 * Carries one flash item that Gson decodes from JSON, with each field bound to the key in its
 * @SerializedName annotation. Most fields are Strings stored as received. swipeable, createdBy,
 * type and showRating are Integer and isLegacySupport is Boolean, so Gson converts those values on
 * read. For the Integer fields, a value that is not a whole number in int range fails the whole
 * parse with a JsonSyntaxException. A key absent from the input leaves its field null, and every
 * getter returns the field unchanged, so callers must check for null before unboxing the wrapper
 * types.
 */
package com.telvero.ml.pojo.flash;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FlashData {
    @SerializedName("title")
    @Expose
    private String title;
    /**
     * course_id and real_course_id are separate keys that are filled independently; nothing here
     * relates them or copies one to the other.
     */
    @SerializedName("course_id")
    @Expose
    private String courseId;
    @SerializedName("points")
    @Expose
    private String points;
    @SerializedName("image_names")
    @Expose
    private String imageNames;
    /**
     * Stored as Integer, not boolean, so the JSON value must be a whole number; Gson also accepts
     * a quoted one such as "1". A JSON null or an absent key gives null, so unboxing
     * getSwipeable() to int without a check throws NullPointerException.
     */
    @SerializedName("swipeable")
    @Expose
    private Integer swipeable;
    @SerializedName("platform")
    @Expose
    private String platform;
    @SerializedName("item_type")
    @Expose
    private String itemType;
    @SerializedName("direct_url")
    @Expose
    private String directUrl;
    @SerializedName("parent_item_id")
    @Expose
    private String parentItemId;
    @SerializedName("path")
    @Expose
    private String path;
    @SerializedName("image_embed_url")
    @Expose
    private String imageEmbedUrl;
    @SerializedName("course_type")
    @Expose
    private String courseType;
    @SerializedName("time_req")
    @Expose
    private String timeReq;
    @SerializedName("card_type")
    @Expose
    private String cardType;
    @SerializedName("id_item_details")
    @Expose
    private String idItemDetails;
    /**
     * created_by is read as Integer, while id-like keys such as course_id and parent_item_id are
     * Strings. A value like "12" is kept verbatim in those fields but converted to 12 here, and a
     * value beyond int range fails the parse.
     */
    @SerializedName("created_by")
    @Expose
    private Integer createdBy;
    @SerializedName("assessment_type")
    @Expose
    private String assessmentType;
    @SerializedName("real_course_id")
    @Expose
    private String realCourseId;
    @SerializedName("role")
    @Expose
    private String role;
    @SerializedName("admin_announcement")
    @Expose
    private String adminAnnouncement;
    @SerializedName("vehicle")
    @Expose
    private String vehicle;
    @SerializedName("vehicle_type")
    @Expose
    private String vehicleType;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * type is numeric, unlike the String-typed item_type, card_type and course_type. Code that
     * compares these must use the matching Java type.
     */
    @SerializedName("type")
    @Expose
    private Integer type;

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    /**
     * The accessors for this field come before it in the class. Gson binds by field, so this
     * placement does not affect serialization.
     */
    @SerializedName("course_name")
    @Expose
    private String courseName;
    @SerializedName("source")
    @Expose
    private String source;
    /**
     * Integer rather than Boolean, so any whole number is accepted. This class does not restrict
     * the value to 0 or 1.
     */
    @SerializedName("show_rating")
    @Expose
    private Integer showRating;
    @SerializedName("terrific")
    @Expose
    private String terrific;
    /**
     * From here several keys are camelCase (notificationType, expireAt, isLegacySupport) rather
     * than snake_case. Each annotation string must match the input exactly, so the two naming
     * styles cannot be unified without changing which keys are read.
     */
    @SerializedName("notificationType")
    @Expose
    private String notificationType;
    @SerializedName("notificationCategory")
    @Expose
    private String notificationCategory;
    @SerializedName("subject")
    @Expose
    private String subject;
    /**
     * The value is kept as the text received; no time parsing or expiry check happens in this
     * class.
     */
    @SerializedName("expireAt")
    @Expose
    private String expireAt;
    /**
     * This is a boxed Boolean, so an absent key or JSON null leaves it null, which is distinct
     * from false. Gson reads JSON true and false directly. For a quoted string it uses
     * Boolean.parseBoolean, so any text other than "true" (ignoring case) becomes false rather
     * than failing.
     */
    @SerializedName("isLegacySupport")
    @Expose
    private Boolean isLegacySupport;
    @SerializedName("userResponsible")
    @Expose
    private String userResponsible;
    @SerializedName("featureName")
    @Expose
    private String featureName;
    @SerializedName("customNotificationSubcategory")
    @Expose
    private String customNotificationSubcategory;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(Integer createdBy) {
        this.createdBy = createdBy;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getAdminAnnouncement() {
        return adminAnnouncement;
    }

    public void setAdminAnnouncement(String adminAnnouncement) {
        this.adminAnnouncement = adminAnnouncement;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getIdItemDetails() {
        return idItemDetails;
    }

    public void setIdItemDetails(String idItemDetails) {
        this.idItemDetails = idItemDetails;
    }
    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getParentItemId() {
        return parentItemId;
    }

    public void setParentItemId(String parentItemId) {
        this.parentItemId = parentItemId;
    }

    public String getRealCourseId() {
        return realCourseId;
    }

    public void setRealCourseId(String realCourseId) {
        this.realCourseId = realCourseId;
    }

    public String getTimeReq() {
        return timeReq;
    }

    public void setTimeReq(String timeReq) {
        this.timeReq = timeReq;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getImageNames() {
        return imageNames;
    }

    public void setImageNames(String imageNames) {
        this.imageNames = imageNames;
    }

    public Integer getSwipeable() {
        return swipeable;
    }

    public void setSwipeable(Integer swipeable) {
        this.swipeable = swipeable;
    }

    public String getDirectUrl() {
        return directUrl;
    }

    public void setDirectUrl(String directUrl) {
        this.directUrl = directUrl;
    }

    public String getImageEmbedUrl() {
        return imageEmbedUrl;
    }

    public void setImageEmbedUrl(String imageEmbedUrl) {
        this.imageEmbedUrl = imageEmbedUrl;
    }

    public String getAssessmentType() {
        return assessmentType;
    }

    public void setAssessmentType(String assessmentType) {
        this.assessmentType = assessmentType;
    }

    public String getCourseType() {
        return courseType;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Integer getShowRating() {
        // Returns null, not 0, when show_rating is missing. No defaulting is applied here, unlike
        // the counter getters in LMSSelfData.
        return showRating;
    }

    public void setShowRating(Integer showRating) {
        this.showRating = showRating;
    }

    public String getTerrific() {
        return terrific;
    }

    public void setTerrific(String terrific) {
        this.terrific = terrific;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }
    public String getNotificationCategory() {
        return notificationCategory;
    }

    public void setNotificationCategory(String notificationCategory) {
        this.notificationCategory = notificationCategory;
    }


    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getExpireAt() {
        return expireAt;
    }

    public void setExpireAt(String expireAt) {
        this.expireAt = expireAt;
    }

    /**
     * Returns the boxed value, which can be null. Boolean.TRUE.equals(getIsLegacySupport()) treats
     * both null and false as not set.
     */
    public Boolean getIsLegacySupport() {
        return isLegacySupport;
    }

    public void setIsLegacySupport(Boolean isLegacySupport) {
        this.isLegacySupport = isLegacySupport;
    }

    public String getUserResponsible() {
        return userResponsible;
    }

    public void setUserResponsible(String userResponsible) {
        this.userResponsible = userResponsible;
    }

    public String getFeatureName() {
        return featureName;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }


    /**
     * Like the other notification fields, this returns the string as received and is null when the
     * key was absent.
     */
    public String getCustomNotificationSubcategory() {
        return customNotificationSubcategory;
    }

    public void setCustomNotificationSubcategory(String customNotificationSubcategory) {
        this.customNotificationSubcategory = customNotificationSubcategory;
    }
}
