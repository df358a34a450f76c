/*
 * Runs WorkService's game-event upload end to end from the example game. The test logs in and
 * fires ten role events. It then advances the main looper clock with alarms auto-scheduled, so the
 * armed upload alarm starts its service intent. Robolectric only records started services, so the
 * test finds the upload intent among them and runs it through buildService. It then checks the
 * events the analytics server received after a count taken before the events were sent.
 */
package com.obbedex.services.core;

import android.content.Intent;
import android.os.Looper;

import com.obbedex.example.ExampleGame;
import com.obbedex.example.ExampleGameActivity;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuGameEventType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.List;

import stub.server.AnalyticsServer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WorkService's upload: game events cached in batches go to the collector ten minutes later. */
@RunWith(RobolectricTestRunner.class)
public class WorkServiceTest {

    @Test
    public void cachedGameEventsAreUploadedWhenTheAlarmGoesOff() throws Exception {
        ShadowAlarmManager.setAutoSchedule(true);
        // Runs AsyncTask work inline on the calling thread, so the cache write and the upload
        // finish before the next statement.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ExampleGameActivity game = ExampleGame.start();
        // an upload alarm that an earlier run armed goes off first (Robolectric keeps no alarm between tests)
        Robolectric.buildService(WorkService.class, new Intent(game, WorkService.class).setAction("upload_game_event")).create().startCommand(0, 1);
        ExampleGame.loginBySms(game, "13800000501");
        // Only events past this count are checked, so events from earlier tests in the same
        // process are ignored.
        int before = AnalyticsServer.events().size();
        // ten role events fill a batch, which is written to the cache and arms the upload
        for (int i = 0; i < 10; i++) {
            MuMuApi.getInstance().uploadGameEvent(game, MuMuGameEventType.LOGIN_SUCCESS, "r-" + i, "Hero", "1", "s-1", "Server 1");
        }
        // At nine minutes no upload intent may have started yet; the one-minute step below crosses
        // the ten-minute mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertNull(startedUpload(game));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // If no upload intent was started, startedUpload returns null and building the service
        // fails, so this line also checks that the alarm fired.
        Robolectric.buildService(WorkService.class, startedUpload(game)).create().startCommand(0, 1);

        List<JSONObject> events = AnalyticsServer.events().subList(before, AnalyticsServer.events().size());
        assertTrue(events.stream().anyMatch(event -> "login_success".equals(event.optString("event"))));
        assertTrue(events.stream().anyMatch(event -> "role_login_success".equals(event.optString("event"))));
    }

    /**
     * getNextStartedService removes each intent it returns, so started intents with other actions
     * are consumed here and lost; null means none left had the upload action.
     */
    private static Intent startedUpload(ExampleGameActivity game) {
        for (Intent started; (started = shadowOf(game).getNextStartedService()) != null; ) {
            if ("upload_game_event".equals(started.getAction())) {
                return started;
            }
        }
        return null;
    }
}
