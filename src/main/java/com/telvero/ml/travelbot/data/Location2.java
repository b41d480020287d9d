/*
 * Carries a place as id, city, country and region, mapped by Gson to and from JSON keys of those
 * names, with placeId travelling under the key "id".
 */
package com.telvero.ml.travelbot.data;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Location2 implements Serializable {

    @Expose
    @SerializedName("id")
    private String placeId;
    @Expose
    @SerializedName("city")
    private String city;
    @Expose
    @SerializedName("country")
    private String country;
    @Expose
    @SerializedName("region")
    private String region;

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Writes all four fields under the same keys Gson reads them from, so a parsed object turns
     * back into the same shape. Null fields become JSON null entries instead of being dropped. Any
     * exception is printed and leaves the partly built object to be returned.
     */
    public JsonObject toJson() {

        JsonObject jsonData = new JsonObject();
        try {
            jsonData.addProperty("id", this.placeId);
            jsonData.addProperty("city", this.city);
            jsonData.addProperty("country", this.country);
            jsonData.addProperty("region", this.region);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return jsonData;
    }
}
