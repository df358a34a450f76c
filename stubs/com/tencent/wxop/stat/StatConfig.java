/*
 * Stand-in, not product code: the Tencent stat library's settings, as far as BaseStatEvent needs
 * them. Nothing is configured here, so every value is null.
 */
package com.tencent.wxop.stat;

import android.content.Context;

public class StatConfig {
    public static String getInstallChannel(Context context) {
        return null;
    }

    public static String getAppKey(Context context) {
        return null;
    }

    public static String getCustomUserId(Context context) {
        return null;
    }

    public static String getLocalMidOnly(Context context) {
        return null;
    }
}
