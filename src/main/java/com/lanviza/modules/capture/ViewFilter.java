/*
 * Holds the view ids to leave out of captures and answers whether a view carries one, either
 * itself or through any ancestor. getIgnoredIds returns the live set, so changes made through it
 * affect later checks.
 */
package com.lanviza.modules.capture;

import android.view.View;
import android.view.ViewParent;

import java.util.HashSet;
import java.util.Set;

/**
 * A class for filtering views
 */
public class ViewFilter {

    private Set<Integer> ignoredIds = new HashSet<Integer>();

    public boolean hasNoIgnoredIds() {
        return ignoredIds.isEmpty();
    }

    public boolean isIgnored(View view) {
        return ignoredIds.contains(view.getId());
    }

    /**
     * Walks up the parents, checking ids only on those that are Views. The walk stops at a null
     * parent or at a repeated parent, and in both cases returns false.
     */
    public boolean isIgnoredOrInIgnoredAncestor(View view) {
        int secureViewId = view.getId();
        if (ignoredIds.contains(secureViewId)) {
            return true;
        }
        Set<ViewParent> visitedAncestors = new HashSet<ViewParent>(16);
        for (ViewParent current = view.getParent(); current != null; ) {
            visitedAncestors.add(current);
            if (current instanceof View) {
                int currentId = ((View) current).getId();
                if (ignoredIds.contains(currentId)) {
                    return true;
                }
            }
            current = current.getParent();
            // avoids infinite loop if tree is recursive somehow
            if (visitedAncestors.contains(current)) {
                break;
            }
        }
        return false;
    }

    public void addIgnoredId(Integer id) {
        ignoredIds.add(id);
    }

    public Set<Integer> getIgnoredIds() {
        return ignoredIds;
    }
}
