/*
 * A grouped result for the explore listing: parentList orders the group labels, childList maps
 * each label to its ExploreDetailsPojo entries, and isCourseFound tells whether any course
 * matched.
 */
package com.telvero.ml.pojo;

import java.util.ArrayList;
import java.util.HashMap;

public class ExploreCourseList {

	 private ArrayList<String> parentList = new ArrayList<String>();
	 /**
	  * Package-private rather than private, so code in the same package can replace the map
	  * without using setChildList.
	  */
	 HashMap<String, ArrayList<ExploreDetailsPojo>> childList = new HashMap<String, ArrayList<ExploreDetailsPojo>>();
	 /**
	  * Starts false and changes only through setCourseFound; nothing here derives it from whether
	  * childList has entries.
	  */
	 private boolean isCourseFound = false;

	public ArrayList<String> getParentList() {
		return parentList;
	}

	public void setParentList(ArrayList<String> parentList) {
		this.parentList = parentList;
	}

	public HashMap<String, ArrayList<ExploreDetailsPojo>> getChildList() {
		return childList;
	}

	public void setChildList(HashMap<String, ArrayList<ExploreDetailsPojo>> childList) {
		this.childList = childList;
	}
	
	public boolean isCourseFound() {
		return isCourseFound;
	}

	public void setCourseFound(boolean isCourseFound) {
		this.isCourseFound = isCourseFound;
	}
}
