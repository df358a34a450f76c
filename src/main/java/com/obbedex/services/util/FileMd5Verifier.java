/*
 * Checks a file's contents against an expected MD5 hex string, ignoring letter case. An empty
 * expected value, a missing or non-regular file, or any read failure makes the check fail.
 */
package com.obbedex.services.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileMd5Verifier {
    public static boolean verifyMd5(File file, String expectedMd5) {
        if (TextUtils.isEmpty(expectedMd5)) {
            return false;
        }
        return expectedMd5.equalsIgnoreCase(computeMd5(file));
    }

    private static String computeMd5(File file) {
        if (file == null || !file.exists() || !file.isFile()) {
            return "";
        }
        byte[] buffer = new byte[8192];
        InputStream inputStream = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            inputStream = new FileInputStream(file);
            while (true) {
                int read = inputStream.read(buffer);
                // read returns -1 at end of file, which ends the loop.
                if (read <= 0) {
                    break;
                }
                digest.update(buffer, 0, read);
            }
            // BigInteger drops leading zeros, so the hex is left-padded to 32 chars: a digest
            // starting 0x0a gives a 31-char string, which %32s pads with a space that is then
            // replaced by 0.
            return String.format("%32s", new BigInteger(1, digest.digest()).toString(16)).replace(' ', '0');
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }
}
