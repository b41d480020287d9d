/*
 * Immutable pair of a group name and its id, both fixed in the constructor, with no setters and no
 * null checks.
 */
package com.telvero.ml.discussionforum;

/**
 * A target group of a discussion post: its name, which the post is tagged with, and its id.
 */
public class DiscussionGroup {
    private final String name;
    private final String id;

    public DiscussionGroup(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
