/*
 * Three mutable text fields with plain accessors and only the default constructor, so all start
 * null until set. The field names do not describe what the fields hold, so callers must go by the
 * mapping, not the names.
 */
package com.telvero.ml.dbpojo;

/**
 * The module of a game course: name is the content file, mobile the module id and email the lesson name.
 */
public class ContactPojo {
    private String name;
    private String mobile;
    private String email;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
