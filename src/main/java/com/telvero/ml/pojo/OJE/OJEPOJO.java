/*
 * Gson maps one OJE record's JSON keys onto string fields that are read through getters; only the
 * status has a setter. Two derived values are built from them: getIsCompleted reads the status,
 * and getTitle joins the title, month, name and code into one label.
 */
package com.telvero.ml.pojo.OJE;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OJEPOJO implements Serializable {

    @SerializedName("firstname")
    @Expose
    private String firstname;
    @SerializedName("lastname")
    @Expose
    private String lastname;
    @SerializedName("image_url")
    @Expose
    private String image_url;
    @SerializedName("official_code")
    @Expose
    private String official_code;
    @SerializedName("oje_month")
    @Expose
    private String oje_month;
    @SerializedName("oje_status")
    @Expose
    private String oje_status;

    @SerializedName("oje_title")
    @Expose
    private String oje_title;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("url")
    @Expose
    private String url;
    /**
     * Kept as the String received; nothing here turns it into a boolean.
     */
    @SerializedName("is_clickable")
    @Expose
    private String is_clickable;
    @SerializedName("score")
    @Expose
    private String score;
    @SerializedName("user_id")
    @Expose
    private String user_id;

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getOfficial_code() {
        return official_code;
    }

    public String getOje_month() {
        return oje_month;
    }

    public String getOje_status() {
        return oje_status;
    }

    public String getOje_title() {
        return oje_title;
    }

    public String getPhone() {
        return phone;
    }

    public String getUrl() {
        return url;
    }


    public String getIs_clickable() {
        return is_clickable;
    }

    public String getScore() {
        return score;
    }

    public String getUser_id() {
        return user_id;
    }

    /**
     * Only a status equal to "pending" in any letter case, such as "PENDING", returns false; a
     * null status, an empty one or any other text returns true.
     */
    public Boolean getIsCompleted(){
        if(oje_status !=null && oje_status.equalsIgnoreCase("pending")){
            return false;
        }else {
            return true;
        }

    }

    /**
     * String concatenation writes a null part as "null". Then replace turns each "__" into "_", so
     * an empty month gives "Audit__A B (7)", which becomes "Audit_A B (7)".
     */
    public String getTitle() {
        return ((getOje_title() + "_" + getOje_month() + "_" + getFirstname() + " " + getLastname() + " (" + official_code + ")").replace("__", "_"));
    }

    /**
     * Changing the status here changes what getIsCompleted reports for this object.
     */
    public void setOje_status(String oje_status){
        this.oje_status=oje_status;
    }
}
