/*
 * Holds the constant shared across the modules; the private constructor keeps the class from being
 * instantiated.
 */
package com.lanviza;

/**
 * Constants shared by the LanviZa modules.
 */
public final class LanviZaConstants {

	/** Tag of the modules' log lines. */
	public static final String LOG_TAG = "LanviZa";

	private LanviZaConstants() {
	}
}
