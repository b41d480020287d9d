/*
 * Decrypts an AES-encrypted file into a new file. The caller's key string is hashed with MD5 into
 * a 32-character hex string, and the bytes of that string become the AES key. The whole input file
 * is read into memory, and the cipher output is streamed to the output file in 1 KB chunks. Every
 * error is printed rather than thrown, so callers get no failure signal.
 */
package com.telvero.ml.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesFileCipher {

    /**
     * Recreated on every decryptFile call, so no cipher state carries over from one file to the
     * next.
     */
    Cipher cipher = null;

    public AesFileCipher() {

    }

    private static String md5Hex (String message) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance ("MD5");
        // Zero-pads to 32 hex digits so the key length never varies; a digest whose first byte is
        // 0x0a would otherwise lose its leading zero.
        return String.format("%032x", new BigInteger(1, md.digest(message.getBytes())));
    }

    public void decryptFile(String key, String inFilePath, String outFilePath, File dir) {
        try {
            String dirPath = dir.toString();
            // NoPadding means the input length must be a whole number of 16-byte blocks; otherwise
            // doFinal throws and the catch only prints it.
            cipher = Cipher.getInstance ("AES/ECB/NoPadding");
            String keyDigest = md5Hex (key);
            // The 32 ASCII hex characters give 32 key bytes, which makes this a 256-bit AES key.
            SecretKeySpec secretKey = new SecretKeySpec (keyDigest.getBytes (), "AES");
            // Paths are joined by plain concatenation, so names must start with a slash, e.g. dir
            // "/x/c" plus "/5.txt".
            File inFile = new File(dirPath + inFilePath);
            File outFile = new File(dirPath + outFilePath);

            //read encrypted bytes
            byte[] contents = readFileBytes(inFile);
            String encBase64 = Base64.encodeToString(contents, Base64.DEFAULT);

            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] decodedVal = Base64.decode(encBase64, Base64.DEFAULT);

            // write deciphered bytes to file
            OutputStream out = new FileOutputStream(outFile);
            InputStream in = new ByteArrayInputStream(decodedVal);

            byte[] block = new byte[1024];
            int count;
            while ((count = in.read(block)) > 0) {
                byte[] temp = cipher.update(block, 0, count);
                out.write(temp);
                out.flush();
            }
            byte[] temp = cipher.doFinal();
            out.write(temp);
            in.close();
            out.close();
        }
        catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Sizes the buffer from the file length; if opening or reading fails, the array is still
     * returned, zero-filled.
     */
    public byte[] readFileBytes (File file) {
        byte [] data = new byte [(int) file.length ()];
        try {
            FileInputStream fileInputStream = new FileInputStream (file);
            fileInputStream.read (data);
            fileInputStream.close ();
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return data;
    }
}
