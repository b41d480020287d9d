/*
 * Stand-in for MPAndroidChart (com.github.philjay:MPAndroidChart 3.x), which no Maven repository here serves.
 * Only the members the app calls, under the library's real names; written from the app's calls.
 */
package com.github.mikephil.charting.components;

/** The legend of a chart. */
public class Legend extends ComponentBase {
}
