/*
 * Stand-in for MPAndroidChart (com.github.philjay:MPAndroidChart 3.x), which no Maven repository here serves.
 * Only the members the app calls, under the library's real names; written from the app's calls.
 */
package com.github.mikephil.charting.components;

/** A part of a chart that can be switched off. */
public abstract class ComponentBase {
    /**
     * The flag is never read when drawing, unlike the library, which skips a disabled part.
     */
    protected boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
