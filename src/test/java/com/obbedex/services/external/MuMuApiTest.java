/*
 * Exercises the public MuMuApi calls through the example game. It covers init and the privacy
 * dialog, the quit screen and its ad, and login and logout. It also covers game events, splash,
 * debug logging, exit, WebView preloading and kill. Each test starts the game and clicks views
 * looked up by IdRes ids. It then asserts on the game's received list of callback lines, on
 * Robolectric shadows, or on what the server and analytics recorded. All tests share one
 * process-wide SDK instance. So the After hook clears the privacy dialog setting, and the kill
 * test puts back the singleton it kills.
 */
package com.obbedex.services.external;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obbedex.example.ExampleGame;
import com.obbedex.example.ExampleGameActivity;
import com.obbedex.services.analysis.GameEventTracker;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.config.channel.ChannelInfo;
import com.obbedex.services.util.ResourceHelper.IdRes;
import com.obbedex.services.view.MuMuBallView;
import com.obbedex.services.view.MuMuFloatingManager;
import com.obbedex.services.view.webview.WebViewEx;
import com.obbedex.services.view.webview.WebViewHandler;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import stub.server.BackEndServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game API's jobs, played from the example game against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MuMuApiTest {
    /**
     * Runs after every test so a privacy dialog set up by one test does not open when another test
     * starts the game.
     */
    @After
    public void noPrivacyDialog() {
        BackEndServer.setPrivacyDialog(0, "", "");
    }

    @Test
    public void initWithMetaDataOrKeys() throws Exception {
        ExampleGameActivity game = ExampleGame.start();
        assertEquals(Arrays.asList("init onSuccess"), game.received);

        // The explicit id and key init adds a second line; the wait is needed because the callback
        // arrives asynchronously.
        MuMuApi.getInstance().init(game, ExampleGame.APP_ID, ExampleGame.APP_KEY, true, game.initCallback);
        ExampleGame.waitFor(() -> game.received.size() == 2);
        assertEquals("init onSuccess", game.received.get(1));

        // Removing the app id from the package's meta-data makes the meta-data init throw at once,
        // with a message naming the missing key.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData.remove("mumu.sdk.app_id");
        RuntimeException e = assertThrows(RuntimeException.class, () -> MuMuApi.getInstance().init(game, game.initCallback));
        assertEquals("Please Config the meta-data: mumu.sdk.app_id in AndroidManifest.xml", e.getMessage());
    }

    @Test
    public void privacyDialogRejectStopsInitAcceptGoesOn() throws Exception {
        // The dialog timestamp is the current time in seconds; the test then expects the dialog to
        // open when the game starts.
        BackEndServer.setPrivacyDialog(System.currentTimeMillis() / 1000, "<p>Terms</p>", "https://sdk.api.example/privacy");
        ExampleGameActivity game = ExampleGame.start();
        // Cancel on the privacy page opens a confirm dialog; confirming there rejects, which
        // reports onPrivacyResult false and no onSuccess.
        ExampleGame.openNext(game).findViewById(IdRes.cancelId).performClick();
        ShadowDialog.getLatestDialog().findViewById(IdRes.dialogConfirmId).performClick();
        ExampleGame.waitFor(() -> game.received.contains("isShowingSdkUI false"));
        assertEquals(Arrays.asList("isShowingSdkUI true", "init onPrivacyResult false", "isShowingSdkUI false"), game.received);

        // A second start shows the privacy page again; accepting reports true and init then
        // succeeds, checked on the first three lines only.
        ExampleGameActivity again = ExampleGame.start();
        ExampleGame.openNext(again).findViewById(IdRes.confirmId).performClick();
        ExampleGame.waitFor(() -> again.received.contains("init onSuccess"));
        assertEquals(Arrays.asList("isShowingSdkUI true", "init onPrivacyResult true", "init onSuccess"), again.received.subList(0, 3));
    }

    @Test
    public void quitConfirmOrCancelWhileSdkUiShows() throws Exception {
        ExampleGameActivity game = ExampleGame.start();
        // Each quit opens the exit screen, and its onCancel or onConfirm line sits between
        // isShowingSdkUI true and false.
        game.quit();
        ExampleGame.openNext(game).findViewById(IdRes.exitCancelId).performClick();
        ExampleGame.waitFor(() -> game.received.contains("isShowingSdkUI false"));
        game.quit();
        ExampleGame.openNext(game).findViewById(IdRes.exitConfirmId).performClick();
        // Seven lines are the init line plus three from each quit (true, result, false).
        ExampleGame.waitFor(() -> game.received.size() == 7);
        assertEquals(Arrays.asList("init onSuccess", "isShowingSdkUI true", "quit onCancel", "isShowingSdkUI false",
                "isShowingSdkUI true", "quit onConfirm", "isShowingSdkUI false"), game.received);
    }

    @Test
    public void quitScreenShowsTheAdWhoseTapOpensItsPage() throws Exception {
        // A blank 64 by 32 PNG written with ImageIO gives the server real image bytes to serve as
        // the ad.
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // The first value is the location of the stored image and the second is the page a tap
        // opens; the finally clears both so later tests get no ad.
        BackEndServer.setAd(BackEndServer.putFile("ad.png", png.toByteArray()), "https://game.example/event");
        try {
            ExampleGameActivity game = ExampleGame.start();
            ExampleGame.loginBySms(game, "13800000016");
            game.quit();
            Activity quit = ExampleGame.openNext(game);
            ImageView ad = quit.findViewById(IdRes.exitImgId);
            // the served image, not the placeholder shape
            assertTrue(ExampleGame.waitFor(() -> ad.getDrawable() instanceof BitmapDrawable));
            ad.performClick();
            // The tap starts an activity whose data string is the ad's page.
            assertEquals("https://game.example/event", shadowOf(quit).getNextStartedActivity().getDataString());
        } finally {
            BackEndServer.setAd(null, null);
        }
    }

    @Test
    public void logoutAfterLogin() throws Exception {
        ExampleGameActivity game = ExampleGame.start();
        ExampleGame.loginBySms(game, "13800000011");
        assertTrue(game.received.stream().anyMatch(line -> line.startsWith("login onEvent code=0 ")));
        MuMuApi.getInstance().logout(game);
        // No wait here: onLogout is expected as the last line right after the call returns.
        assertEquals("onLogout", game.received.get(game.received.size() - 1));
    }

    @Test
    public void gameEventsAfterLoginReachAnalytics() throws Exception {
        ExampleGameActivity game = ExampleGame.start();
        ExampleGame.loginBySms(game, "13800000012");
        // The long overload adds role type, party, power, VIP level and money; the two calls are
        // checked in analytics and in the cached log.
        MuMuApi.getInstance().uploadGameEvent(game, MuMuGameEventType.ROLE_CREATE_SUCCESS, "r-7", "Hero", "3", "s-1", "Server 1");
        MuMuApi.getInstance().uploadGameEvent(game, MuMuGameEventType.ROLE_UPGRADE, "r-7", "Hero", 4, "s-1", "Server 1",
                "mage", "Guild", 1200, 2, 500);

        // The newest analytics event is the upgrade; its properties are read by key through
        // fields.
        UniversalSensorsDataAPI.Event last = UniversalSensorsDataAPI.events.get(UniversalSensorsDataAPI.events.size() - 1);
        assertEquals("GameEventInfo", last.name);
        assertEquals("role_upgrade r-7 Hero 4 s-1 mage 1200 500", fields(last.properties, "event_type", "role_id", "role_name",
                "role_level", "server_id", "role_type", "power_num", "game_money"));

        // flush writes pending events to the app's log under the cache dir's game folder; the last
        // two lines are the create and upgrade events in call order.
        GameEventTracker.getInstance().flush();
        List<String> lines = Files.readAllLines(Paths.get(ChannelInfo.getCacheDir(MuMuApiImpl.getApplication()) + "game", ExampleGame.APP_ID + ".log"));
        assertEquals("role_create_success r-7 Hero 3 s-1 Server 1", fields(new JSONObject(lines.get(lines.size() - 2)),
                "event", "role_id", "role_name", "role_level", "server", "server_name"));
        assertEquals("role_upgrade Guild 2", fields(new JSONObject(lines.get(lines.size() - 1)), "event", "party_name", "game_vip_level"));
    }

    @Test
    public void splashClosesAfterThreeSeconds() throws Exception {
        ExampleGameActivity game = ExampleGame.start();
        MuMuApi.getInstance().splash(game);
        Dialog splash = ShadowDialog.getLatestDialog();
        // Still showing at 2.9 s and closed by 3.1 s, which brackets a three-second close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(splash.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(splash.isShowing());
    }

    @Test
    public void setDebugModeSwitchesTheGameLog() throws Exception {
        ExampleGameActivity game = ExampleGame.start();
        MuMuApi.getInstance().setDebugMode(false);
        game.quit();
        // With debug mode off, a quit logs nothing under this tag; turning it on makes the next
        // quit log the call as the first entry.
        assertTrue(ShadowLog.getLogsForTag("mumu_sdk_outer_log").isEmpty());
        MuMuApi.getInstance().setDebugMode(true);
        game.quit();
        assertEquals("[app --> sdk] quit", ShadowLog.getLogsForTag("mumu_sdk_outer_log").get(0).msg);
    }

    @Test
    public void exitAfterLoginEndsTheBallAndTheHeartbeat() throws Exception {
        ExampleGameActivity game = ExampleGame.start();
        ExampleGame.loginBySms(game, "13800000014");
        // The ball is taken before exit so its window attachment can be checked afterwards.
        MuMuBallView ball = MuMuFloatingManager.getInstance().getFloating().getBall();
        ShadowAlarmManager alarms = shadowOf(game.getSystemService(AlarmManager.class));
        assertTrue(ViewCompat.isAttachedToWindow(ball));
        assertTrue(alarms.getScheduledAlarms().stream().anyMatch(MuMuApiTest::isHeartbeat));
        MuMuApi.getInstance().exit();
        // Idling the main looper lets work queued by exit run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ViewCompat.isAttachedToWindow(ball));
        assertFalse(alarms.getScheduledAlarms().stream().anyMatch(MuMuApiTest::isHeartbeat));
    }

    /**
     * An alarm counts as the heartbeat when the intent saved in its PendingIntent has the
     * heartbeat action; alarms with no PendingIntent are skipped.
     */
    private static boolean isHeartbeat(ShadowAlarmManager.ScheduledAlarm alarm) {
        return alarm.operation != null
                && "android.mumu.conn.HEART_BEAT_UPLOAD".equals(shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    @Test
    public void webViewPreloadKeepsASpareWebView() throws Exception {
        ExampleGameActivity game = ExampleGame.start();
        FrameLayout page = new FrameLayout(game);
        // With preload on, a recycled WebViewEx is kept and handed back by the next obtain.
        MuMuApi.getInstance().setAllowWebViewPreload(true);
        WebViewEx first = WebViewHandler.obtainWebViewEx(page, 0);
        WebViewHandler.recycleWebViewEx(first);
        WebViewEx second = WebViewHandler.obtainWebViewEx(page, 0);
        assertSame(first, second);
        // With preload off, recycling keeps nothing, so the next obtain gives a different
        // instance.
        MuMuApi.getInstance().setAllowWebViewPreload(false);
        WebViewHandler.recycleWebViewEx(second);
        assertNotSame(second, WebViewHandler.obtainWebViewEx(page, 0));
    }

    @Test
    public void killLeavesGetApplicationThrowing() throws Exception {
        ExampleGame.start();
        MuMuApiImpl killed = MuMuApiImpl.getInstance();
        MuMuApi.getInstance().kill();
        // After kill, getApplication throws the same error it gives before init.
        IllegalAccessError e = assertThrows(IllegalAccessError.class, MuMuApiImpl::getApplication);
        assertEquals("please call this function after init", e.getMessage());

        // kill ends the SDK for the process while MuMuApi keeps its instance; put it back so the
        // other tests in this sandbox can init again
        Field instance = MuMuApiImpl.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A static field, so the receiver is null; without this reset, later tests in the sandbox
        // would find no live instance.
        instance.set(null, killed);
    }

    /**
     * Joins the values of the given keys with spaces; opt gives null for a missing key, and the
     * builder appends it as "null", so a missing key shows in the text.
     */
    private static String fields(JSONObject object, String... keys) {
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            text.append(text.length() > 0 ? " " : "").append(object.opt(key));
        }
        return text.toString();
    }
}
