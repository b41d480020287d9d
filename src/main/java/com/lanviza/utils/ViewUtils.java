/*
 * Walks view hierarchies recursively. findViewsByClass is the core walk, and the name and id
 * searches filter its full list of views. buildViewTree runs a parallel recursion that turns each
 * visible, unfiltered view into a ViewTree node with screen bounds, collecting resource id names
 * on the way.
 */
package com.lanviza.utils;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.lanviza.modules.capture.ViewFilter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Searches of a view hierarchy, and the view tree sent with a screenshot. Every search includes
 * the root view itself and goes depth first in child order.
 */
public final class ViewUtils {

	private ViewUtils() {
	}

	public static <T extends View> ArrayList<T> findViewsByClass(View root, Class<T> type) {
		ArrayList<T> result = new ArrayList<T>();
		collectByClass(root, type, result);
		return result;
	}

	private static <T extends View> void collectByClass(View view, Class<T> type, List<T> result) {
		// A view is added before its children, so a group always comes before everything inside
		// it.
		if (type.isInstance(view)) {
			result.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectByClass(group.getChildAt(i), type, result);
			}
		}
	}

	/** Views whose class, or one of its superclasses, has the given simple name. */
	public static List<View> findViewsByName(View root, String simpleName) {
		List<View> result = new ArrayList<View>();
		for (View view : findViewsByClass(root, View.class)) {
			// Walking the superclasses lets a subclass match its parent's name too; the break
			// keeps a view from being added twice when several classes in its chain share the
			// name.
			for (Class<?> c = view.getClass(); c != null; c = c.getSuperclass()) {
				if (c.getSimpleName().equals(simpleName)) {
					result.add(view);
					break;
				}
			}
		}
		return result;
	}

	public static List<View> findViewsById(View root, int id) {
		List<View> result = new ArrayList<View>();
		for (View view : findViewsByClass(root, View.class)) {
			// Several views may share an id, so all of them are returned; View.NO_ID matches every
			// view that has no id.
			if (view.getId() == id) {
				result.add(view);
			}
		}
		return result;
	}

	/** The view's index among its parent's children, or -1 when it has no parent group. */
	public static int indexInParent(View view) {
		// A view whose parent is not a ViewGroup, such as a window's top view, also gets -1.
		if (!(view.getParent() instanceof ViewGroup)) {
			return -1;
		}
		return ((ViewGroup) view.getParent()).indexOfChild(view);
	}

	/**
	 * The tree of the given windows under one root of width by height. Views the filter ignores,
	 * with their children, and hidden views are left out. The id names of the views in the tree
	 * are added to ids.
	 */
	public static ViewTree buildViewTree(List<View> windows, ViewFilter filter, int width, int height, HashSet<String> ids) {
		// The root carries no id and covers 0,0 to width,height; each window becomes one of its
		// children, in list order.
		ViewTree root = new ViewTree("", null, new Rect(0, 0, width, height));
		for (View window : windows) {
			addNode(root, window, filter, ids);
		}
		return root;
	}

	private static void addNode(ViewTree parent, View view, ViewFilter filter, HashSet<String> ids) {
		// Only VISIBLE passes, and a skipped view takes its subtree with it; alpha is not checked,
		// so a view faded to 0 still appears.
		if (view.getVisibility() != View.VISIBLE || filter.isIgnored(view)) {
			return;
		}
		// Screen coordinates: a 200 by 100 view at (40, 300) gets Rect(40, 300, 240, 400).
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		String idName = idName(view);
		// ids is a set, so an id name shared by several views is added once.
		if (idName != null) {
			ids.add(idName);
		}
		ViewTree node = new ViewTree(view.getClass().getName(), idName,
				new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight()));
		parent.getChildren().add(node);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				addNode(node, group.getChildAt(i), filter, ids);
			}
		}
	}

	private static String idName(View view) {
		if (view.getId() == View.NO_ID) {
			return null;
		}
		try {
			// Returns only the entry part of the resource name, without the package or type.
			return view.getResources().getResourceEntryName(view.getId());
		} catch (Resources.NotFoundException e) {
			// generated ids have no name
			return null;
		}
	}
}
