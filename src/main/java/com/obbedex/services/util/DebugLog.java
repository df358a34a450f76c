/*
 * Routes SDK log messages to Android's Log under two fixed tags, each gated by its own static
 * flag. The inner channel is on by default, and the outer channel stays off until
 * setOuterLogEnabled turns it on. Exceptions go to logException, which prints the full stack trace
 * while inner logging is on.
 */
package com.obbedex.services.util;

import android.util.Log;

public class DebugLog {
    /**
     * No setter exists for this flag, so inner output keeps its initial value for the whole
     * process.
     */
    private static boolean innerLogEnabled = true;
    private static boolean outerLogEnabled = false;

    public static void outerDebug(String message) {
        if (outerLogEnabled) {
            Log.d("mumu_sdk_outer_log", message);
        }
    }

    public static void outerWarn(String message) {
        if (outerLogEnabled) {
            Log.w("mumu_sdk_outer_log", message);
        }
    }

    public static void outerError(String message) {
        if (outerLogEnabled) {
            Log.e("mumu_sdk_outer_log", message);
        }
    }

    public static void setOuterLogEnabled(boolean enabled) {
        outerLogEnabled = enabled;
    }

    public static void innerDebug(String message) {
        if (innerLogEnabled) {
            Log.d("mumu_sdk_inner_log", message);
        }
    }

    public static void innerWarn(String message) {
        if (innerLogEnabled) {
            Log.w("mumu_sdk_inner_log", message);
        }
    }

    public static void innerError(String message) {
        if (innerLogEnabled) {
            Log.e("mumu_sdk_inner_log", message);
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
