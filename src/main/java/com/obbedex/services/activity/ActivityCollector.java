/*
 * Tracks the SDK's open activities in one shared static list and tells the API handler when SDK UI
 * starts and stops showing. The add that takes the list to one entry reports true, and a remove
 * that leaves it empty reports false. finishOneActivity finishes and drops the first entry whose
 * class name matches, without that reporting.
 */
package com.obbedex.services.activity;

import android.util.Log;

import com.obbedex.services.core.MuMuApiImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <pre>
 * Activity管理类
 * </pre>
 */
public class ActivityCollector {

    /**
     * Plain ArrayList with no locking; an entry stays until removeActivity or finishOneActivity
     * drops it.
     */
    public static List<BaseSdkActivity> activities = new ArrayList<>();

    public static void addActivity(BaseSdkActivity activity) {
        Log.d("ActivityCollector", "addActivity: " + activity.getClass().getSimpleName());
        activities.add(activity);
        Log.d("ActivityCollector", "addActivity: size = " + activities.size());
        // Only the add that takes the list from zero to one entry fires onShowingSdkUi(true); a
        // second add, at size 2, fires nothing.
        if (activities != null && activities.size() == 1 && MuMuApiImpl.getInstance().getHandler() != null) {
            MuMuApiImpl.getInstance().getHandler().onShowingSdkUi(true);
        }
    }

    public static void removeActivity(BaseSdkActivity activity) {
        Log.d("ActivityCollector", "removeActivity: " + activity.getClass().getSimpleName());
        activities.remove(activity);
        Log.d("ActivityCollector", "removeActivity: size " + activities.size());
        if ((activities == null || activities.size() == 0) && MuMuApiImpl.getInstance().getHandler() != null) {
            MuMuApiImpl.getInstance().getHandler().onShowingSdkUi(false);
        }
    }

    public static void finishOneActivity(String activityName) {
        Log.d("ActivityCollector", "finishOneActivity: ");
        for (Iterator<BaseSdkActivity> iterator = activities.iterator(); iterator.hasNext(); ) {
            BaseSdkActivity activity = iterator.next();

            // Compares the fully qualified name from getName, not the simple name that is logged,
            // so callers pass e.g. com.obbedex.services.activity.LaunchActivity.
            if (!activity.getClass().getName().equals(activityName)) {
                continue;
            }
            if (activity.isFinishing()) {
                Log.d("ActivityCollector", "finishOneActivity: isFinishing");
            } else {
                activity.finish();
            }
            Log.d("ActivityCollector", "finishOneActivity: remove");
            // Removing through the iterator keeps the loop from throwing
            // ConcurrentModificationException; this path never calls onShowingSdkUi, even if the
            // list is now empty.
            iterator.remove();
            break;
        }
    }
}
