/*
 * Sends the SDK's messages to android.util.Log under a single tag. The flag is static, so one
 * setDebug call affects every caller in the process.
 */
package com.netease.ntunisdk.matrixsdk.base;

import android.util.Log;

/**
 * matrix SDK 日志，SDKApi.setDebugMode 打开 d/i 级别，w/e 一直输出
 */
public class SdkLog {
    private static final String TAG = "UniMatrixSDK";
    /**
     * Off by default, so d and i stay silent until setDebug(true) is called.
     */
    private static boolean debug = false;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void d(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (debug) {
            Log.i(TAG, msg);
        }
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
