/*
 * Gson model of the reply: the list of items, plus five caption strings that go with the item
 * fields, one for each field except createdDate. Gson sets the private fields from the JSON keys
 * named in @SerializedName, so the class offers only getters; a key missing from the reply leaves
 * its field null.
 */
package com.telvero.ml.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the pull_superignitor switch: the opportunities the user has pushed, and the labels
 * their fields are shown under.
 */
public class IgniterInfo {

    /**
     * The JSON key details fills items; the list is null, not empty, when the key is absent, so
     * callers check before iterating.
     */
    @SerializedName("details")
    @Expose
    private List<IgniterItem> items;

    @SerializedName("nameLabel")
    @Expose
    private String nameLabel;

    @SerializedName("countryLabel")
    @Expose
    private String countryLabel;

    @SerializedName("contactNameLabel")
    @Expose
    private String contactNameLabel;

    @SerializedName("customerContactDetailsLabel")
    @Expose
    private String customerContactDetailsLabel;

    @SerializedName("opportunityDetailsLabel")
    @Expose
    private String opportunityDetailsLabel;

    public List<IgniterItem> getItems() {
        return items;
    }

    public String getNameLabel() {
        return nameLabel;
    }

    public String getCountryLabel() {
        return countryLabel;
    }

    public String getContactNameLabel() {
        return contactNameLabel;
    }

    public String getCustomerContactDetailsLabel() {
        return customerContactDetailsLabel;
    }

    public String getOpportunityDetailsLabel() {
        return opportunityDetailsLabel;
    }

    /**
     * One pushed opportunity.
     */
    public static class IgniterItem {

        @SerializedName("customerName")
        @Expose
        private String name;

        @SerializedName("countryName")
        @Expose
        private String country;

        /**
         * contactName is filled from the JSON key custContactNo.
         */
        @SerializedName("custContactNo")
        @Expose
        private String contactName;

        @SerializedName("custContactDetails")
        @Expose
        private String customerContactDetails;

        @SerializedName("optDetails")
        @Expose
        private String opportunityDetails;

        /**
         * createdDate stays the raw text of the reply; nothing here parses it, and no caption
         * field goes with it.
         */
        @SerializedName("createdDate")
        @Expose
        private String createdDate;

        public String getName() {
            return name;
        }

        public String getCountry() {
            return country;
        }

        public String getContactName() {
            return contactName;
        }

        public String getCustomerContactDetails() {
            return customerContactDetails;
        }

        public String getOpportunityDetails() {
            return opportunityDetails;
        }

        public String getCreatedDate() {
            return createdDate;
        }
    }
}
