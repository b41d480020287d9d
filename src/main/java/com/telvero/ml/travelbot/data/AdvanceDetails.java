/*
 * Holds one cash-and-card advance line of a travel request. Gson reads it from the server through
 * the @SerializedName keys, and toJson writes it back under the same keys. SummaryAdapter shows
 * its currency, amounts and instructions.
 */
package com.telvero.ml.travelbot.data;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdvanceDetails implements Serializable {

    /**
     * No setter exists, so the id is either filled by Gson from the "advanceId" key or stays "0"
     * for a line made on the device.
     */
    @Expose
    @SerializedName("advanceId")
    private String advanceId = "0";
    @Expose
    @SerializedName("advanceCurrency")
    private String currency = "";
    @Expose
    @SerializedName("cashAmount")
    private Integer cashAmount = 0;
    @Expose
    @SerializedName("cardAmount")
    private Integer cardAmount = 0;
    @Expose
    @SerializedName("specialInstructions")
    private String specialInstructions = "";

    public String getAdvanceId() {
        return advanceId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Integer getCashAmount() {
        return cashAmount;
    }

    public void setCashAmount(Integer cashAmount) {
        this.cashAmount = cashAmount;
    }

    public Integer getCardAmount() {
        return cardAmount;
    }

    public void setCardAmount(Integer cardAmount) {
        this.cardAmount = cardAmount;
    }

    public String getSpecialInstructions() {
        return specialInstructions;
    }

    public void setSpecialInstructions(String specialInstructions) {
        this.specialInstructions = specialInstructions;
    }

    /**
     * Builds the object by hand with the same five keys the fields are read under. A null amount
     * or string set through a setter goes in as a JSON null entry. If anything throws, the
     * exception is printed and the object filled so far is returned.
     */
    public JsonObject toJson() {

        JsonObject jsonData = new JsonObject();
        try {
            jsonData.addProperty("advanceCurrency", this.currency);
            jsonData.addProperty("specialInstructions", this.specialInstructions);
            jsonData.addProperty("cardAmount", this.cardAmount);
            jsonData.addProperty("cashAmount", this.cashAmount);
            jsonData.addProperty("advanceId", this.advanceId);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);

        }
        return jsonData;
    }
}
