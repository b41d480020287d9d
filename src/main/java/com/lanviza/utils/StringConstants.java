/*
 * Log messages, plus the class, field and view names that the capture module matches views by.
 */
package com.lanviza.utils;

/**
 * Names and messages used by the screenshot capture module.
 */
public final class StringConstants {

	/**
	 * Messages for the two failure logs.
	 */
	public static final String BITMAP_OUT_OF_MEMORY = "Not enough memory for the screenshot bitmap";
	public static final String CAPTURE_ERROR = "Error while capturing the screenshot";
	/** Class name of the views whose screen bounds are reported with a screenshot. */
	public static final String SURFACE_NAME = "SurfaceView";
	/** SurfaceView's private field that holds its SurfaceHolder. */
	public static final String HOLDER_FIELD_NAME = "mSurfaceHolder";
	public static final String REPLACING_HOLDER = "Replacing the surface holder";
	/**
	 * Ends with a space so that a description of the holder can follow it.
	 */
	public static final String REPLACED_HOLDER = "Replaced the surface holder ";
	/** A SurfaceView that renders with OpenGL without being a GLSurfaceView (SDL's). */
	public static final String GL_VIEW_CLASS = "org.libsdl.app.SDLSurface";
	/** Only plain SurfaceViews, which are drawn through their holder's canvas, get a buffered holder. */
	public static final String HOLDER_VIEW_CLASS = "android.view.SurfaceView";

	private StringConstants() {
	}
}
