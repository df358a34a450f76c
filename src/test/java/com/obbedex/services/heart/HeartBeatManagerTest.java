/*
 * Checks that logging in schedules the heartbeat alarm on the wall clock, and that firing it sends
 * one beat to the back end. The ttl in the back end's answer, in seconds, then sets when the next
 * alarm is due. Firing is done by hand because Robolectric does not move the wall clock.
 */
package com.obbedex.services.heart;

import android.app.AlarmManager;

import com.obbedex.example.ExampleGame;
import com.obbedex.example.ExampleGameActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import stub.server.BackEndServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The heartbeat after login: the alarm fires, the beat reaches the back end, its ttl arms the next. */
@RunWith(RobolectricTestRunner.class)
public class HeartBeatManagerTest {
    @After
    public void defaultTtl() {
        BackEndServer.setHeartbeatTtl(60);
    }

    @Test
    public void theAlarmSendsABeatAndTheAnswersTtlArmsTheNext() throws Exception {
        ExampleGameActivity game = ExampleGame.start();
        long login = System.currentTimeMillis();
        ExampleGame.loginBySms(game, "13800000301");
        ShadowAlarmManager alarms = shadowOf(game.getSystemService(AlarmManager.class));
        // This alarm is fired by hand and later compared by reference to tell the re-armed alarm
        // apart from it.
        ScheduledAlarm first = beatAlarm(alarms);
        // set on the wall clock (RTC), which Robolectric's clock doesn't move: fired here, two minutes on
        assertTrue(first.triggerAtTime - login >= 120000 && first.triggerAtTime - login < 135000);
        // Set before firing, so that the beat's answer carries a 30 s ttl.
        BackEndServer.setHeartbeatTtl(30);
        int beats = BackEndServer.heartbeats();
        // Read just before firing, so the gap to the next trigger is at least the ttl: 30 s gives
        // 30000 ms, and the upper bound of 40000 allows for run time.
        long fired = System.currentTimeMillis();
        alarms.fireAlarm(first);
        // The new alarm is a different object from the fired one, and this comparison is by
        // reference.
        ExampleGame.waitFor(() -> beatAlarm(alarms) != null && beatAlarm(alarms) != first);

        assertEquals(beats + 1, BackEndServer.heartbeats());
        long next = beatAlarm(alarms).triggerAtTime - fired;
        assertTrue(next + " ms", next >= 30000 && next < 40000);
    }

    private static ScheduledAlarm beatAlarm(ShadowAlarmManager alarms) {
        // Returns the first scheduled alarm whose PendingIntent carries the heartbeat action, or
        // null if there is none; alarms without a PendingIntent are skipped.
        return alarms.getScheduledAlarms().stream().filter(alarm -> alarm.operation != null
                && "android.mumu.conn.HEART_BEAT_UPLOAD".equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
                .findFirst().orElse(null);
    }
}
