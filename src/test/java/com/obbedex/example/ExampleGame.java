package com.obbedex.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obbedex.services.activity.ActivityCollector;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.util.ResourceHelper.IdRes;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;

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
 *   game.received                                    // every callback the game got, in order
 * </pre>
 * Stand-in answers can be set before start() through the hooks of stub.server.BackEndServer, e.g.
 * setPrivacyDialog. SDK singletons outlive a test in the same sandbox (one JVM): start() closes
 * what an earlier test left open and logs out, so each test begins as on a fresh device.
 */
public final class ExampleGame {
    public static final String APP_ID = "example-app";
    public static final String APP_KEY = "example-app-key";

    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    private ExampleGame() {
    }

    /** Starts the stand-ins and keeps the SDK off the emulator bridge (10.0.2.2). */
    public static void startStandIns() throws Exception {
        if (!(System.err instanceof WithoutHostTraces)) {
            System.setErr(new WithoutHostTraces(System.err));
        }
        ShadowSystemProperties.override("persist.tab_manager.use_vaddress", "true");
        BackEndServer.start();
        MatrixOrderServer.start(APP_ID, APP_KEY);
    }

    /**
     * Closes the SDK screens and the login an earlier test left, starts the stand-ins and creates the
     * example game, which calls init; returns once init has answered or opened a screen (the
     * privacy dialog).
     */
    public static ExampleGameActivity start() throws Exception {
        for (ActivityController<? extends Activity> controller : opened) {
            controller.get().finish();
            controller.pause().stop().destroy();
        }
        opened.clear();
        while (!ActivityCollector.activities.isEmpty()) {
            ActivityCollector.finishOneActivity(ActivityCollector.activities.get(0).getClass().getName());
        }
        // a login kept from an earlier run in this JVM is logged out, unheard, as on a fresh device
        MuMuApi.getInstance().setMuMuGlobalEventCallback(null);
        if (!MuMuApiImpl.getInstance().isUninitialized() && DataManager.getInstance().getValidLogin() != null) {
            MuMuApi.getInstance().logout(null);
        }
        startStandIns();
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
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
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (ActivityController<? extends Activity> controller : new ArrayList<>(opened)) {
                if (controller.get().isFinishing()) {
                    opened.remove(controller);
                    controller.pause().stop().destroy();
                }
            }
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Creates and shows the activity that from started last; null if it started none. */
    public static Activity openNext(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            opened.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Logs the game (from start(), so logged out) in with an SMS code on the SDK's login screen as a
     * player does: mobile, the agreement box, "send code", the code the stand-in sent, "log in".
     * Waits for the game's login callback and returns the login screen.
     */
    public static Activity loginBySms(ExampleGameActivity game, String mobile) {
        int received = game.received.size();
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

    /**
     * System.err without the stack traces that the SDK prints when it reads android.os.SystemProperties
     * through the system class loader: here that loader is the host JVM's, where the class has no
     * native part; on a device it reads the property.
     */
    private static final class WithoutHostTraces extends PrintStream {
        private boolean muted;

        WithoutHostTraces(PrintStream err) {
            super(err, true);
        }

        @Override
        public void println(Object line) {
            if (line instanceof Throwable) {
                muted = false;
                for (Throwable cause = (Throwable) line; cause != null; cause = cause.getCause()) {
                    muted |= String.valueOf(cause.getMessage()).contains("android.os.SystemProperties");
                }
            } else {
                String text = String.valueOf(line);
                muted &= text.startsWith("\t") || text.startsWith("Caused by: ");
            }
            if (!muted) {
                super.println(line);
            }
        }
    }
}
