/*
 * Holds one infotainment entry, both as Gson parses it from the server list and as the session
 * manager returns it from the local store. Each serialized name maps a JSON key onto its field.
 * isShown carries no mapping: InfotainmentController picks items whose value equals N ignoring
 * case, and sets it to Y after a click.
 */
package com.telvero.ml.infotainment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InfotainmentItem {
    /**
     * Stays null after JSON parsing, since no key maps to it; the controller compares it with N
     * and sets Y.
     */
    private String isShown;

    @SerializedName("course_code")
    @Expose
    private String courseCode;

    @SerializedName("course_id")
    @Expose
    private String courseId;

    @SerializedName("course_title")
    @Expose
    private String courseTitle;

    @SerializedName("course_type")
    @Expose
    private String courseType;

    @SerializedName("details_id")
    @Expose
    private String detailsId;

    @SerializedName("display_order")
    @Expose
    private String displayOrder;

    @SerializedName("document_name")
    @Expose
    private String documentName;

    @SerializedName("download_url")
    @Expose
    private String downloadUrl;

    @SerializedName("no_pull")
    @Expose
    private String noPull;

    @SerializedName("secretKey")
    @Expose
    private String secretKey;

    @SerializedName("switch")
    @Expose
    private String switchFlag;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("unzip_file_size")
    @Expose
    private String unzipFileSize;

    @SerializedName("zip_file_size")
    @Expose
    private String zipFileSize;

    /**
     *
     * @return
     * The courseCode
     */
    public String getCourseCode() {
        return courseCode;
    }

    /**
     *
     * @param courseCode
     * The course_code
     */
    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    /**
     *
     * @return
     * The courseId
     */
    public String getCourseId() {
        return courseId;
    }

    /**
     *
     * @param courseId
     * The course_id
     */
    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    /**
     *
     * @return
     * The courseTitle
     */
    public String getCourseTitle() {
        return courseTitle;
    }

    /**
     *
     * @param courseTitle
     * The course_title
     */
    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    /**
     *
     * @return
     * The courseType
     */
    public String getCourseType() {
        return courseType;
    }

    /**
     *
     * @param courseType
     * The course_type
     */
    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    /**
     *
     * @return
     * The detailsId
     */
    public String getDetailsId() {
        return detailsId;
    }

    /**
     *
     * @param detailsId
     * The details_id
     */
    public void setDetailsId(String detailsId) {
        this.detailsId = detailsId;
    }

    /**
     *
     * @return
     * The displayOrder
     */
    public String getDisplayOrder() {
        return displayOrder;
    }

    /**
     *
     * @param displayOrder
     * The display_order
     */
    public void setDisplayOrder(String displayOrder) {
        this.displayOrder = displayOrder;
    }

    /**
     *
     * @return
     * The documentName
     */
    public String getDocumentName() {
        return documentName;
    }

    /**
     *
     * @param documentName
     * The document_name
     */
    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    /**
     *
     * @return
     * The downloadUrl
     */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     *
     * @param downloadUrl
     * The download_url
     */
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     *
     * @return
     * The noPull
     */
    public String getNoPull() {
        return noPull;
    }

    /**
     *
     * @param noPull
     * The no_pull
     */
    public void setNoPull(String noPull) {
        this.noPull = noPull;
    }

    /**
     *
     * @return
     * The secretKey
     */
    public String getSecretKey() {
        return secretKey;
    }

    /**
     *
     * @param secretKey
     * The secretKey
     */
    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    /**
     *
     * @return
     * The switchFlag
     */
    public String getSwitchFlag() {
        return switchFlag;
    }

    /**
     *
     * @param switchFlag
     * The switch
     */
    public void setSwitchFlag(String switchFlag) {
        this.switchFlag = switchFlag;
    }

    /**
     *
     * @return
     * The unzipFileSize
     */
    public String getUnzipFileSize() {
        return unzipFileSize;
    }

    /**
     *
     * @param unzipFileSize
     * The unzip_file_size
     */
    public void setUnzipFileSize(String unzipFileSize) {
        this.unzipFileSize = unzipFileSize;
    }

    /**
     *
     * @return
     * The zipFileSize
     */
    public String getZipFileSize() {
        return zipFileSize;
    }

    /**
     *
     * @param zipFileSize
     * The zip_file_size
     */
    public void setZipFileSize(String zipFileSize) {
        this.zipFileSize = zipFileSize;
    }

    public String getIsShown() {
        return isShown;
    }

    public void setIsShown(String isShown) {
        this.isShown = isShown;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
