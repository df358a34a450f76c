package com.obbedex.example;

import android.app.Activity;
import android.os.Looper;

import com.gartavia.utils.JuHeConstants;
import com.netease.yofun.plugin.SplashActivity;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The aggregator's face, tried as a new user would: the app opens the hub's splash, which hands
 * over to the aggregator's splash; the aggregator loads the container and asks it for init,
 * login, pay, role data, logout and exit, printing each callback the container gives.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleAggregatorRun {

    @Test
    public void run() throws Exception {
        ExampleHubRun.startHub();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // the hub's splash ends a second after its init: the clock moves on until it does
        ExampleGame.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return splash.isFinishing();
        });
        Activity game = ExampleGame.openNext(splash);

        ExampleAggregator aggregator = new ExampleAggregator(game);
        try {
            play(game, aggregator);
        } finally {
            aggregator.container.onDestroy(game);
        }
    }

    private static void play(Activity game, ExampleAggregator aggregator) {
        ExampleGame.waitFor(() -> aggregator.has("init."));

        aggregator.login();
        ExampleGame.waitFor(() -> aggregator.has("login."));

        // behind the hub's signature check: the player signs in, pays on the game API's screen and
        // creates a role, which the game API's analytics receive
        ExampleHubRun.signInBehindCheck(game, "13800000002");
        ExampleGame.waitFor(() -> aggregator.has("login.onLoginSuccess"));
        aggregator.pay("juhe-order-1", "gem60", "60 gems", "6");
        ExampleGame.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        ExampleGame.openNext(game);
        ExampleGame.waitFor(() -> aggregator.has("pay."));
        aggregator.submitRole(JuHeConstants.JUHE_DATA_CREATE_ROLE, "role-1", "Hero", "1", "s1", "Server One");
        ExampleGame.waitFor(() -> UniversalSensorsDataAPI.events.stream().anyMatch(e -> e.name.equals("GameEventInfo")));
        UniversalSensorsDataAPI.events.stream().filter(e -> e.name.equals("GameEventInfo"))
                .forEach(e -> System.out.println("[game API analytics] " + e));

        aggregator.logout();
        ExampleGame.waitFor(() -> aggregator.has("logout."));

        aggregator.exit();
        boolean ended = ExampleHubRun.endsProcess(() -> ExampleHubRun.confirmQuit(game));
        System.out.println("[aggregator] process ended: " + ended + ", game finishing: " + game.isFinishing());
    }
}
