/*
 * Builds a Gson JsonObject from a location record, adding only the fields that are non-null, so
 * absent values are omitted rather than sent as JSON null. It also holds a static array of
 * permission names.
 */
package com.telvero.ml.utils;

import android.Manifest;

import com.google.gson.JsonObject;
import com.telvero.ml.pojo.LocationDataPojo;

public class LocationJsonMapper {

    public static final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * The location itself must not be null; each property name matches the key the request body
     * uses.
     */
    public static JsonObject toJson(LocationDataPojo location) {
        JsonObject body = new JsonObject();
        if (null != location.getFullAddress()) {
            body.addProperty("fullAddress", location.getFullAddress());
        }

        if (null != location.getLongitude()) {
            body.addProperty("longitude", location.getLongitude());
        }

        if (null != location.getLatitude()) {
            body.addProperty("latitude", location.getLatitude());
        }

        if (null != location.getCountry()) {
            body.addProperty("country", location.getCountry());
        }

        if (null != location.getCity()) {
            body.addProperty("city", location.getCity());
        }

        if (null != location.getState()) {
            body.addProperty("state", location.getState());
        }

        return body;
    }
}
