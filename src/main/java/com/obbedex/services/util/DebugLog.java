package com.obbedex.services.util;

import android.util.Log;

public class DebugLog {
    private static boolean innerLogEnabled = true;
    private static boolean outerLogEnabled = false;

    public static void outerDebug(String str) {
        if (outerLogEnabled) {
            Log.d("mumu_sdk_outer_log", str);
        }
    }

    public static void outerWarn(String str) {
        if (outerLogEnabled) {
            Log.w("mumu_sdk_outer_log", str);
        }
    }

    public static void outerError(String str) {
        if (outerLogEnabled) {
            Log.e("mumu_sdk_outer_log", str);
        }
    }

    public static void setOuterLogEnabled(boolean enabled) {
        outerLogEnabled = enabled;
    }

    public static void innerDebug(String str) {
        if (innerLogEnabled) {
            Log.d("mumu_sdk_inner_log", str);
        }
    }

    public static void innerWarn(String str) {
        if (innerLogEnabled) {
            Log.w("mumu_sdk_inner_log", str);
        }
    }

    public static void innerError(String str) {
        if (innerLogEnabled) {
            Log.e("mumu_sdk_inner_log", str);
        }
    }

    public static void logException(Exception exception) {
        if (innerLogEnabled) {
            exception.printStackTrace();
        } else {
            innerError(exception.getClass().getSimpleName());
        }
    }
}
