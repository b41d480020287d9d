/*
 * Serializable holder of a name, a value and a maximum length, set only through the constructor
 * and read through getters.
 */
package com.telvero.ml;

import java.io.Serializable;

public class NameValueItem implements Serializable {
    String name;
    String value;
    Integer maxLen;

	/**
	 * The arguments are stored unchanged; maxLen may be null.
	 */
	public NameValueItem(String name, String val, Integer maxLen) {
		super();
		this.name = name;
		value = val;
		this.maxLen = maxLen;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public Integer getMaxLen() {
		return maxLen;
	}

}
