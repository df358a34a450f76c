/*
 * Robolectric tests that drive the JuHe container through ExampleAggregator from a
 * JuHeSplashActivity, with the hub started first, and check the callback strings the aggregator
 * records for init, login, pay, role data, logout and exit. Each test begins once the aggregator
 * has an init callback. Login goes through signIn, which signs a player in behind the hub's
 * signature check, and tearDown destroys the container, logs the hub API out and destroys the
 * activity, in that order.
 */
package com.gartavia.container;

import android.app.Activity;

import com.gartavia.utils.JuHeConstants;
import com.gartavia.view.JuHeSplashActivity;
import com.netease.yofun.external.Api;
import com.obbedex.example.ExampleAggregator;
import com.obbedex.example.ExampleGame;
import com.obbedex.example.ExampleHubRun;
import com.obbedex.services.core.MuMuApiImpl;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The container as the aggregator drives it, over the hub and the game API's stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class JuHeSdkContainerTest {
    private ActivityController<JuHeSplashActivity> controller;
    private Activity game;
    private ExampleAggregator aggregator;

    @Before
    public void setUp() throws Exception {
        ExampleHubRun.startHub();
        controller = Robolectric.buildActivity(JuHeSplashActivity.class).setup();
        game = controller.get();
        aggregator = new ExampleAggregator(game);
        // Init answers asynchronously, so each test waits for any "init." entry before it starts.
        ExampleGame.waitFor(() -> aggregator.has("init."));
    }

    @After
    public void tearDown() {
        // The container is destroyed while the activity is still alive, before logout and before
        // the activity itself.
        aggregator.container.onDestroy(game);
        Api.getInstance().logout(game);
        controller.destroy();
    }

    /** The aggregator asks for login; behind the hub's signature check a player signs in. */
    private void signIn() {
        aggregator.login();
        // The first "login." entry arrives before the player signs in; the later wait is for the
        // success callback alone.
        ExampleGame.waitFor(() -> aggregator.has("login."));
        ExampleHubRun.signInBehindCheck(game, "13800000002");
        ExampleGame.waitFor(() -> aggregator.has("login.onLoginSuccess"));
    }

    @Test
    public void initAnswersTheAggregator() {
        assertEquals("init.onInitSuccess null", aggregator.last());
    }

    @Test
    public void loginGivesTheHubUserAsChannelUser() {
        signIn();
        // Entry 1 is the second callback after init: the login attempt first fails with -1, an
        // empty message and code 9007, before the signed-in success arrives.
        assertEquals("login.onLoginFailed -1  9007", aggregator.received.get(1));
        String uid = Api.getInstance().getInfo().getHubUid();
        // The channel user's userid and username are both the hub uid, the token is the hub's
        // channel token, and deviceid is fixed.
        assertEquals("login.onLoginSuccess ChannelUserInfo{deviceid=MUMU, token="
                + Api.getInstance().getInfo().getChannelToken() + ", userid=" + uid + ", username=" + uid + "}",
                aggregator.last());
    }

    @Test
    public void payGivesTheHubOrderToTheGameApiAndAnswersTheAggregator() throws Exception {
        signIn();
        aggregator.pay("juhe-order-1", "gem60", "60 gems", "6");
        // The pay screen is the next started activity; its price extra shows the aggregator's "6"
        // as "6.0".
        ExampleGame.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals("6.0", shadowOf(game).getNextStartedActivity().getStringExtra("price"));
        // Result 0 goes straight into the game API's handler, as if its pay screen had finished,
        // and the aggregator then gets onPaySuccess with a JSON info string.
        MuMuApiImpl.getInstance().getHandler().onPay(0);
        assertTrue(aggregator.last(), aggregator.last().startsWith("pay.onPaySuccess "));
        JSONObject info = new JSONObject(aggregator.last().substring("pay.onPaySuccess ".length()));
        // actualPrice is the price times 100: "6" gives 600. reserved wraps the aggregator's order
        // id under the key extra.
        assertEquals(600, info.getInt("actualPrice"));
        assertEquals("http://callback.example/Api/Callback/pay/platform/163/package_id/1001", info.getString("notifyUrl"));
        assertEquals("{\"extra\":\"juhe-order-1\"}", info.getString("reserved"));
    }

    @Test
    public void roleDataReachesTheGameApi() throws Exception {
        signIn();
        // Clearing the events first makes the GameEventInfo found below the one this role
        // submission produced.
        UniversalSensorsDataAPI.events.clear();
        aggregator.submitRole(JuHeConstants.JUHE_DATA_CREATE_ROLE, "role-1", "Hero", "3", "s1", "Server One");
        ExampleGame.waitFor(() -> UniversalSensorsDataAPI.events.stream().anyMatch(e -> e.name.equals("GameEventInfo")));
        JSONObject event = UniversalSensorsDataAPI.events.stream().filter(e -> e.name.equals("GameEventInfo"))
                .findFirst().get().properties;
        // The create-role constant is sent as role_create_success, and the level "3" arrives as
        // the number 3.
        assertEquals("role_create_success role-1 Hero 3 s1 Server One", event.getString("event_type") + " "
                + event.getString("role_id") + " " + event.getString("role_name") + " " + event.getLong("role_level")
                + " " + event.getString("server_id") + " " + event.getString("server_name"));
    }

    @Test
    public void logoutAnswersTheLogoutCallback() {
        aggregator.logout();
        assertEquals("logout.onLogoutSuccess logout success", aggregator.last());
    }

    @Test
    public void confirmedExitEndsTheGame() {
        aggregator.exit();
        // endsProcess runs the quit confirmation and reports whether it ended the process; the
        // game then finishes and the aggregator gets no exit callback at all.
        assertTrue(ExampleHubRun.endsProcess(() -> ExampleHubRun.confirmQuit(game)));
        assertTrue(game.isFinishing());
        assertFalse(aggregator.has("exit."));
    }
}
