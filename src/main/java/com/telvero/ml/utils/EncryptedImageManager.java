/*
 * Manages per-course decryption of quiz and content images. Course keys live in a
 * password-protected key store file named palmleaf under the app's files directory, one entry per
 * course code. storeSecretKey writes a key, and the two-argument constructor reads one back into
 * secretKey. The decrypt methods turn each "<id>.txt" file into a ".jpg" with AesFileCipher and
 * return comma-joined paths. disableQuizOptions relies on imagePathList, the state left by the
 * last load. The key store reference is static and shared by every instance.
 */
package com.telvero.ml.utils;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebView;

import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedImageManager {
    private String secretKey = "";
    private String imageIdList = "";
    /**
     * Holds the comma-joined paths from the most recent load or decrypt call; disableQuizOptions
     * counts its entries.
     */
    private String imagePathList = "";
    private String textFilePath = "";
    private String imageFilePath = "";
    /**
     * Static, so every instance and storeSecretKey share the last key store loaded.
     */
    static KeyStore keyStore;
    static KeyStore.PasswordProtection keyStoreProtection;

    public EncryptedImageManager() {

    }

    /**
     * A missing entry for the course code makes getEntry return null; the resulting exception is
     * printed and secretKey stays empty.
     */
    public EncryptedImageManager(String courseCode, MlearningApplication application) {
        try {
            keyStore = loadKeyStore(new File(application.getFilesDir().getAbsolutePath().toString()).toString() + "/palmleaf", "palmleaf");
            keyStoreProtection = new KeyStore.PasswordProtection("palmleaf".toCharArray());
            KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry(courseCode, keyStoreProtection);
            SecretKey mySecretKey = secretKeyEntry.getSecretKey();
            byte[] myBytes = mySecretKey.getEncoded();
            // The stored key bytes are turned back into the string that AesFileCipher hashes,
            // mirroring the UTF-8 encoding in storeSecretKey.
            String s = new String(myBytes);
            System.out.println("Found Key");
            secretKey = s;
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public static void storeSecretKey(MlearningApplication application, String coursecode, String sk) {
        try {
            File file = new File(application.getFilesDir().getAbsolutePath().toString());
            String dirPath = file.toString();
            dirPath = dirPath + "/palmleaf";
            keyStore = loadKeyStore(dirPath, "palmleaf");
            byte[] key = (sk).getBytes("UTF-8");
            SecretKeySpec secretKey = new SecretKeySpec(key, 0, key.length, "AES");
            System.out.println("Stored Key:\t" + secretKey);
            KeyStore.SecretKeyEntry secretKeyEntry = new KeyStore.SecretKeyEntry(secretKey);
            keyStoreProtection = new KeyStore.PasswordProtection("palmleaf".toCharArray());
            // Storing again under the same course code replaces the earlier key.
            keyStore.setEntry(coursecode, secretKeyEntry, keyStoreProtection);

            // The whole key store is rewritten to disk, so the new entry survives app restarts.
            FileOutputStream fos = new FileOutputStream(dirPath);
            keyStore.store(fos, "palmleaf".toCharArray());
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * A missing file is created as an empty key store and saved at once, so later loads find a
     * file to open.
     */
    private static KeyStore loadKeyStore(String keyStorePath, String keyStorePassword) throws Exception {
        File keyStoreFile = new File(keyStorePath);
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        if (keyStoreFile.exists()) {
            FileInputStream fis = new FileInputStream(keyStoreFile);
            ks.load(fis, keyStorePassword.toCharArray());
            System.out.println("Existing .keystore file loaded!");
        } else {
            ks.load(null, null);
            FileOutputStream fos = new FileOutputStream(keyStorePath);
            ks.store(fos, keyStorePassword.toCharArray());
            System.out.println("New .keystore file created!");
        }
        return ks;
    }

    /**
     * Deletes every .jpg or .png file directly inside dirPath, matching the extension in any
     * letter case.
     */
    public static void deleteImages(String dirPath) {
        File dir = new File(dirPath);
        if (dir.exists()) {
            try {
                // listFiles returns null when the path is not a directory; the length check then
                // throws, and the catch below absorbs it.
                File[] files = dir.listFiles();
                if (files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        String name = files[i].getName();
                        // A name without a dot gives lastIndexOf -1, so the whole name is the
                        // extension: a file named "png" is deleted too.
                        String exesionOf = name.substring(name.lastIndexOf(".") + 1, name.length());
                        if ("jpg".equalsIgnoreCase(exesionOf) || "png".equalsIgnoreCase(exesionOf)) {
                            files[i].delete();
                            Log.d("file deleted", files[i].getName());
                        }
                    }
                }
            } catch (NullPointerException nullPointerException) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(nullPointerException);
            }
        }
    }

    /**
     * Decrypts every image listed for a course position and returns their output paths. With ids
     * "3,7" and dirPath "/d", the result is "/d/3.jpg,/d/7.jpg".
     */
    public String loadImagePaths(MlearningApplication mlapp, Activity activity, String courseid, Integer displayorder, String dirPath, String coursecode, boolean unLock) {
        imageIdList = mlapp.getSessionManager().getImageIds(Integer.parseInt(courseid), displayorder);
        // When no ids are found, the previous imagePathList value is returned unchanged.
        if (imageIdList.equals("")) {
        } else {
            imagePathList = "";
            String imageList[] = imageIdList.split(",");
            for (int i = 0; i < imageList.length; i++) {
                textFilePath = "/" + imageList[i] + ".txt";
                imageFilePath = "/" + imageList[i] + ".jpg";
                File dirPathNew = new File(AppPreferences.getDocumentPath(activity, coursecode));
                // Returned paths are built from dirPath, while the files themselves are decrypted
                // under the document path for the course.
                imagePathList = imagePathList + dirPath + imageFilePath + ",";
                AesFileCipher aesImageConverter = new AesFileCipher();
                aesImageConverter.decryptFile(secretKey, textFilePath, imageFilePath, dirPathNew);
            }
            // Drops the trailing comma left by the loop.
            imagePathList = imagePathList.substring(0, imagePathList.length() - 1);
        }
        return imagePathList;
    }

    public void disableQuizOptions(String checkedOptionIds, String type, String noOfOptions, WebView webView) {

        StringBuilder javaScript = new StringBuilder();
        javaScript.append("javascript:");

        // In picture and hotspot quizzes, the chosen element is shaded grey and pointer events are
        // turned off on opt1 to optN. N comes from the last image path list, so an image load must
        // run first.
        if ("pictureorhotspot".equals(type)) {
            javaScript.append("document.getElementById('" + checkedOptionIds + "').style.backgroundColor = \"#A1A1A1\";");
            // Splitting an empty list still yields one entry, so at least opt1 is disabled.
            int imageCount = imagePathList.split(",").length;
            for (int optionCount = 1; optionCount <= imageCount; optionCount++) {
                javaScript.append("document.getElementById('opt" + optionCount + "').style.pointerEvents ='none'");
                javaScript.append(";");
            }
            webView.loadUrl(javaScript.toString());
        } else {
            // An invalid option count leaves it at 0, so no options are disabled.
            int optionCount = 0;
            if (AppHelper.isValidString(noOfOptions)) {
                optionCount = Integer.parseInt(noOfOptions);
            }
            for (int i = 1; i <= optionCount; i++) {
                javaScript.append("document.getElementById('opt" + i + "').disabled=true");
                javaScript.append(";");
            }
            if (AppHelper.isValidString(checkedOptionIds)) {
                // Checked ids are separated by "@"; "opt2@opt4" re-checks both options.
                String[] ids = checkedOptionIds.split("@");
                for (int i = 0; i < ids.length; i++) {
                    javaScript.append("document.getElementById('" + ids[i] + "').checked=true");
                    javaScript.append(";");
                }
            }
            // Loaded before the option script, so the action button is disabled first.
            webView.loadUrl("javascript:disableActionButton();");
            webView.loadUrl(javaScript.toString());
        }
    }

    /**
     * Decrypts one image named by filetext into the document path and returns its path under
     * dirPath. Unless unLock is true, existing jpg and png files in dirPath are removed first.
     */
    public String decryptImage(String dirPath, Activity activity, String coursecode, String filetext, boolean unLock) {
        if (!unLock)
            deleteImages(dirPath);
        imagePathList = "";
        textFilePath = "/" + filetext.trim() + ".txt";
        imageFilePath = "/" + filetext.trim() + ".jpg";
        File dirPathNew = new File(AppPreferences.getDocumentPath(activity, coursecode));
        AesFileCipher aesImageConverter = new AesFileCipher();
        aesImageConverter.decryptFile(secretKey, textFilePath, imageFilePath, dirPathNew);
        imagePathList = dirPath + imageFilePath;
        return imagePathList;
    }

    /**
     * Reads and writes inside the learning content folder for courseCode and imageName, and adds a
     * "decrypt" prefix so the output never overwrites the source name.
     */
    public String decryptImageById(MlearningApplication mlapp, Activity activity, String courseid, Integer displayorder, String dirPath, String coursecode, String filetext, String imageName) {
        imagePathList = "";
        textFilePath = "/" + filetext + ".txt";
        imageFilePath = "/" + "decrypt" + imageName + ".jpg";
        File dirPathNew = new File(AppHelper.getLearningContentDir(activity).getAbsolutePath() + "/" + coursecode + "/" + imageName);
        imagePathList = dirPath + imageFilePath;
        AesFileCipher aesImageConverter = new AesFileCipher();
        aesImageConverter.decryptFile(secretKey, textFilePath, imageFilePath, dirPathNew);

        return imagePathList;
    }

    /**
     * Decrypts a comma-separated id list the same way as decryptImageById. A null or empty list
     * returns an empty string.
     */
    public String decryptImages(MlearningApplication mlapp, Activity activity, String courseid, Integer displayOrder, String dirPath, String courseCode, String imageidList, String imageName) {
        imagePathList = "";
        if ((imageidList != null) && !(imageidList.isEmpty())) {
            String[] imageList = imageidList.split(",");
            for (int i = 0; i < imageList.length; i++) {
                textFilePath = "/" + imageList[i] + ".txt";
                imageFilePath = "/" + "decrypt" + imageList[i] + ".jpg";
                File dirPathNew = new File(AppHelper.getLearningContentDir(activity).getAbsolutePath() + "/" + courseCode + "/" + imageName);
                imagePathList = imagePathList + dirPath + imageFilePath + ",";
                AesFileCipher aesImageConverter = new AesFileCipher();
                aesImageConverter.decryptFile(secretKey, textFilePath, imageFilePath, dirPathNew);
            }
            imagePathList = imagePathList.substring(0, imagePathList.length() - 1);
        }

        return imagePathList;
    }
}
