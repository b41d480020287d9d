/*
 * Gson model of one certificate, made of the certificate's URL and the course title. Both are
 * mapped by their JSON names.
 */
package com.telvero.ml.pojo.Certificate;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One certificate of a completed course.
 */
public class CertificatePojo implements Serializable {
    @SerializedName("certificate_url")
    @Expose
    private String certificate_url;
    @SerializedName("course_title")
    @Expose
    private String courseTitle;

    public String getCertificate_url() {
        return certificate_url;
    }

    public void setCertificate_url(String certificate_url) {
        this.certificate_url = certificate_url;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }
}
