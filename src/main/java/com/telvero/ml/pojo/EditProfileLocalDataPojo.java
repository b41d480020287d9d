/*
 * One editable profile field as held locally: its key and current value, its display label,
 * whether it can be changed and is mandatory, a validation rule, allowed values, field type,
 * display order, and a picture path, all as Strings and Serializable.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;

public class EditProfileLocalDataPojo implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Every field starts as "", so a getter returns an empty string, never null, unless a setter
	 * was given null.
	 */
	private String field_changeable="";
	/**
	 * Flags such as changeable and mandatory, and the order number, are Strings, so callers
	 * compare text or parse numbers themselves; nothing here restricts their values.
	 */
	private String field_mandatory="";
	private String field_display_text="";
	private String key_value="";
	private String key="";
	private String validate="";
	/**
	 * Possible values are held as a single String; any splitting into choices happens outside this
	 * class.
	 */
	private String possible_values="";
	private String field_type="";
	private String field_order="";

	public String getField_changeable() {
		return field_changeable;
	}
	public void setField_changeable(String field_changeable) {
		this.field_changeable = field_changeable;
	}
	public String getField_mandatory() {
		return field_mandatory;
	}
	public void setField_mandatory(String field_mandatory) {
		this.field_mandatory = field_mandatory;
	}
	public String getField_display_text() {
		return field_display_text;
	}
	public void setField_display_text(String field_display_text) {
		this.field_display_text = field_display_text;
	}
	public String getKey_value() {
		return key_value;
	}
	public void setKey_value(String key_value) {
		this.key_value = key_value;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}

	public String getValidate() {
		return validate;
	}
	public void setValidate(String validate) {
		this.validate = validate;
	}
	/**
	 * These accessors use picture_path, which is declared at the end of the class and also
	 * defaults to "".
	 */
	public String getPicture_path() {
		return picture_path;
	}
	public void setPicture_path(String picture_path) {
		this.picture_path = picture_path;
	}

	public String getPossible_values() {
		return possible_values;
	}
	public void setPossible_values(String possible_values) {
		this.possible_values = possible_values;
	}

	public String getField_type() {
		return field_type;
	}
	public void setField_type(String field_type) {
		this.field_type = field_type;
	}

	public String getField_order() {
		return field_order;
	}
	public void setField_order(String field_order) {
		this.field_order = field_order;
	}
	/**
	 * Declared last but initialised with the other fields when an instance is created, so the
	 * getter never sees null before the setter is called.
	 */
	private String picture_path="";

}
