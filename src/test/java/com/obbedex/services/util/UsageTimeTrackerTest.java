/*
 * Logs a role in through the example game, moves the main looper's clock forward 650 seconds,
 * flushes the event tracker and reads its log back to count the role_online_time reports. The log
 * sits under the channel cache directory, one JSON event per line, so flush has to run before the
 * file is read.
 */
package com.obbedex.services.util;

import android.os.Looper;

import com.obbedex.example.ExampleGame;
import com.obbedex.example.ExampleGameActivity;
import com.obbedex.services.analysis.GameEventTracker;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.config.channel.ChannelInfo;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuGameEventType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A role's online time, reported at the interval that the back end's config sets (300 s). */
@RunWith(RobolectricTestRunner.class)
public class UsageTimeTrackerTest {

    @Test
    public void aRolesOnlineTimeIsReportedEveryConfiguredInterval() throws Exception {
        ExampleGameActivity game = ExampleGame.start();
        ExampleGame.loginBySms(game, "13800000601");
        // This event supplies the role id r-6 that the reports are expected to carry.
        MuMuApi.getInstance().uploadGameEvent(game, MuMuGameEventType.LOGIN_SUCCESS, "r-6", "Hero", "5", "s-1", "Server 1");
        // idleFor runs the queued main-thread tasks as the simulated time passes: 650 s covers two
        // 300 s intervals, at 300 and 600, and stops before a third at 900.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(650));
        GameEventTracker.getInstance().flush();

        List<String> reports = new ArrayList<>();
        // The cache dir string is joined straight onto "game", so it is taken to end with a
        // separator; the file is named after the app id plus ".log".
        for (String line : Files.readAllLines(Paths.get(ChannelInfo.getCacheDir(MuMuApiImpl.getApplication()) + "game", ExampleGame.APP_ID + ".log"))) {
            JSONObject event = new JSONObject(line);
            // optString gives "" for a line with no event field, so such lines are skipped instead
            // of throwing.
            if (event.optString("event").equals("role_online_time")) {
                reports.add(event.optString("role_id") + " " + event.optLong("online_time"));
            }
        }
        // two reports in 650 s; the first also counts the time before the role's login
        assertEquals(2, reports.size());
        // The second report spans exactly one interval, from 300 to 600, so it must read 300
        // seconds.
        assertEquals("r-6 300", reports.get(1));
    }
}
