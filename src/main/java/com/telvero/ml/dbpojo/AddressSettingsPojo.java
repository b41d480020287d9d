/*
 * Carries the seven text fields of one details row as a mutable bean with plain getters and
 * setters. No field is validated, parsed or defaulted, so each stays null until its setter runs.
 */
package com.telvero.ml.dbpojo;

/**
 * Audio, video or book-summary details of a course (mlearning_avb_details).
 */
public class AddressSettingsPojo {
    private String title;
    private String author;
    /**
     * Price is kept as text, so any numeric handling or formatting falls to the caller.
     */
    private String price;
    private String description;
    private String fileName;
    /**
     * formatType and vehicleType are free strings; nothing here restricts them to a known set of
     * values.
     */
    private String formatType;
    private String vehicleType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFormatType() {
        return formatType;
    }

    public void setFormatType(String formatType) {
        this.formatType = formatType;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }
}
