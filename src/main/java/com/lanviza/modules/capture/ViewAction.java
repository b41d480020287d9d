/*
 * Common undo step of the capture restorers, each of which holds what remove() needs to put its
 * view back.
 */
package com.lanviza.modules.capture;

/**
 * Undoes one change made to a view for a screenshot.
 */
public interface ViewAction {
	void remove();
}
