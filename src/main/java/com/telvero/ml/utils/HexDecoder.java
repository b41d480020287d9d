/*
 * Lazily created singleton that turns a hex string back into text.
 */
package com.telvero.ml.utils;

class HexDecoder {
	private static HexDecoder instance;

	private HexDecoder() {
	}

	public static HexDecoder getInstance() {
		if (instance == null) {
			instance = new HexDecoder();
		}

		return instance;
	}

	public String hexToString(String input) {
		byte[] bytes = new byte[input.length() / 2];
		int byteCount = 0;

		for (int i = 0; i < input.length(); i+=2) {
			// Byte.parseByte accepts only 00 to 7f: "7f" gives 127, while "80" throws. Odd-length
			// input fails on the last pair.
			bytes[byteCount] = Byte.parseByte(input.substring(i, i+2), 16);
			byteCount++;
		}

		return new String(bytes);
	}

	private static final char[] hexDigits = "0123456789abcdef".toCharArray();
}
