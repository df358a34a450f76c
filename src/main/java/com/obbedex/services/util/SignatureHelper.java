/*
 * Computes the MD5 of the application's first signing certificate and returns it as lowercase hex.
 * When any step fails, such as missing package info or no signatures, it returns an empty string.
 */
package com.obbedex.services.util;

import android.content.Context;
import android.content.pm.Signature;

import com.obbedex.services.core.MuMuApiImpl;

import java.security.MessageDigest;

public class SignatureHelper {
    public static String getLocalSignMd5() {
        String str = "";
        try {
            Context application = MuMuApiImpl.getApplication();
            String packageName = application.getPackageName();
            Signature[] signatureArr = application.getPackageManager().getPackageInfo(packageName, 64).signatures;
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(signatureArr[0].toByteArray());
            return bytesToHex(instance.digest());
        } catch (Exception e) {
            DebugLog.innerError("getLocalSign failed : " + e.getMessage());
            return str;
        }
    }

    private static String bytesToHex(byte[] bArr) {
        if (bArr == null) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder(bArr.length * 2);
        for (int i : bArr) {
            // Masking with 255 turns a negative byte into 0 to 255, e.g. -1 gives ff. Single-digit
            // values get a leading 0, e.g. 10 gives 0a, so each byte yields two chars.
            String toLowerCase = Integer.toString(i & 255, 16).toLowerCase();
            if (toLowerCase.length() == 1) {
                stringBuilder.append("0");
            }
            stringBuilder.append(toLowerCase);
        }
        return stringBuilder.toString().trim();
    }
}
