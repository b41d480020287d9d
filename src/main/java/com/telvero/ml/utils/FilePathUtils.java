/*
 * Resolves a picker or camera Uri to a readable file path, trying the file scheme, then the
 * documents providers' ids, then the "_data" column, and copying the content into the cache
 * directory when none of these gives a usable path. getPath is the entry point, and getDataColumn
 * and copyToCache are its helpers. Each helper opens and closes its own cursor. A path found by
 * lookup is returned only if the file exists on disk, so a stale column value also falls through
 * to the copy.
 */
package com.telvero.ml.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Finds the file behind a Uri returned by a picker or the camera. When the provider exposes no
 * file path, the content is copied into the app's cache folder and that copy's path is returned.
 */
public class FilePathUtils {

    /** The file path of the Uri, or null when it has no content. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // File Uris already hold the path, which is returned without checking that the file
        // exists.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Document ids have the form "type:rest". For example, "primary:DCIM/a.jpg" splits
            // into "primary" and "DCIM/a.jpg" and becomes the external storage directory plus
            // "/DCIM/a.jpg".
            String[] split = docId.split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Only the primary volume is mapped. Ids on other volumes leave path null, so the
                // content is copied instead.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    path = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // An id starting with "raw:" already carries a path; substring(4) drops those four
                // characters.
                if (docId.startsWith("raw:")) {
                    path = docId.substring(4);
                } else {
                    // Any other downloads id must be numeric, to be appended to the public
                    // downloads Uri. A non-numeric id throws NumberFormatException and leaves path
                    // null, which leads to the copy.
                    try {
                        Uri contentUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                        path = getDataColumn(context, contentUri, null, null);
                    } catch (NumberFormatException e) {
                        path = null;
                    }
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri != null) {
                    path = getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = getDataColumn(context, uri, null, null);
        }
        // Checking that the file exists guards against column values that point to files that are
        // missing or unreadable.
        if (path != null && new File(path).exists()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    /**
     * Returns the "_data" value of the first row. It returns null when the query gives no cursor,
     * no rows or no such column, or when it throws; a throw is logged at debug level.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("_data");
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (Exception e) {
            AppLog.logDebug("no file path for " + uri);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        String name = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only DISPLAY_NAME was asked for, so it is column 0 of the first row.
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            AppLog.logDebug("no display name for " + uri);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (name != null) {
            // Keeping only the last path segment means a display name containing slashes still
            // lands directly in the cache directory.
            name = new File(name).getName();
        }
        if (name == null) {
            // With no display name, the millisecond timestamp keeps the generated name distinct
            // from earlier copies.
            name = "picked_" + System.currentTimeMillis();
        }
        // A copy with the same name replaces the earlier one, since FileOutputStream truncates an
        // existing file.
        File out = new File(context.getCacheDir(), name);
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            OutputStream os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int read;
            // Copies in chunks of up to 8192 bytes and writes only the count read each time, until
            // read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
            os.close();
            in.close();
            return out.getAbsolutePath();
        } catch (Exception e) {
            AppLog.logError("" + e.getMessage());
            return null;
        }
    }
}
