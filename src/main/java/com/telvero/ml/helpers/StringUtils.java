package com.telvero.ml.helpers;

public class StringUtils {

	/**
	 * Trim spaces
	 * 
	 * @param value
	 * @return trimmed string
	 */
	public static String trimmed(String value) {
		return value.trim();
	}

	/**
	 * Encode spaces with %20
	 * 
	 * @param url
	 * @return encoded string
	 */
	public static String encodeSpaces(String url) {
		// Outer spaces are dropped first, so " a b " becomes "a%20b".
		String _url = url.trim();
		_url = _url.replaceAll(" ", "%20");
		return _url;
	}
}
