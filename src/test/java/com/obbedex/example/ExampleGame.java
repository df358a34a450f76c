package com.obbedex.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.ntunisdk.matrixsdk.api.SDKApi;
import com.obbedex.services.activity.ActivityCollector;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.usercenter.sdkcoinview.PayMethodView;
import com.obbedex.services.util.AnalyticsReporter;
import com.obbedex.services.util.ResourceHelper.IdRes;
import com.obbedex.services.view.MuMuFloatingManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import stub.server.AnalyticsServer;
import stub.server.BackEndServer;
import stub.server.MatrixOrderServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared setup of the example run and the tests (Robolectric plays the device). Use:
 * <pre>
 *   ExampleGameActivity game = ExampleGame.start();  // stand-ins up, example game created, init answered
 *   Activity sdk = ExampleGame.openNext(game);       // creates the screen the game (or SDK) started last
 *   ExampleGame.waitFor(() -> ...);                  // lets answers arrive and screens close, until true
 *   Activity screen = ExampleGame.loginBySms(game, "13800000001");  // a fresh login through the SMS screen
 *   Activity goods = ExampleGame.openGoods(game, "order-1", "6.00");  // game.pay, the goods screen loaded
 *   ExampleGame.payWith(goods, "payment_alipay_app");             // the player picks a pay method, taps pay
 *   game.received                                    // every callback the game got, in order
 * </pre>
 * Stand-in answers can be set before start() through the hooks of stub.server.BackEndServer, e.g.
 * setPrivacyDialog. SDK singletons outlive a test in the same sandbox (one JVM): start() closes
 * what an earlier test left open and logs out, so each test begins as on a fresh device.
 */
public final class ExampleGame {
    public static final String APP_ID = "example-app";
    public static final String APP_KEY = "example-app-key";

    /**
     * Controllers opened by openNext. waitFor destroys and removes those that finish.
     */
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    /** Screens started for a result: the screen's controller, its starter and the starting intent. */
    private static final Map<ActivityController<? extends Activity>, Object[]> forResult = new HashMap<>();

    private ExampleGame() {
    }

    /** Starts the stand-ins and keeps the SDK off the emulator bridge (10.0.2.2). */
    public static void startStandIns() throws Exception {
        // Wrapped only once, so repeated starts in one JVM don't stack filters.
        if (!(System.err instanceof WithoutHostTraces)) {
            System.setErr(new WithoutHostTraces(System.err));
        }
        ShadowSystemProperties.override("persist.tab_manager.use_vaddress", "true");
        BackEndServer.start();
        // The order server is given the app id, the key and the package name of the test
        // application.
        MatrixOrderServer.start(APP_ID, APP_KEY, RuntimeEnvironment.getApplication().getPackageName());
        AnalyticsServer.start();
    }

    /**
     * Closes the SDK screens and the login an earlier test left, starts the stand-ins and creates the
     * example game, which calls init; returns once init has answered or opened a screen (the
     * privacy dialog).
     */
    public static ExampleGameActivity start() throws Exception {
        for (ActivityController<? extends Activity> controller : opened) {
            // finish before destroy, so that each screen ends as finishing, not as if for a
            // configuration change.
            controller.get().finish();
            controller.pause().stop().destroy();
        }
        opened.clear();
        forResult.clear();
        // Each pass must remove the first entry from ActivityCollector.activities, or the loop
        // doesn't end.
        while (!ActivityCollector.activities.isEmpty()) {
            ActivityCollector.finishOneActivity(ActivityCollector.activities.get(0).getClass().getName());
        }
        // what an earlier run in this JVM left ends, unheard, as on a fresh device: logout ends its login
        // or a session the server ended (4001) without logout (anti-addiction, heartbeat, online time)
        MuMuApi.getInstance().setMuMuGlobalEventCallback(null);
        // Logout runs only once init has run in this JVM.
        if (!MuMuApiImpl.getInstance().isUninitialized()) {
            MuMuApi.getInstance().logout(null);
            AnalyticsReporter.flushAnalysis(); // its unsent events go to its own cache
        }
        AnalyticsReporter.setAnalysisEnabled(true); // the default, which the hub's setDebugMode(false) turns off
        SDKApi.getInst().exit(); // the pay channels go with the activity of an earlier run; init makes them anew
        // a fresh ball manager: Robolectric drops the window removals pending at a test's end, so an
        // earlier ball may still look attached, and the manager's lifecycle hooks sit on an old Application
        Field floating = MuMuFloatingManager.class.getDeclaredField("instance");
        floating.setAccessible(true);
        floating.set(null, new MuMuFloatingManager());
        startStandIns();
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // Either an init line or a started screen, such as the privacy dialog, ends the wait.
        waitFor(() -> game.received.stream().anyMatch(line -> line.startsWith("init "))
                || shadowOf(game).peekNextStartedActivity() != null);
        return game;
    }

    /**
     * Runs the main looper, its clock following real time, until done is true or 10 s have passed;
     * screens that finish meanwhile are destroyed, as on a device. Answers of the stand-ins arrive
     * on worker threads.
     */
    public static boolean waitFor(BooleanSupplier done) {
        // A deadline of 10 s in wall time. Each pass moves the looper clock 20 ms and sleeps 20
        // ms, so the clock roughly follows real time.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Iterates over a copy, because finished controllers are removed from opened in the
            // loop.
            for (ActivityController<? extends Activity> controller : new ArrayList<>(opened)) {
                if (controller.get().isFinishing()) {
                    opened.remove(controller);
                    Object[] starter = forResult.remove(controller);
                    // The result goes back only while the starter is still alive, as
                    // onActivityResult would.
                    if (starter != null && !((Activity) starter[0]).isFinishing()) {
                        shadowOf((Activity) starter[0]).receiveResult((Intent) starter[1],
                                shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
                    }
                    // Destroyed only after its result code and intent have been read.
                    controller.pause().stop().destroy();
                }
            }
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early with false.
                return false;
            }
        }
        // Timed out. Most callers here ignore the return value, so a timeout shows up as a later
        // failed assertion.
        return false;
    }

    /**
     * Creates and shows the activity that from started last; null if it started none. If from started
     * it for a result, the result goes back to from when it finishes (in waitFor).
     */
    public static Activity openNext(Activity from) {
        // Consumes the intent, so a second call returns the screen started before it, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        ShadowActivity.IntentForResult requested = shadowOf(from).peekNextStartedActivityForResult();
        // filterEquals keeps a plain start from being taken as the pending for-result request.
        boolean result = requested != null && requested.intent.filterEquals(intent);
        if (result) {
            // Consumed so the for-result queue stays in step with the plain one.
            shadowOf(from).getNextStartedActivityForResult();
        }
        try {
            // Expects an explicit intent. A null component makes this throw.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            opened.add(controller);
            if (result) {
                forResult.put(controller, new Object[]{from, intent});
            }
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Recreates a screen that openNext opened, as the system does after a configuration change. */
    public static void recreate(Activity screen) {
        for (ActivityController<? extends Activity> controller : opened) {
            if (controller.get() == screen) {
                controller.recreate();
            }
        }
    }

    /**
     * Logs the game (from start(), so logged out) in with an SMS code on the SDK's login screen as a
     * player does: mobile, the agreement box, "send code", the code the stand-in sent, "log in".
     * Waits for the game's login callback and returns the login screen.
     */
    public static Activity loginBySms(ExampleGameActivity game, String mobile) {
        // Callbacks already received are skipped, so only this login's answer ends the wait.
        int received = game.received.size();
        // The old code is kept, so a new send shows up as a change.
        String oldCode = BackEndServer.smsCode(mobile);
        game.login();
        Activity screen = openNext(game);
        screen.findViewById(IdRes.subtitle1Id).performClick();
        View account = screen.findViewById(IdRes.edittextLayout1Id);
        View code = screen.findViewById(IdRes.edittextLayout2Id);
        ((EditText) account.findViewById(IdRes.inputEdittextId)).setText(mobile);
        ((CheckBox) screen.findViewById(IdRes.protocolCheckBoxId)).setChecked(true);
        code.findViewById(IdRes.inputSmsBtnId).performClick();
        waitFor(() -> !Objects.equals(BackEndServer.smsCode(mobile), oldCode));
        ((EditText) code.findViewById(IdRes.inputEdittextId)).setText(BackEndServer.smsCode(mobile));
        screen.findViewById(IdRes.inputButtonId).performClick();
        waitFor(() -> game.received.subList(received, game.received.size()).stream().anyMatch(line -> line.startsWith("login ")));
        return screen;
    }

    /** Has the game buy 60 gems for price (yuan) and waits for the pay methods and amount of the SDK's goods screen. */
    public static Activity openGoods(ExampleGameActivity game, String orderId, String price) {
        game.pay(orderId, "gem-60", "60 gems", price);
        Activity screen = openNext(game);
        // Waits for both the goods info to show and the total price to be filled in.
        waitFor(() -> screen.findViewById(IdRes.goodsInfoContainerId).getVisibility() == View.VISIBLE
                && ((TextView) screen.findViewById(IdRes.totalPriceId)).length() > 0);
        return screen;
    }

    /** On the goods screen, picks the pay method the back end keys methodKey and taps pay. */
    public static void payWith(Activity screen, String methodKey) {
        ViewGroup methods = screen.findViewById(IdRes.payMethodsContainerId);
        for (int i = 0; i < methods.getChildCount(); i++) {
            // Every view with a matching key is clicked. With none matching, pay is still tapped.
            if (methodKey.equals(((PayMethodView) methods.getChildAt(i)).getPayMethodKey())) {
                methods.getChildAt(i).performClick();
            }
        }
        screen.findViewById(IdRes.inputButtonId).performClick();
    }

    /**
     * System.err without the stack traces that the SDK prints when it reads android.os.SystemProperties
     * through the system class loader: here that loader is the host JVM's, where the class has no
     * native part; on a device it reads the property.
     */
    private static final class WithoutHostTraces extends PrintStream {
        /**
         * True while a SystemProperties stack trace is printing, so its remaining lines are
         * dropped too.
         */
        private boolean muted;

        WithoutHostTraces(PrintStream err) {
            super(err, true);
        }

        @Override
        public void println(Object line) {
            if (line instanceof Throwable) {
                // Each Throwable decides afresh whether the trace that follows is muted.
                muted = false;
                for (Throwable cause = (Throwable) line; cause != null; cause = cause.getCause()) {
                    // The whole cause chain is checked. String.valueOf turns a null message into
                    // "null".
                    muted |= String.valueOf(cause.getMessage()).contains("android.os.SystemProperties");
                }
            } else {
                String text = String.valueOf(line);
                // Muting lasts only through tab-indented frames and "Caused by: " headers. Any
                // other line ends it.
                muted &= text.startsWith("\t") || text.startsWith("Caused by: ");
            }
            if (!muted) {
                super.println(line);
            }
        }
    }
}
