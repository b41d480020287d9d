package com.telvero.ml.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class CourseDatabase {
    private static CourseDatabase instance;
    private final PalmLeafDatabaseHelper helper;
    private SQLiteDatabase db;

    public CourseDatabase(Context context) {
        helper = PalmLeafDatabaseHelper.getInstance(context);
    }

    public static synchronized CourseDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new CourseDatabase(context.getApplicationContext());
        }
        return instance;
    }
}
