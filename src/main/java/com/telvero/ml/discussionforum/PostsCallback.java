/*
 * Declares the single callback that delivers a loaded list of discussion groups.
 */
package com.telvero.ml.discussionforum;

import java.util.ArrayList;

public interface PostsCallback {
    public void onPostsLoaded(ArrayList<DiscussionGroup> groupList);
}
