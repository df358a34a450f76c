/*
 * encrypt and decrypt work around one key from getKey, so bytes sealed here open only with a key
 * built from the same package name and ANDROID_ID. encrypt returns the IV followed by the GCM
 * output, and decrypt splits the input at that same offset.
 */
package com.obbedex.services.data.util;

import android.content.Context;
import android.provider.Settings;

import com.obbedex.services.util.CommonUtil;
import com.obbedex.services.util.DebugLog;

import java.security.SecureRandom;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地数据加解密：AES/GCM，密钥由包名和ANDROID_ID派生，密文前12字节为随机IV。
 * 失败时返回null，调用方据此判断。
 */
public class CipherProvider {
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;

    public static SecretKeySpec getKey(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // getBytes() uses the platform default charset, and the length of CommonUtil.md5's result
        // sets the AES key size; 16 bytes give AES-128.
        byte[] seed = (context.getPackageName() + ":" + androidId).getBytes();
        return new SecretKeySpec(CommonUtil.md5(seed), "AES");
    }

    public static byte[] encrypt(byte[] plain, SecretKeySpec key) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV on every call makes equal plaintexts encrypt differently, and GCM
            // must never reuse an IV with the same key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            // doFinal appends the 128-bit tag, so 100 plain bytes give a 116-byte body and 128
            // bytes of output.
            byte[] body = cipher.doFinal(plain);
            byte[] out = new byte[IV_LENGTH + body.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return out;
        } catch (Exception e) {
            DebugLog.logException(e);
            return null;
        }
    }

    public static byte[] decrypt(byte[] cipherBytes, SecretKeySpec key) {
        // Inputs of 13 to 27 bytes pass this check but are shorter than IV plus tag, so doFinal
        // throws and the catch returns null.
        if (cipherBytes == null || cipherBytes.length <= IV_LENGTH) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, cipherBytes, 0, IV_LENGTH));
            // The tag is checked here, so altered bytes or a key from another device throw and
            // yield null.
            return cipher.doFinal(cipherBytes, IV_LENGTH, cipherBytes.length - IV_LENGTH);
        } catch (Exception e) {
            DebugLog.logException(e);
            return null;
        }
    }

    /**
     * 新的Client ID：32位十六进制随机串
     */
    public static String generateClientId() {
        // randomUUID is version 4, so the version and variant digits are fixed rather than random.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
