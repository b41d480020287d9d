/*
 * Stores downloaded images as files under the app's cache directory, in a subfolder named by the
 * channel, with each file named by SdkHelper.sha1 of its URL. loadImage fills that file through
 * SdkHelper.downloadWithRetry. fetchBitmap calls loadImage first and then decodes the same path.
 * Both go through cacheFile, so the path that is written and the path that is read always match. A
 * file that exists with a non-zero length counts as cached and is never downloaded again.
 */
package com.syleza.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads in-app images into the app's cache, one folder per channel and one file per URL, so a
 * message can show them without waiting for the network.
 */
public class ImageLoader {

    /**
     * Both public paths derive the file here, so one URL and channel always map to the same file;
     * the channel folder is created on first use.
     */
    private static File cacheFile(Context context, String url, String channel) {
        File dir = new File(context.getCacheDir(), channel);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, SdkHelper.sha1(url));
    }

    /**
     * Downloads url into the channel's folder unless it is there already. An empty URL does nothing.
     */
    protected static void loadImage(Context context, String url, String channel) throws IOException {
        if (url == null || url.equals("")) {
            return;
        }
        File file = cacheFile(context, url, channel);
        // A zero-length file counts as not cached, so an empty file left at this path is
        // downloaded over instead of being returned.
        if (file.exists() && file.length() > 0) {
            return;
        }
        byte[] bytes = SdkHelper.downloadWithRetry(url);
        // An empty body is raised as an error rather than written, since an empty file would count
        // as not cached anyway.
        if (bytes.length == 0) {
            throw new IOException("no image at " + url);
        }
        // closeQuietly in the finally closes the stream even when write throws, and that
        // IOException still reaches the caller.
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            SdkHelper.closeQuietly(out);
        }
    }

    /**
     * The cached image of url, downloaded first if it is not cached yet; FileNotFoundException when
     * it can be neither downloaded nor decoded.
     */
    protected static Bitmap fetchBitmap(Context context, String url, String channel) throws FileNotFoundException {
        try {
            loadImage(context, url, channel);
        } catch (IOException e) {
            // A failed download becomes FileNotFoundException, the only checked exception this
            // method declares; the original message is kept in the text.
            throw new FileNotFoundException("cannot download " + url + ": " + e.getMessage());
        }
        File file = cacheFile(context, url, channel);
        // decodeFile gives null when the file is missing or cannot be decoded as an image, and
        // both cases end in the same exception.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            throw new FileNotFoundException("no image cached for " + url);
        }
        return bitmap;
    }
}
