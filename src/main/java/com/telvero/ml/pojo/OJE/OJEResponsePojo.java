/*
 * Gson fills this response with a Status object from the "Status" key and a list of OJEPOJO
 * records from "OJE_List_Array".
 */
package com.telvero.ml.pojo.OJE;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telvero.ml.pojo.explore.Status;

import java.io.Serializable;
import java.util.List;

public class OJEResponsePojo implements Serializable {

    @SerializedName("Status")
    @Expose
    private Status status;
    /**
     * Stays null when the key is absent; iterating it then throws NullPointerException.
     */
    @SerializedName("OJE_List_Array")
    @Expose
    private List<OJEPOJO> ojeLists = null;

    public Status getStatus() {
        return status;
    }

    public List<OJEPOJO> getOjeLists() {
        return ojeLists;
    }
}
