/*
 * Code and name of one course type. CourseDatabase.getVehicles builds these from the distinct
 * courseVehicle values of the stored courses and puts the same text in both fields.
 */
package com.telvero.ml.pojo.explore;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One course type (vehicle) of the explore filter.
 */
public class Vehicle implements Serializable {
    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("name")
    @Expose
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
