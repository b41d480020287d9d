/*
 * Gson fills the list from the "certificates" key. The list starts empty, so a missing key leaves
 * an empty list rather than null.
 */
package com.telvero.ml.pojo.Certificate;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CertificateDataPojo {

    @SerializedName("certificates")
    @Expose
    private List<CertificatePojo> certificates = new ArrayList<>();

    public List<CertificatePojo> getCertificates() {
        return certificates;
    }

    public void setCertificates(List<CertificatePojo> certificates) {
        this.certificates = certificates;
    }

}
