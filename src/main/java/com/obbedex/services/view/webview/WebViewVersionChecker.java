/*
 * Detects whether the loaded system WebView has major version 53 and, if so, can send the user to
 * the store app's page for that WebView package. getWebViewPackage serves both the check and the
 * store intent, using the public API from Android O on and the hidden WebViewFactory before it.
 * hasPlayStore lets a caller test for the store app first, since a failed launch is only logged.
 */
package com.obbedex.services.view.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import com.obbedex.services.util.DebugLog;

/**
 * Finds a system WebView whose build rejects valid certificates for lack of certificate
 * transparency (the major version 53 builds), and sends the user to the store to update it.
 */
public class WebViewVersionChecker {
    private static final int CT_PROBLEM_MAJOR_VERSION = 53;
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";
    private static final String DEFAULT_WEBVIEW_PACKAGE = "com.google.android.webview";

    public static boolean currentWebViewHasCTProblem() {
        PackageInfo info = getWebViewPackage();
        if (info == null || info.versionName == null) {
            return false;
        }
        // Only the text before the first dot counts, so "53.0.2785.124" gives "53"; a versionName
        // without a dot is used whole.
        String major = info.versionName.split("\\.")[0];
        try {
            // trim lets " 53" match; a major part that isn't a number, such as "beta", falls to
            // the catch and reports no problem.
            return Integer.parseInt(major.trim()) == CT_PROBLEM_MAJOR_VERSION;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean hasPlayStore(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void invokePlayStoreToUpdateWebView(Context context) {
        PackageInfo info = getWebViewPackage();
        // With no package found, the intent still targets the default WebView package name.
        String packageName = info != null ? info.packageName : DEFAULT_WEBVIEW_PACKAGE;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.setPackage(PLAY_STORE_PACKAGE);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    private static PackageInfo getWebViewPackage() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return WebView.getCurrentWebViewPackage();
            }
            // Before API 26 the loaded package is only known to the hidden WebViewFactory.
            Class<?> factory = Class.forName("android.webkit.WebViewFactory");
            // getLoadedPackageInfo is static, so it is invoked with a null receiver; any
            // reflection failure returns null.
            return (PackageInfo) factory.getMethod("getLoadedPackageInfo").invoke(null);
        } catch (Throwable e) {
            return null;
        }
    }
}
