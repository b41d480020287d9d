/*
 * Groups five values of one pending item in mutable fields. It can be built empty and filled
 * through setters, or filled in a single constructor call.
 */
package com.telvero.ml.dbpojo;

import java.util.ArrayList;

/**
 * A course redo waiting for upload: name is the course id, type the redo type, code the module, items the redo times, note the progress.
 */
public class InfoBundle {
    private String name;
    private String type;
    private String code;
    /**
     * The list is stored by reference in both the constructor and setItems, and getItems returns
     * that same list, so changes made through any holder show up everywhere.
     */
    private ArrayList<String> items;
    private String note;

    public InfoBundle() {
    }

    public InfoBundle(String name, String type, String code, ArrayList<String> items, String note) {
        this.name = name;
        this.type = type;
        this.code = code;
        this.items = items;
        this.note = note;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
