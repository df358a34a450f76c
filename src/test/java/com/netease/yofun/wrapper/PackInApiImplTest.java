/*
 * Robolectric tests of the hub plugin after a player has signed in behind the signature check,
 * with ExampleHubActivity recording callbacks as strings. setUp starts the hub, waits for init,
 * lets the delayed splash pass and then signs in, and tearDown logs out and destroys the activity.
 * Pay tests read the game API's pay screen from the next started activity and push results into
 * MuMuApiImpl's handler; event tests read what reaches UniversalSensorsDataAPI.events.
 */
package com.netease.yofun.wrapper;

import android.content.Intent;
import android.os.Looper;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.GameEventInfo;
import com.netease.yofun.external.GameEventType;
import com.obbedex.example.ExampleGame;
import com.obbedex.example.ExampleHubActivity;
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

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The hub's plugin from behind the signature check, as ApiDelegate calls it once the check
 * passes; a player signs in on the game API's screens, whose pay results come back through the
 * game API's own dispatcher.
 */
@RunWith(RobolectricTestRunner.class)
public class PackInApiImplTest {
    private ActivityController<ExampleHubActivity> controller;
    private ExampleHubActivity game;

    @Before
    public void setUp() throws Exception {
        ExampleHubRun.startHub();
        controller = Robolectric.buildActivity(ExampleHubActivity.class).setup();
        game = controller.get();
        ExampleGame.waitFor(() -> game.has("onInit"));
        // the hub announces the splash a second after init, before the player signs in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The sign-in comes after the looper is idled, so the splash callback is already recorded
        // before onLogin.
        ExampleHubRun.signInBehindCheck(game, "13800000001");
        ExampleGame.waitFor(() -> game.has("onLogin"));
    }

    @After
    public void tearDown() {
        Api.getInstance().logout(game);
        controller.destroy();
    }

    @Test
    public void loginPostsTheUserAndGivesTheHubUid() {
        assertTrue(game.last(), game.last().startsWith("onLogin 0 "));
        String hubUid = Api.getInstance().getInfo().getHubUid();
        // The onLogin JSON must carry the hub uid as uid and the channel token as token.
        assertTrue(game.last(), game.last().contains("\"uid\":\"" + hubUid + "\""));
        assertTrue(game.last(), game.last().contains("\"token\":\"" + Api.getInstance().getInfo().getChannelToken() + "\""));
    }

    @Test
    public void payCreatesASignedHubOrderAndMapsTheGameApiResult() {
        // Each pair is a game API pay result and the code the game must get: 0 stays 0, 1 and 2
        // both give 9002, and 4 gives 9000.
        int[][] results = {{0, 0}, {1, 9002}, {2, 9002}, {4, 9000}};
        for (int[] result : results) {
            game.pay("game-order-" + result[0], "gem60", "60 gems", 600);
            ExampleGame.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
            // Taking the intent removes it, so the next round's wait sees only that round's pay
            // screen.
            Intent pay = shadowOf(game).getNextStartedActivity();
            // The pay screen gets the hub's own order id, starting with HUB, not the game's order
            // id.
            assertTrue(pay.getStringExtra("app_order_id"), pay.getStringExtra("app_order_id").startsWith("HUB"));
            // The game's price 600 reaches the pay screen as "6.0", a hundredth of it.
            assertEquals("6.0", pay.getStringExtra("price"));
            MuMuApiImpl.getInstance().getHandler().onPay(result[0]);
            assertTrue(game.last(), game.last().startsWith("onPay " + result[1] + " "));
        }
    }

    @Test
    public void payCarriesTheServerAndRoleThatTheGameReported() {
        UniversalSensorsDataAPI.events.clear();
        game.reportRole("role-2", "s2");
        // Waiting for the role event makes sure the role is recorded before the pay call reads it.
        ExampleGame.waitFor(() -> UniversalSensorsDataAPI.events.stream().anyMatch(e -> e.name.equals("GameEventInfo")));
        game.pay("game-order-r", "gem60", "60 gems", 600);
        ExampleGame.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent pay = shadowOf(game).getNextStartedActivity();
        // The pay screen's server and role extras are the ones from the reported role, s2 and
        // role-2.
        assertEquals("s2 role-2", pay.getStringExtra("server_id") + " " + pay.getStringExtra("role_id"));
    }

    @Test
    public void payWithNoRoleReportedEndsAsAnExpiredLogin() {
        game.pay("game-order-n", "gem60", "60 gems", 600);
        ExampleGame.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        // openNext opens the pay screen itself; with no role reported, the game gets code 9002,
        // with onLogout recorded just before it.
        ExampleGame.openNext(game);
        ExampleGame.waitFor(() -> game.has("onPay"));
        assertTrue(game.received.toString(), game.last().startsWith("onPay 9002 "));
        assertEquals("onLogout", game.received.get(game.received.size() - 2));
    }

    @Test
    public void gameEventReachesTheGameApi() throws Exception {
        UniversalSensorsDataAPI.events.clear();
        // Only a few of the built fields are checked below; ROLE_UPGRADE must arrive as event_type
        // role_upgrade.
        Api.getInstance().uploadGameEventInfo(game, new GameEventInfo.GameEventInfoBuilder()
                .eventType(GameEventType.ROLE_UPGRADE).roleId("role-1").roleName("Hero").roleLevel(2L)
                .serverId("s1").serverName("Server One").roleType("Mage").partyName("Guild")
                .powerNum(10L).gameVipLevel(1L).gameMoney(100L).build());
        ExampleGame.waitFor(() -> UniversalSensorsDataAPI.events.stream().anyMatch(e -> e.name.equals("GameEventInfo")));
        JSONObject event = UniversalSensorsDataAPI.events.stream().filter(e -> e.name.equals("GameEventInfo"))
                .findFirst().get().properties;
        assertEquals("role_upgrade", event.getString("event_type"));
        assertEquals("role-1 s1 Server One Mage", event.getString("role_id") + " " + event.getString("server_id")
                + " " + event.getString("server_name") + " " + event.getString("role_type"));
    }
}
