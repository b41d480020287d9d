/*
 * Top-level Gson model for the certificates call, pairing a status code with the certificates
 * payload. Only fields marked @Expose take part when Gson is built to require that annotation.
 */
package com.telvero.ml.pojo.Certificate;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Gson model of the certificates response: status 1 on success and the certificates.
 */
public class CertificateData implements Serializable {
    /**
     * A boxed Integer stays null when the JSON has no status, so compare it with equals rather
     * than unboxing.
     */
    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("data")
    @Expose
    private CertificateDataPojo data;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public CertificateDataPojo getData() {
        return data;
    }

    public void setData(CertificateDataPojo data) {
        this.data = data;
    }
}
