/*
 * Computes an HMAC-SHA256 signature of a string under a secret key and returns it as lowercase
 * hex; any failure is logged and yields "".
 */
package com.netease.yofun.support;

import android.text.TextUtils;

import com.netease.yofun.external.Lgs;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSigner {

    /**
     * Null or empty data returns "" without signing. Both strings are encoded with the platform
     * default charset, and a null secret throws inside the try, so it also ends as "". A
     * successful result is 64 hex characters.
     */
    public static String hmacSha256Hex(String secret, String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        String result;
        try {
            result = toHex(hmac("HmacSHA256", secret.getBytes(), data.getBytes()));
        } catch (Exception e) {
            result = "";
            Lgs.e(e);
        }
        return result;
    }

    private static String toHex(final byte[] data) {
        final char[] hexDigits = "0123456789abcdef".toCharArray();
        final char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Masking maps signed bytes to 0-255, e.g. byte -1 becomes 255 and is written as "ff",
            // high nibble first.
            int b = data[i] & 0xFF;
            out[i * 2] = hexDigits[b >>> 4];
            out[i * 2 + 1] = hexDigits[b & 0xF];
        }
        return new String(out);
    }

    private static byte[] hmac(final String algorithm, final byte[] key, final byte[] message)
            throws InvalidKeyException, NoSuchAlgorithmException {
        final Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key, algorithm));
        return mac.doFinal(message);
    }
}
