/*
 * Measures how long the app stays in the foreground for a role and reports it through
 * AnalyticsReporter. Lifecycle callbacks track the resumed activities: the first resume starts a
 * span and schedules a repeating report on a main-looper handler, and the last pause cancels the
 * timer and reports. updateSession sets the uid and role details each report carries; nothing is
 * reported or scheduled while uid or roleId is empty. Destroying an activity of the host's class
 * clears the session, and release unregisters the callbacks and cancels the timer.
 */
package com.obbedex.services.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.ServiceData;

import java.util.HashSet;

public class UsageTimeTracker {
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = null;
    /**
     * Hash codes of activities resumed but not yet paused; an empty set means nothing is in the
     * foreground.
     */
    private HashSet<Integer> resumedActivities = null;
    private DelayedTaskHandler handler = null;
    /**
     * elapsedRealtime in milliseconds at the start of the current unreported span.
     */
    private long sessionStart = 0;
    private String uid = null;
    private String roleId = null;
    private String roleName = null;
    private String roleLevel = null;
    private String serverId = null;
    private String serverName = null;
    private String appKey = null;
    private String hostActivityName = null;

    public UsageTimeTracker(Activity activity, String appKey) {
        this.appKey = appKey;
        this.hostActivityName = activity.getClass().getName();
        if (this.lifecycleCallbacks != null) {
            MuMuApiImpl.getApplication().unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks);
        }
        if (this.handler != null) {
            this.handler.cancelPending();
        }
        // The constructing activity counts as already resumed, so its later pause ends the first
        // span even though no resume was seen.
        this.resumedActivities = new HashSet();
        this.resumedActivities.add(Integer.valueOf(activity.hashCode()));
        this.handler = new DelayedTaskHandler();
        this.lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            public void onActivityDestroyed(Activity activity) {
                // Matched by class name, so destroying any instance of the host activity's class
                // clears the session.
                if (activity.getClass().getName().equals(UsageTimeTracker.this.hostActivityName)) {
                    UsageTimeTracker.this.clearSession();
                }
            }

            public void onActivityPaused(Activity activity) {
                UsageTimeTracker.this.resumedActivities.remove(Integer.valueOf(activity.hashCode()));
                // Reports only when no resumed activity remains, cancelling the timer first so no
                // report fires while in the background.
                if (UsageTimeTracker.this.resumedActivities.isEmpty()) {
                    if (UsageTimeTracker.this.handler != null) {
                        UsageTimeTracker.this.handler.cancelPending();
                    }
                    UsageTimeTracker.this.reportDuration();
                }
            }

            public void onActivityResumed(Activity activity) {
                // A new span starts only on the move from no resumed activity to one, and a report
                // is scheduled only if none is pending.
                if (UsageTimeTracker.this.resumedActivities.isEmpty()) {
                    UsageTimeTracker.this.sessionStart = SystemClock.elapsedRealtime();
                }
                UsageTimeTracker.this.resumedActivities.add(Integer.valueOf(activity.hashCode()));
                if (UsageTimeTracker.this.handler != null && UsageTimeTracker.this.handler.isIdle()) {
                    UsageTimeTracker.this.scheduleReport();
                }
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }
        };
        MuMuApiImpl.getApplication().registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
        this.sessionStart = SystemClock.elapsedRealtime();
    }

    void updateSession(String uid, String roleId, String roleName, String roleLevel, String serverId, String serverName) {
        if (this.handler == null) {
            DebugLog.innerDebug("please do init first");
        } else if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(roleId)) {
            DebugLog.outerError("IllegalArgument: uid,roleId,skip this request");
        } else {
            // A change of uid or roleId first reports the time so far under the previous identity;
            // this does nothing when there was none.
            if (!(uid.equals(this.uid) && roleId.equals(this.roleId))) {
                reportDuration();
            }
            this.uid = uid;
            this.roleId = roleId;
            this.roleName = roleName;
            this.roleLevel = roleLevel;
            this.serverId = serverId;
            this.serverName = serverName;
            // Schedules only if no report is pending, so repeated updates do not push the next
            // report back.
            if (this.handler.isIdle()) {
                scheduleReport();
            }
        }
    }

    void clearSession() {
        // Reports before clearing, because reportDuration skips everything once uid or roleId is
        // empty.
        reportDuration();
        this.uid = null;
        this.roleId = null;
        this.roleName = null;
        this.roleLevel = null;
        this.serverId = null;
        this.serverName = null;
        if (this.handler != null) {
            this.handler.cancelPending();
        }
    }

    public void release() {
        if (this.lifecycleCallbacks != null) {
            MuMuApiImpl.getApplication().unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks);
        }
        if (this.handler != null) {
            this.handler.cancelPending();
        }
    }

    private void scheduleReport() {
        if (!isSessionMissing()) {
            // The interval is taken as seconds, with 600 used when the value is zero or negative.
            // Each run reports and then reschedules itself, repeating while the identity is set.
            long interval = ServiceData.AccountState.getOnlineInterval(this.appKey);
            if (interval <= 0) {
                interval = 600;
            }
            if (this.handler != null) {
                this.handler.postDelayedTask(new Runnable() {
                    public void run() {
                        UsageTimeTracker.this.reportDuration();
                        UsageTimeTracker.this.scheduleReport();
                    }
                }, interval * 1000);
            }
        }
    }

    // Sessions of one minute or less are not reported.
    private void reportDuration() {
        long minReportSeconds = 60;
        if (!isSessionMissing()) {
            // A start of 0 or less opens a span now instead of reporting.
            if (this.sessionStart <= 0) {
                this.sessionStart = SystemClock.elapsedRealtime();
                return;
            }
            // Example: a 90 s span is reported as 90 and the span restarts. A 45 s span is not
            // reported, yet the start is still reset, so those 45 s are not added to the next
            // report.
            long elapsedSeconds = (SystemClock.elapsedRealtime() - this.sessionStart) / 1000;
            if (elapsedSeconds > minReportSeconds) {
                AnalyticsReporter.trackRoleOnlineTime(this.uid, this.roleId, this.roleName, this.roleLevel, this.serverId, this.serverName, elapsedSeconds);
            }
            this.sessionStart = SystemClock.elapsedRealtime();
        }
    }

    private boolean isSessionMissing() {
        return TextUtils.isEmpty(this.uid) || TextUtils.isEmpty(this.roleId);
    }

    private static class DelayedTaskHandler extends Handler {
        // true while no task is pending
        private boolean idle;
        private Runnable pendingTask;

        private DelayedTaskHandler() {
            super(Looper.getMainLooper());
            this.idle = true;
        }

        /**
         * Replaces any pending task, so at most one is queued at a time.
         */
        private void postDelayedTask(final Runnable runnable, long delayMillis) {
            this.idle = false;
            if (this.pendingTask != null) {
                super.removeCallbacks(this.pendingTask);
            }
            this.pendingTask = new Runnable() {
                public void run() {
                    // Clears the pending state before the task runs, so isIdle is true while it
                    // runs and becomes false again when it reschedules.
                    DelayedTaskHandler.this.cancelPending();
                    runnable.run();
                }
            };
            super.postDelayed(this.pendingTask, delayMillis);
        }

        private void cancelPending() {
            // When idle, no task is queued, so removeCallbacks is skipped.
            if (!this.idle) {
                super.removeCallbacks(this.pendingTask);
            }
            this.idle = true;
        }

        private boolean isIdle() {
            return this.idle;
        }
    }
}
