package com.obbedex.services.childdefend;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obbedex.example.ExampleGame;
import com.obbedex.example.ExampleGameActivity;
import com.obbedex.services.core.WorkService;
import com.obbedex.services.util.ResourceHelper.IdRes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import stub.server.BackEndServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Anti-addiction after login: the online-time reports, and what the back end's remaining time brings. */
@RunWith(RobolectricTestRunner.class)
public class ChildDefendManagerTest {
    /**
     * Puts back a full remaining time so later tests in the sandbox don't start with a warning or
     * with play ended.
     */
    @After
    public void timeEnough() {
        BackEndServer.setRemainTime(600, "");
    }

    @Test
    public void tenMinutesLeftWarnsAndNoneLeftEndsPlayWithLogout() throws Exception {
        // Alarms set through AlarmManager fire as the looper clock passes them, which the
        // 15-minute idle below relies on.
        ShadowAlarmManager.setAutoSchedule(true);
        BackEndServer.setRemainTime(10, "10 minutes left");
        ExampleGameActivity game = ExampleGame.start();
        // the login screen covers the game, which resumes when it closes (as on a device)
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(game);
        ExampleGame.loginBySms(game, "13800000401");
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(game);

        // the report sent once the user centre turns anti-addiction on answers 10 minutes
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        ExampleGame.waitFor(() -> windows.getViews().stream().anyMatch(view -> view instanceof DefendWarningToast));
        // The wait above guarantees a warning toast is attached, so get() finds one.
        DefendWarningToast toast = (DefendWarningToast) windows.getViews().stream().filter(view -> view instanceof DefendWarningToast).findFirst().get();
        assertEquals("10 minutes left", ((TextView) toast.findViewById(IdRes.toastTextId)).getText().toString());

        // after ten more minutes online (two-minute ticks), WorkService's report alarm goes off
        // within five; from 21:45 the ticks report at once
        BackEndServer.setRemainTime(0, "Time is up");
        // Fifteen minutes covers the ten minutes of ticks plus the report alarm's five-minute
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        // Robolectric only records started services, so each one is run by hand until none are
        // left; this runs the report the alarm asked for.
        for (Intent service; (service = shadowOf(game).getNextStartedService()) != null; ) {
            Robolectric.buildService(WorkService.class, service).create().startCommand(0, 1);
        }
        ExampleGame.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        FragmentActivity warning = (FragmentActivity) ExampleGame.openNext(game);
        assertTrue(warning.getSupportFragmentManager().getFragments().get(0) instanceof DefendWarningFragment);
        assertEquals("Time is up", ((TextView) warning.findViewById(IdRes.warningContentId)).getText().toString());

        // Closing the time-up warning ends play, and the game receives onLogout.
        warning.findViewById(IdRes.closeBtnId).performClick();
        assertTrue(ExampleGame.waitFor(() -> game.received.contains("onLogout")));
    }
}
