/*
 * Stores and reads one boolean switch, kept under a fixed key in a private preferences file, that
 * selects whether the pre-release service is used. Both static accessors catch any exception and
 * log it through DebugLog, so a failed read returns false and a failed write does nothing. The
 * singleton instance holds no state of its own.
 */
package com.obbedex.services.external;

import android.content.Context;
import android.content.SharedPreferences;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.util.DebugLog;

/**
 * 存放sdk与外部交互的一些属性
 */

public class ExternalRepository {

    private static final String SETTING_FILE = "mumu_sdk_setting";
    private static final String SETTING_PRE_RELEASE_SERVICE = "setting_pre_release_service";

    /**
     * Declared volatile so that the double-checked lock in getInstances gives other threads a
     * fully built instance.
     */
    private static volatile ExternalRepository repository;

    private ExternalRepository() {
    }

    public static ExternalRepository getInstances() {
        if (repository == null) {
            synchronized (ExternalRepository.class) {
                if (repository == null) {
                    repository = new ExternalRepository();
                }
            }
        }
        return repository;
    }

    public static boolean isUsingPreReleaseService(Context context) {
        try {
            SharedPreferences preferences;
            // With no context, the method falls back to the application held by MuMuApiImpl, so a
            // caller without an activity can still read the flag.
            if (context == null) {
                DebugLog.innerDebug("isUsingPreReleaseService :context == null");
                preferences = MuMuApiImpl.getApplication().getSharedPreferences(SETTING_FILE, Context.MODE_PRIVATE);
            } else {
                DebugLog.innerDebug("isUsingPreReleaseService :context != null");

                preferences = context.getSharedPreferences(SETTING_FILE, Context.MODE_PRIVATE);
            }

            // A missing key defaults to false, and any failure, including a null application, also
            // ends in false through the catch.
            boolean flag = preferences.getBoolean(SETTING_PRE_RELEASE_SERVICE, false);

            DebugLog.innerDebug("isUsingPreReleaseService return :" + flag);
            return flag;
        } catch (Exception e) {
            DebugLog.innerError("isUsingPreReleaseService:" + e.getMessage());
            return false;
        }
    }

    public static void setPreReleaseServiceEnable(Context context, boolean flag) {
        try {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background. A null context throws here, and the exception is only logged.
            context.getSharedPreferences(SETTING_FILE, Context.MODE_PRIVATE).edit().putBoolean(SETTING_PRE_RELEASE_SERVICE, flag).apply();
            DebugLog.innerDebug("setPreReleaseServiceEnable:  flag = " + flag);

        } catch (Exception e) {
            DebugLog.innerError("setPreReleaseServiceEnable:" + e.getMessage());
        }

    }


}
