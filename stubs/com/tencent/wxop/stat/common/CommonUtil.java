/*
 * Stand-in, not product code: the Tencent stat library's helpers, as far as BaseStatEvent needs
 * them.
 */
package com.tencent.wxop.stat.common;

import android.content.Context;

public class CommonUtil {
    private static int eventIndex = 0;

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isStringValid(String value) {
        return value != null && value.trim().length() != 0;
    }

    public static synchronized Integer getEventIndex(Context context) {
        return ++eventIndex;
    }

    public static int getInstallFlag(Context context) {
        return 0;
    }

    public static long getDiffTime(Context context, boolean update) {
        return 0;
    }
}
