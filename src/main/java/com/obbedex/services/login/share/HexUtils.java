package com.obbedex.services.login.share;

import java.io.UnsupportedEncodingException;

/**
 * Hex text for the shared login records: two lower-case digits per byte.
 */
public class HexUtils {
    private static final byte[] DIGITS = "0123456789abcdef".getBytes();

    public static String byteArrToHexStr(byte[] bytes) throws UnsupportedEncodingException {
        byte[] out = new byte[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = DIGITS[bytes[i] & 0x0f];
        }
        return new String(out, "UTF-8");
    }

    /**
     * Returns null for null, odd-length or non-hex text.
     */
    public static byte[] hexStrToByteArr(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }
}
