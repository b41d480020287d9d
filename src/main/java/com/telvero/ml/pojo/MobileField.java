/*
 * Describes one form field received as JSON: Gson fills each property from the key named in its
 * @SerializedName, and value holds the field's current content, which getValue and setValue read
 * and change. All eight properties are strings with no initial value, so a key absent from the
 * JSON leaves its property null.
 */
package com.telvero.ml.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MobileField {
    @SerializedName("field_changeable")
    @Expose
    private String fieldChangeable;
    /**
     * field_order is text, and sorting fields by it as strings would put "10" before "2", so a
     * caller ordering fields must parse it to a number first.
     */
    @SerializedName("field_order")
    @Expose
    private String fieldOrder;
    /**
     * The mandatory, changeable and validate values are likewise raw strings; this class holds no
     * rule for which values mean true, and possible_values is stored unsplit.
     */
    @SerializedName("field_mandatory")
    @Expose
    private String fieldMandatory;
    @SerializedName("field_display_text")
    @Expose
    private String fieldDisplayText;
    @SerializedName("field_type")
    @Expose
    private String fieldType;
    @SerializedName("possible_values")
    @Expose
    private String possibleValues;
    @SerializedName("validate")
    @Expose
    private String validate;

    @Expose
    @SerializedName("value")
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getFieldChangeable() {
        return fieldChangeable;
    }

    public void setFieldChangeable(String fieldChangeable) {
        this.fieldChangeable = fieldChangeable;
    }

    public String getFieldMandatory() {
        return fieldMandatory;
    }

    public void setFieldMandatory(String fieldMandatory) {
        this.fieldMandatory = fieldMandatory;
    }

    public String getFieldDisplayText() {
        return fieldDisplayText;
    }

    public void setFieldDisplayText(String fieldDisplayText) {
        this.fieldDisplayText = fieldDisplayText;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getPossibleValues() {
        return possibleValues;
    }

    public void setPossibleValues(String possibleValues) {
        this.possibleValues = possibleValues;
    }

    public String getValidate() {
        return validate;
    }

    public void setValidate(String validate) {
        this.validate = validate;
    }

    public String getFieldOrder() {
        return fieldOrder;
    }

    public void setFieldOrder(String fieldOrder) {
        this.fieldOrder = fieldOrder;
    }

}
