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
import org.robolectric.android.controller.ActivityController;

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
        ActivityController<SplashActivity> splashController = Robolectric.buildActivity(SplashActivity.class).setup();
        Activity splash = splashController.get();
        // the hub's splash ends a second after its init: the clock moves on until it does
        ExampleGame.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return splash.isFinishing();
        });
        // Builds the aggregator's splash, which plays the game, from the intent the hub's splash
        // started.
        Activity game = ExampleGame.openNext(splash);
        // a finished splash is destroyed, as on a device, so that its HubAction hears no later splash
        splashController.pause().stop().destroy();

        ExampleAggregator aggregator = new ExampleAggregator(game);
        try {
            play(game, aggregator);
        } finally {
            // In finally, so a failing step still releases the container before the next run in
            // this JVM.
            aggregator.container.onDestroy(game);
        }
    }

    private static void play(Activity game, ExampleAggregator aggregator) {
        ExampleGame.waitFor(() -> aggregator.has("init."));

        aggregator.login();
        ExampleGame.waitFor(() -> aggregator.has("login."));

        // behind the hub's signature check: the player signs in; a pay before any role data ends
        // as an expired login, then the role is created and its orders reach the pay screen
        ExampleHubRun.signInBehindCheck(game, "13800000002");
        ExampleGame.waitFor(() -> aggregator.has("login.onLoginSuccess"));
        // No role has been reported yet, so this pay must end as an expired login.
        aggregator.pay("juhe-order-1", "gem60", "60 gems", "6");
        ExampleGame.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        // The pay ends as an expired login only once its screen is opened.
        ExampleGame.openNext(game);
        ExampleGame.waitFor(() -> aggregator.has("pay."));

        // Cleared so only this role's events are printed.
        UniversalSensorsDataAPI.events.clear();
        aggregator.submitRole(JuHeConstants.JUHE_DATA_CREATE_ROLE, "role-1", "Hero", "1", "s1", "Server One");
        ExampleGame.waitFor(() -> UniversalSensorsDataAPI.events.stream().anyMatch(e -> e.name.equals("GameEventInfo")));
        UniversalSensorsDataAPI.events.stream().filter(e -> e.name.equals("GameEventInfo"))
                .forEach(e -> System.out.println("[game API analytics] " + e));
        // true pays on the goods screen, false leaves it unpaid.
        ExampleHubRun.payOnGoodsScreen(game, () -> aggregator.pay("juhe-order-2", "gem60", "60 gems", "6"), true);
        ExampleGame.waitFor(() -> aggregator.has("pay.onPaySuccess"));
        ExampleHubRun.payOnGoodsScreen(game, () -> aggregator.pay("juhe-order-3", "gem128", "128 gems", "12"), false);
        // Three pay callbacks: the expired first pay, the success and the unpaid third.
        ExampleGame.waitFor(() -> aggregator.received.stream().filter(s -> s.startsWith("pay.")).count() == 3);

        aggregator.logout();
        ExampleGame.waitFor(() -> aggregator.has("logout."));

        aggregator.exit();
        // The outcome is printed, not asserted. The test fails only on an exception.
        boolean ended = ExampleHubRun.endsProcess(() -> ExampleHubRun.confirmQuit(game));
        System.out.println("[aggregator] process ended: " + ended + ", game finishing: " + game.isFinishing());
    }
}
