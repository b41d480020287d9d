/*
 * Plain node of the screenshot's view tree. ViewUtils.buildViewTree creates the nodes and appends
 * children through getChildren, which returns the node's own mutable list.
 */
package com.lanviza.utils;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of a captured view hierarchy: the view's class, its id name (or null) and its screen
 * bounds, with its children in drawing order. The root stands for the whole screenshot.
 */
public class ViewTree {

	private final String className;
	private final String idName;
	private final Rect bounds;
	private final List<ViewTree> children = new ArrayList<ViewTree>();

	public ViewTree(String className, String idName, Rect bounds) {
		// bounds is kept as the given object and not copied; idName may be null.
		this.className = className;
		this.idName = idName;
		this.bounds = bounds;
	}

	public String getClassName() {
		return className;
	}

	public String getIdName() {
		return idName;
	}

	public Rect getBounds() {
		return bounds;
	}

	public List<ViewTree> getChildren() {
		return children;
	}
}
