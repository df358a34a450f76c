/*
 * Checks the app's signing certificate against a list from a server. It hashes the first signature
 * of the running package with MD5 and renders the digest as lowercase hex. That value is then
 * compared, ignoring case and surrounding spaces, with each |-separated entry. Failure to read or
 * hash the signature is logged, and the local value becomes "".
 */
package com.netease.yofun.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.Lgs;

import java.security.MessageDigest;

public class SignatureVerifier {

    private static String getSignatureMd5() {
        String md5;
        try {
            final Context c = Api.getInstance().getApplication().getBaseContext();
            final String packageName = c.getPackageName();
            final PackageInfo packageInfo = c.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(packageInfo.signatures[0].toByteArray());
            md5 = bytesToHex(digest.digest());

        } catch (Exception e) {
            md5 = "";
            Lgs.e(e);
        }
        Lgs.v("local", md5);
        return md5;
    }

    private static String bytesToHex(byte[] bytes) {
        if (bytes == null) return "";
        final StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Single-digit values get a leading zero, e.g. byte 0x0A gives "a", padded to "0a", so
            // every byte yields two characters.
            String s = Integer.toString(b & 0xFF, 16).toLowerCase();
            if (s.length() == 1) {
                sb.append("0");
            }
            sb.append(s);
        }
        return sb.toString().trim();
    }

    /**
     * 检测本地签名在服务器允许列表中:<br/>
     * 例如服务端字段为 MD5A|MD5B|MD5C， MD5B与本地signature一致，则返回true，否则false
     *
     * @param serverSignaturesString 服务器返回的签名列表
     * @return 是否在允许列表中
     */
    public static boolean isSignatureAllowed(final String serverSignaturesString) {
        // split takes a regex, so the pipe is escaped; e.g. "AA|BB|" yields ["AA","BB"] because
        // trailing empty strings are removed.
        final String[] serverSignatures = serverSignaturesString.split("\\|");
        return matchAnySignature(serverSignatures);
    }


    /**
     * 是否有任何一个签名匹配
     *
     * @param serverSignatures 服务器的签名列表
     * @return 是否有任何一个匹配
     */
    private static boolean matchAnySignature(final String[] serverSignatures) {
        // The local digest is computed once per check, before the loop.
        final String localMd5 = getSignatureMd5();
        for (String serverMd5 : serverSignatures) {
            Lgs.v("server", serverMd5);
            // Empty entries are skipped; others are trimmed and compared ignoring case, so an
            // uppercase server value still matches the lowercase local hex.
            if (!TextUtils.isEmpty(serverMd5) && serverMd5.trim().equalsIgnoreCase(localMd5)) {
                return true;
            }
        }
        return false;
    }
}
