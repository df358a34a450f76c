/*
 * Encrypts strings with DES and hex-encodes the result through HexUtils, and reverses that. The
 * static methods take an explicit key, and the instance methods pass the class's KEY to them.
 * Invalid input and the caught cipher exceptions are logged or printed, and an empty string is
 * returned instead.
 */
package com.obbedex.services.login.share;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class DesHelper {
    private static String KEY="CHANGEME";


    private Cipher encryptCipher = null;

    private Cipher decryptCipher = null;

    public DesHelper(String strKey) throws Exception{

    }

    /**
     * 构造函数，使用默认密钥
     */
    public DesHelper() throws Exception {
        this(KEY);
    }

    /**
     * The argument order here is (hex, key), the reverse of encrypt. A key that is not exactly 8
     * characters, or hex that yields no bytes, returns "" before any cipher work, because DES
     * needs an 8-byte key.
     */
    public static String decrypt(String hex, String key) throws UnsupportedEncodingException {
        byte[] encryptedDatas = HexUtils.hexStrToByteArr(hex);
        if (key == null || key.length() != 8 || encryptedDatas == null || encryptedDatas.length <= 0) {
            return "";
        }
        try {
            // Plain "DES" uses the provider's default mode and padding, so encrypt must use the
            // same transformation string for round trips to work.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "DES"));
            byte[] decryptedData = cipher.doFinal(encryptedDatas);
            // Decoded with the platform default charset, matching data.getBytes() in encrypt.
            return new String(decryptedData);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * DES加密
     *
     * @param key  加密key
     * @param data 加密数据
     * @return 加密结果
     */
    public static String encrypt(String key, String data) {
        String result = "";
        try {
            // 得到加密对象Cipher
            Cipher enCipher = Cipher.getInstance("DES");
            // The key is checked in bytes after default-charset encoding, while decrypt checks
            // characters. For example, 8 ASCII characters give 8 bytes and pass both checks.
            byte[] secKey = key.getBytes();
            if (secKey == null || secKey.length != 8) {
                Log.d("des", "desEncode: 请输入8位密码");

            } else {

                enCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secKey, "DES"));// 设置工作模式为加密模式，给出密钥
                byte[] plainBytes = data.getBytes();
                // Empty data is logged, and result stays "".
                if (plainBytes == null || plainBytes.length <= 0) {
                    Log.d("des", "desEncode: 请输入要加密内容");
                } else {
                    byte[] cipherByte = enCipher.doFinal(plainBytes);
                    result = HexUtils.byteArrToHexStr(cipherByte);
                }
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }



    /**
     * 加密
     */
    public String encrypt(String strIn) throws Exception {
        // Uses the static KEY through the static method.
        return encrypt(KEY,strIn);
    }

    /**
     * 解密
     */
    public String decrypt(String strIn) throws Exception {
        // Note that the hex text comes first here, because the static decrypt takes (hex, key).
        return decrypt(strIn,KEY);
    }


}
