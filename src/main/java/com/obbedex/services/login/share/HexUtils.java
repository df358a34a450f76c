package com.obbedex.services.login.share;

import com.obbedex.services.util.CommonUtil;

import java.io.UnsupportedEncodingException;

/**
 * Hex text for the shared login records: two lower-case digits per byte.
 */
public class HexUtils {
    public static String byteArrToHexStr(byte[] bytes) throws UnsupportedEncodingException {
        return CommonUtil.toHexString(bytes);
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
            // Character.digit accepts both cases and returns -1 for a non-hex character. For
            // example, "0aFF" parses to {0x0a, (byte) 0xff}.
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            // "7f" gives 127, and "ff" gives 255, which the cast stores as -1.
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }
}
