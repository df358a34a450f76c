/*
 * Keeps a periodic heartbeat going for the logged-in game user by using AlarmManager broadcasts.
 * init stores the Activity and the AlarmManager. start records the user id, the token and a new
 * session id, then arms the first alarm two minutes out. sendHeartBeat posts those three values
 * and re-arms the alarm, using the server's ttl on success or a fixed two minutes on error.
 * destroy clears the shared credentials and running flag and cancels the single stored
 * PendingIntent.
 */
package com.obbedex.services.heart;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.HeartBeatResultEnvelope;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.DebugLog;
import com.obbedex.services.util.analytics.SensorsTracker;

public class HeartBeatManager {


    private int retryLimit = 3;

    /**
     * One eagerly created instance shared by all callers, so its fields hold process-wide
     * heartbeat state.
     */
    public static final HeartBeatManager instance = new HeartBeatManager();

    /**
     * Gate checked before and after each request; destroy sets it false and start sets it back to
     * true.
     */
    private boolean running = true;

    private AlarmManager alarmManager;

    /**
     * The last scheduled intent, kept so destroy can cancel the pending alarm.
     */
    private PendingIntent alarmIntent;

    public String gameUserId;

    public String gameUserToken;

    public String sessionId;

    public Activity activity;


    /**
     * Must run before start: without the AlarmManager, sendHeartBeat returns at once and
     * scheduleAlarm arms nothing.
     */
    public void init(Activity activity) {
        this.activity = activity;
        alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    }


    public void destroy(boolean force) {
        DebugLog.outerDebug("HeartBeatMgr destory: ");

        // Only a forced destroy drops the Activity; after that, scheduleAlarm returns early until
        // init is called again.
        if (force) {
            activity = null;
        }

        running = false;
        gameUserId = null;
        gameUserToken = null;
        sessionId = null;
        if (alarmManager != null && alarmIntent != null) {
            alarmManager.cancel(alarmIntent);
        }
    }


    public void start(String userId, String userToken) {
        gameUserId = userId;
        gameUserToken = userToken;
        sessionId = generateSessionId(10);
        running = true;

        DebugLog.outerDebug("HeartBeatMgr start: gameUserId = " + gameUserId + "  gameUserToken = ***  sessionId = " + sessionId);


        // 120 * 1000 = 120000 ms, so the first heartbeat fires two minutes after start.
        scheduleAlarm(120 * 1000);
    }

    public void sendHeartBeat() {
        DebugLog.outerDebug("HeartBeatMgr process: ");


        if (alarmManager == null || !running || MuMuApiImpl.getInstance().isUninitialized()) {
            return;
        }

        MumuApi.getInstance().sendHeartBeat(gameUserId, gameUserToken, sessionId, new ApiCallback<HeartBeatResultEnvelope>(activity) {
            @Override
            public void onData(HeartBeatResultEnvelope envelope) {
                if (envelope == null || envelope.data == null) {
                    return;
                }

                // Checked again because destroy may run while the request is in flight; without
                // this check a stopped manager would re-arm its alarm.
                if (alarmManager == null || !running || MuMuApiImpl.getInstance().isUninitialized()) {
                    return;
                }

                int ttl = envelope.data.ttl;

                DebugLog.outerDebug("HeartBeatMgr onSuccess: ttl = " + ttl);

                // The server ttl is in seconds; for example, ttl 60 gives 60000 ms until the next
                // heartbeat.
                int ttlMills = ttl * 1000;

                scheduleAlarm(ttlMills);
                SensorsTracker.trackHeartbeat(ttlMills);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                DebugLog.outerDebug("HeartBeatMgr onError: ");
                // Retries after 2 * 60 * 1000 = 120000 ms, but only while logged in, running and
                // initialized; otherwise the chain of alarms ends here.
                if (DataManager.getInstance().isLoggedIn() && running && !MuMuApiImpl.getInstance().isUninitialized()) {
                    scheduleAlarm(2 * 60 * 1000);
                }
            }
        });
    }


    private void scheduleAlarm(long delayMillis) {

        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, HeartBeatReceiver.class).setAction("android.mumu.conn.HEART_BEAT_UPLOAD");
        // With request code 0 and an equal intent, each call gets a matching PendingIntent, so the
        // alarm set below replaces any pending one instead of adding another.
        this.alarmIntent = PendingIntent.getBroadcast(activity, 0, intent, 0);

        if (alarmManager != null) {
            // From KitKat on, set may be deferred by the system, so setExact keeps the interval;
            // RTC_WAKEUP counts from wall-clock time and wakes the device.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, this.alarmIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, this.alarmIntent);
            }
        }
    }


    public static String generateSessionId(int lenSize) {
        return "mumu-" + System.currentTimeMillis();
    }


}
