/*
 * Robolectric tests of the hub's public Api as a game sees it through ExampleHubActivity, which
 * records each callback as a string. Each test starts the hub, builds the activity and waits for
 * onInit. The checks cover the splash and the stored config, login halting at the signature check,
 * login and pay refused by a forbidden config, debug logging, logout and a confirmed quit.
 */
package com.netease.yofun.external;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;

import com.netease.yofun.external.data.ApiInfo;
import com.obbedex.example.ExampleGame;
import com.obbedex.example.ExampleHubActivity;
import com.obbedex.example.ExampleHubRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;

import stub.server.HubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hub API as a game calls it, through Api.getInstance(), with the hub's server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HubApiTest {
    private ActivityController<ExampleHubActivity> controller;
    private ExampleHubActivity game;

    @Before
    public void setUp() throws Exception {
        ExampleHubRun.startHub();
        controller = Robolectric.buildActivity(ExampleHubActivity.class).setup();
        game = controller.get();
        ExampleGame.waitFor(() -> game.has("onInit"));
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void splashLoadsTheConfigThenInitsTheGameApi() {
        // Advancing the main looper by a second lets the delayed splash callback arrive after
        // onInit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("onInit 0 ", "onSplash"), game.received);
        SharedPreferences config = game.getSharedPreferences(ApiInfo.SP_FILE_CONFIG, Context.MODE_PRIVATE);
        assertEquals("hub-example-app", config.getString(ApiInfo.SP_CONFIG_APP_ID, ""));
        // The stored app key is only checked to be non-empty.
        assertNotEquals("", config.getString(ApiInfo.SP_CONFIG_APP_KEY, ""));
    }

    @Test
    public void loginStopsAtTheSignatureCheck() {
        game.login();
        ExampleGame.waitFor(() -> game.has("onLogin"));
        assertTrue(game.last(), game.last().startsWith("onLogin 9007 "));
    }

    @Test
    public void loginAndPaymentForbiddenByTheConfigGive9006() {
        // setForbidden(true, true) changes the server config and splashCreate reloads it; waiting
        // for a second onInit makes login run under the new config.
        HubServer.setForbidden(true, true);
        Api.getInstance().splashCreate(game);
        ExampleGame.waitFor(() -> game.received.stream().filter(s -> s.startsWith("onInit")).count() == 2);
        game.login();
        ExampleGame.waitFor(() -> game.has("onLogin"));
        game.pay("game-order-f", "gem60", "60 gems", 600);
        ExampleGame.waitFor(() -> game.has("onPay"));
        // The onLogin 9006 entry need not be last, so any entry is searched; the pay result must
        // be the last.
        assertTrue(game.received.toString(), game.received.stream().anyMatch(s -> s.startsWith("onLogin 9006 ")));
        assertTrue(game.last(), game.last().startsWith("onPay 9006 "));
    }

    @Test
    public void debugModeWritesTheHubVerboseLogAndTheGameApiLog() {
        Api.getInstance().setDebugMode(true);
        try {
            game.quit();
        } finally {
            // Debug mode is switched off in finally, so a failing quit doesn't leave it on for
            // later tests.
            Api.getInstance().setDebugMode(false);
        }
        assertTrue(ShadowLog.getLogsForTag("YOFUN").stream().anyMatch(log -> log.type == Log.VERBOSE && log.msg.startsWith("quit >> ")));
        // The first entry under the game API's log tag is the quit call.
        assertEquals("[app --> sdk] quit", ShadowLog.getLogsForTag("mumu_sdk_outer_log").get(0).msg);
    }

    @Test
    public void logoutTellsTheGame() {
        Api.getInstance().logout(game);
        assertEquals("onLogout", game.last());
    }

    @Test
    public void confirmedQuitTellsTheGame() {
        game.quit();
        ExampleHubRun.confirmQuit(game);
        assertEquals("onQuit true", game.last());
    }
}
