package com.telvero.ml.utilites;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier {


    /**
     * Copies an asset to the same relative path under the files directory. Any existing file is
     * truncated and overwritten.
     */
    public static boolean copyAssetToFiles(Context context, String sourceFilename) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(sourceFilename);
            File outFile = new File(getFilesDirPath(context), sourceFilename);
            // Creates the parent directories because sourceFilename may include subfolders, such
            // as "a/b.txt".
            File outFileDir = new File(outFile.getParent());
            if (!outFileDir.exists()) {
                outFileDir.mkdirs();
            }
            out = new FileOutputStream(outFile);
            copyStream(in, out);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return false;
        } finally {
            // Both streams are closed whether or not the copy succeeded. Failures while closing
            // are ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // NOOP
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // NOOP
                }
            }
        }
        return true;
    }

    /**
     * Reads from in and writes to out; neither stream is closed here.
     *
     * @param in InputStream to read from
     * @param out OutputStream to write to.
     * @throws IOException
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        // Writes only the bytes actually read, because the last read may be short. For example,
        // 2500 bytes is written as 1024, 1024, then 452.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Returns path of the directory containing the generic files for the app
     * (same as what you get from {@link android.content.Context#getFilesDir()#getAbsolutePath()}
     * @param context to access app resources
     * @return absolute path to directory
     */
    public static String getFilesDirPath(Context context) {
        return  context.getFilesDir().getAbsolutePath();
    }

    /**
     * Screen height minus the status bar, for example 1920 - 72 = 1848. If the dimen is missing,
     * id is 0 and nothing is subtracted.
     */
    public static int getContentHeight(final Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;

        if (id > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(id);
        }

        return metrics.heightPixels - statusBarHeight;
    }

}
