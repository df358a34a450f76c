/*
 * Static helpers for MD5 hashing with hex encoding, reading a stream fully into bytes, random
 * numbers and IDs, and raising the soft keyboard. The methods keep no state and do not depend on
 * each other. Passing md5 output to toHexString yields 32 characters, two per digest byte.
 */
package com.obbedex.services.util;

import android.content.Context;
import android.os.SystemClock;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtil {
    public static void ignoreError(Throwable e) {
        //ignore error
    }

    /**
     * 随机生成一个小于n的数字
     */
    public static long randomBelow(long n){
        // Math.random() lies in [0, 1), so the cast truncates to 0..n-1 for positive n: n = 10
        // gives 0 to 9, and n = 0 always gives 0.
        return (long)(Math.random() * n);
    }

    public static byte[] md5(byte[] data) {
        MessageDigest md = null;
        try {
            // A new MessageDigest is made on each call, so threads share no digest state.
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            //不可能，忽略
            return data;
        }
        md.update(data);
        return md.digest();
    }


    public static String toHexString(byte[] data){
        StringBuffer stringBuffer = new StringBuffer();
        String temp;
        for (int i=0; i<data.length; i++){
            // Masking with 0xff maps a signed byte to 0..255, so -1 prints as ff rather than
            // ffffffff; one-digit values such as 0x0a get a leading 0 and print as 0a.
            temp = Integer.toHexString(data[i] & 0xff);
            if (temp.length() == 1){
                stringBuffer.append("0");
            }
            stringBuffer.append(Integer.toHexString(data[i] & 0xff));
        }
        return stringBuffer.toString();
    }

    public static byte[] readAllBytes(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] temp = new byte[1024 * 16];
        int len;
        // Reads 16 KiB chunks until read returns -1. The stream is left open, so closing it stays
        // with the caller.
        while ((len = is.read(temp, 0, temp.length)) != -1){
            bos.write(temp, 0, len);
        }
        bos.flush();
        return bos.toByteArray();
    }

    /**
     * 生成唯一标识
     */
    public static String buildUniqueId(String channel, String userId){
        // elapsedRealtime counts milliseconds since boot: channel "a", userId "42" at 123456 ms
        // gives "a42123456". A null argument appears as the text null.
        return channel + userId + SystemClock.elapsedRealtime();
    }

    public static void showKeyboard(Context context, EditText editText) {
        Object inputService = context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputService instanceof InputMethodManager) {
            final InputMethodManager imm = (InputMethodManager)inputService;
            // Focus is requested first because showSoftInput works on the view that holds input
            // focus. If the service is not an InputMethodManager, nothing happens.
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

}
