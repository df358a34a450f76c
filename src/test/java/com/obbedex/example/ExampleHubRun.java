package com.obbedex.example;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.yofun.core.ApiDelegate;
import com.netease.yofun.external.Api;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.support.HubActionAdapter;
import com.netease.yofun.wrapper.PackInApiImpl;
import com.obbedex.services.util.ResourceHelper;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.Objects;

import stub.server.BackEndServer;
import stub.server.HubServer;
import stub.server.MatrixOrderServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * A game that embeds the hub, tried as a new user would: its Application attaches the hub, its
 * activity runs the splash, then login, pay and quit; it prints every HubAction result.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHubRun {

    @Test
    public void run() throws Exception {
        startHub();
        // setup() runs onCreate, which registers the action and calls splashCreate. The hub must
        // already be attached by startHub.
        ActivityController<ExampleHubActivity> controller = Robolectric.buildActivity(ExampleHubActivity.class).setup();
        ExampleHubActivity game = controller.get();
        try {
            play(game);
        } finally {
            // Runs in finally, so the action is unregistered even when play fails.
            controller.destroy();
        }
    }

    private static void play(ExampleHubActivity game) {
        // An exact match: code 0 with empty info. Info that is null would print as "onInit 0 null"
        // and never match.
        ExampleGame.waitFor(() -> game.received.contains("onInit 0 "));
        // the hub announces the splash a second after init
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        game.login();
        // Any login result ends the wait. This first login and pay are not checked for success.
        ExampleGame.waitFor(() -> game.has("onLogin"));

        game.pay("game-order-1", "gem60", "60 gems", 600);
        ExampleGame.waitFor(() -> game.has("onPay"));

        // behind the signature check: the player signs in; a pay before any role is reported ends
        // as an expired login (LaunchActivity's rule), then with a role the orders reach the pay screen
        signInBehindCheck(game, "13800000001");
        ExampleGame.waitFor(() -> game.has("onLogin 0"));
        game.pay("game-order-2", "gem60", "60 gems", 600);
        ExampleGame.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        ExampleGame.openNext(game);
        ExampleGame.waitFor(() -> payResults(game) == 2);

        // Cleared so that the wait below sees only the event from this report.
        UniversalSensorsDataAPI.events.clear();
        game.reportRole("role-1", "s1");
        ExampleGame.waitFor(() -> UniversalSensorsDataAPI.events.stream().anyMatch(e -> e.name.equals("GameEventInfo")));
        // Each wait compares against the running total of pay results: 3 after this pay, 4 after
        // the next.
        payOnGoodsScreen(game, () -> game.pay("game-order-3", "gem60", "60 gems", 600), true);
        ExampleGame.waitFor(() -> payResults(game) == 3);
        payOnGoodsScreen(game, () -> game.pay("game-order-4", "gem128", "128 gems", 1280), false);
        ExampleGame.waitFor(() -> payResults(game) == 4);

        game.quit();
        confirmQuit(game);
        ExampleGame.waitFor(() -> game.has("onQuit"));
    }

    /**
     * Counts every pay result so far, whatever its code.
     */
    private static long payResults(ExampleHubActivity game) {
        return game.received.stream().filter(s -> s.startsWith("onPay")).count();
    }

    /**
     * Runs the game's pay call, then on the game API's goods screen pays by WeChat QR code; the
     * order server stand-in marks the order paid, or the player closes the unpaid code.
     */
    public static void payOnGoodsScreen(Activity game, Runnable pay, boolean paid) {
        pay.run();
        ExampleGame.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Activity screen = ExampleGame.openNext(game);
        // Payment is chosen only once the goods block is visible and the total price text is
        // filled in.
        ExampleGame.waitFor(() -> screen.findViewById(ResourceHelper.IdRes.goodsInfoContainerId).getVisibility() == View.VISIBLE
                && ((TextView) screen.findViewById(ResourceHelper.IdRes.totalPriceId)).length() > 0);
        ExampleGame.payWith(screen, "payment_weixin_qrcode");
        ExampleGame.waitFor(() -> screen.findViewById(ResourceHelper.IdRes.payQrcodeLoadedLayoutId) != null
                && screen.findViewById(ResourceHelper.IdRes.payQrcodeLoadedLayoutId).getVisibility() == View.VISIBLE);
        if (paid) {
            // Takes the order server's newest order, which is this pay's because pays run one at a
            // time.
            System.out.println("[order server stand-in] QR code shown; order paid: " + MatrixOrderServer.markPaid(MatrixOrderServer.latestOrderId()));
            ExampleGame.waitFor(() -> screen.findViewById(ResourceHelper.IdRes.payReturnGameId) != null);
            screen.findViewById(ResourceHelper.IdRes.payReturnGameId).performClick();
        } else {
            System.out.println("[order server stand-in] QR code shown; the player closes it unpaid");
            // The close button is looked up inside the title bar.
            screen.findViewById(ResourceHelper.IdRes.titleBarViewId).findViewById(ResourceHelper.IdRes.closeBtnId).performClick();
        }
    }

    /** Starts the stand-ins and attaches the hub, as the game's Application does. */
    public static void startHub() throws Exception {
        ExampleGame.startStandIns();
        HubServer.start();
        // A game's Application calls these from attachBaseContext and onCreate; Robolectric runs
        // one Application for the whole merged manifest, so the run makes the calls with it.
        Application app = RuntimeEnvironment.getApplication();
        // as in a new process: the plugin that an earlier run in this JVM made (and the role that
        // it was told) goes, and the hub's server forbids nothing
        Field plugin = ApiDelegate.class.getDeclaredField("pluginApi");
        plugin.setAccessible(true);
        plugin.set(Api.getInstance(), null);
        HubServer.setForbidden(false, false);
        // A device answers Settings.System's android_id from Settings.Secure, where the key moved;
        // Robolectric's settings don't, so the host gives the device its id where the hub reads it.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c1e2b7d4a60");
        // Attach comes before create, as attachBaseContext precedes onCreate in an Application.
        Api.getInstance().applicationAttach(app);
        Api.getInstance().applicationCreate(app);
    }

    /**
     * A player signs in on the game API's screens through the hub's plugin, called from behind the
     * signature check (which stays in force: the hub's server lists no signature of this build) as
     * ApiDelegate calls it once the check passes; the plugin reports to ApiDelegate, which posts
     * the user to the hub's server and tells the listeners.
     */
    public static void signInBehindCheck(Activity activity, String mobile) {
        // A fresh plugin reports to Api.getInstance(), the same object this run reaches through
        // ApiDelegate, so sign-in results go through it to the game's action.
        PackInApiImpl plugin = new PackInApiImpl();
        plugin.register((HubAction) Api.getInstance());
        // An array, so the anonymous listener can set the flag.
        boolean[] ready = {false};
        plugin.register(new HubActionAdapter() {
            @Override
            public void onInit(int resultCode, String info) {
                // Only code 0 counts as ready; after a failed init the wait never ends.
                ready[0] = resultCode == 0;
            }

            @Override
            public void onQuit(boolean isQuit) {
            }

            @Override
            public void onSplash() {
            }
        });
        plugin.splashCreate(activity);
        ExampleGame.waitFor(() -> ready[0]);
        plugin.login(activity);
        signInWithSms(activity, mobile);
    }

    /** A player signs in with an SMS code on the SDK's login screen, if the activity opened it. */
    private static void signInWithSms(Activity activity, String mobile) {
        // Returns null when the login call started no activity.
        Activity sdk = ExampleGame.openNext(activity);
        if (sdk == null) {
            return; // a returning player: the SDK signs in with the saved login
        }
        sdk.findViewById(ResourceHelper.IdRes.subtitle1Id).performClick();
        ((CheckBox) sdk.findViewById(ResourceHelper.IdRes.protocolCheckBoxId)).setChecked(true);
        View account = sdk.findViewById(ResourceHelper.IdRes.edittextLayout1Id);
        View code = sdk.findViewById(ResourceHelper.IdRes.edittextLayout2Id);
        ((EditText) account.findViewById(ResourceHelper.IdRes.inputEdittextId)).setText(mobile);
        // The code from any earlier request for this number is saved, so the wait only ends on the
        // code sent by this press.
        String earlier = BackEndServer.smsCode(mobile);
        code.findViewById(ResourceHelper.IdRes.inputSmsBtnId).performClick();
        // Objects.equals handles the case where no earlier code exists (null).
        ExampleGame.waitFor(() -> !Objects.equals(earlier, BackEndServer.smsCode(mobile)));
        ((EditText) code.findViewById(ResourceHelper.IdRes.inputEdittextId)).setText(BackEndServer.smsCode(mobile));
        sdk.findViewById(ResourceHelper.IdRes.inputButtonId).performClick();
    }

    /** Presses the confirm button of the SDK's quit screen that the game opened. */
    public static void confirmQuit(Activity game) {
        ExampleGame.openNext(game).findViewById(ResourceHelper.IdRes.exitConfirmId).performClick();
    }

    /**
     * Runs the step and tells whether it ended the process (System.exit), which the run stops so
     * that the host JVM goes on.
     */
    public static boolean endsProcess(Runnable step) {
        // Restored in finally, so the host's own manager is back whether or not the step exits.
        SecurityManager previous = System.getSecurityManager();
        // Every permission is allowed, including putting the previous manager back; only exit is
        // refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Turns System.exit into an exception that unwinds out of step.run().
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            step.run();
            return false;
        } catch (SecurityException e) {
            // Any SecurityException the step throws counts as an exit.
            return true;
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
