/*
 * Drives the SDK's login flows through the example game's screens and back end: SMS, password
 * sign-up with binding a mobile, rejected input and web verification, an account shared through a
 * content provider, and QR code login. Each login result is read from the game's list of received
 * callbacks. `awaitLogin` takes the list's size from before the login was started, so older
 * callbacks are skipped, and it also waits for every SDK activity to close. Pages are found
 * through the fragment tag that the SDK screen gives its current page.
 */
package com.obbedex.services.login;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.example.ExampleGame;
import com.obbedex.example.ExampleGameActivity;
import com.obbedex.example.ExampleStoreProvider;
import com.obbedex.services.activity.ActivityCollector;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.login.share.DesHelper;
import com.obbedex.services.util.ResourceHelper.IdRes;
import com.obbedex.services.util.ResourceHelper.StringRes;
import com.obbedex.services.view.MuMuFloatingManager;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Objects;

import stub.server.BackEndServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every way into the game's login, played from the example game against the stand-ins. Each test
 * ends with the SDK's screens closed.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void smsLoginStartsTheSessionAndTheNextLoginUsesTheSavedToken() throws Exception {
        ExampleGameActivity game = ExampleGame.start();
        UniversalSensorsDataAPI.events.clear();
        ExampleGame.loginBySms(game, "13900000101");
        // Passing 0 is enough here because this is the first login in the test.
        String success = awaitLogin(game, 0);
        assertEquals("login onEvent code=0 msg=null uid=g" + DataManager.getInstance().getValidLogin().getUid()
                + " nickname=139****0101", success);

        // what registerLoginCallback starts: the floating ball, the heartbeat, anti-addiction's screen time
        assertNotNull(MuMuFloatingManager.getInstance().getFloating());
        assertTrue(shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .anyMatch(alarm -> "android.mumu.conn.HEART_BEAT_UPLOAD".equals(shadowOf(alarm.operation).getSavedIntent().getAction())));
        assertTrue(ExampleGame.waitFor(() -> UniversalSensorsDataAPI.events.stream().anyMatch(e -> e.name.equals("ScreenTimeUpdate"))));

        // Callbacks that come after this index belong to the second login.
        int received = game.received.size();
        game.login();
        assertEquals(success, awaitLogin(game, received));
        // No activity is started, so the saved token logged in without showing a screen.
        assertNull(shadowOf(game).peekNextStartedActivity());
    }

    @Test
    public void signUpWithPasswordBindMobileThenPasswordLogin() throws Exception {
        ExampleGameActivity game = ExampleGame.start();
        game.login();
        Activity screen = ExampleGame.openNext(game);
        ((CheckBox) screen.findViewById(IdRes.protocolCheckBoxId)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // taps in the first 400 ms are dropped
        page(screen).findViewById(IdRes.signOptionId).performClick();
        ExampleGame.waitFor(() -> page(screen).findViewById(IdRes.signJumpToSignUpPageId) != null);
        type(page(screen), IdRes.edittextLayout1Id, "secret-1");
        type(page(screen), IdRes.edittextLayout2Id, "secret-1");
        page(screen).findViewById(IdRes.inputButtonId).performClick();

        // BindMobileFragment, then LoginSuccessFragment with the new user id and "one key login"
        ExampleGame.waitFor(() -> page(screen).findViewById(IdRes.feedbackTitleBarViewId) != null);
        mobileAndCode(page(screen), "13900000102");
        page(screen).findViewById(IdRes.inputButtonId).performClick();
        ExampleGame.waitFor(() -> page(screen).findViewById(IdRes.userIdId) != null);
        // Keeps only the digits of the shown user id. For example, text such as "ID 42" becomes
        // "42".
        String userId = ((TextView) page(screen).findViewById(IdRes.userIdId)).getText().toString().replaceAll("\\D", "");
        page(screen).findViewById(IdRes.inputButtonId).performClick();
        String success = awaitLogin(game, 0);
        // The trailing space stops a longer uid from matching. For example, "g12" would otherwise
        // match "g123".
        assertTrue(success, success.startsWith("login onEvent code=0 msg=null uid=g" + userId + " "));

        // password login: a wrong password shows the back end's error and stays, the right one logs in
        MuMuApi.getInstance().logout(game);
        int received = game.received.size();
        game.login();
        Activity again = ExampleGame.openNext(game);
        // Switches to the page where the mobile and password are typed.
        again.findViewById(IdRes.subtitle2Id).performClick();
        ((CheckBox) again.findViewById(IdRes.protocolCheckBoxId)).setChecked(true);
        type(page(again), IdRes.edittextLayout1Id, "13900000102");
        type(page(again), IdRes.edittextLayout2Id, "wrong");
        page(again).findViewById(IdRes.inputButtonId).performClick();
        assertTrue(ExampleGame.waitFor(() -> "wrong account or password".equals(lastToast())));
        // The wrong password leaves the screen open so the player can try again.
        assertFalse(again.isFinishing());
        type(page(again), IdRes.edittextLayout2Id, "secret-1");
        page(again).findViewById(IdRes.inputButtonId).performClick();
        assertEquals(success, awaitLogin(game, received));
    }

    @Test
    public void loginScreenRefusesEmptyMobileOpensWebVerifyAndClosesWithCancel() throws Exception {
        ExampleGameActivity game = ExampleGame.start();
        game.login();
        Activity screen = ExampleGame.openNext(game);
        screen.findViewById(IdRes.subtitle1Id).performClick();
        ((CheckBox) screen.findViewById(IdRes.protocolCheckBoxId)).setChecked(true);
        type(page(screen), IdRes.edittextLayout1Id, ""); // the last login's mobile is filled in
        type(page(screen), IdRes.edittextLayout2Id, "123456");
        page(screen).findViewById(IdRes.inputButtonId).performClick();
        // An empty mobile is rejected on the device with a toast, so no call reaches the back end.
        assertEquals(screen.getString(StringRes.loginErrorAccountNull), lastToast());

        // the back end asks for a web check (3001): the verify page opens; closing it fails the login
        BackEndServer.verifyNextCall();
        type(page(screen), IdRes.edittextLayout1Id, "13900000103");
        page(screen).findViewById(IdRes.inputButtonId).performClick();
        // Waits until the login screen has started the verify activity.
        ExampleGame.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        FragmentActivity verify = (FragmentActivity) ExampleGame.openNext(screen);
        // The verify page sits in the same tagged slot that `page` reads.
        assertTrue(verify.getSupportFragmentManager().findFragmentByTag("mumu_sdk_fragment") instanceof WebVerifyFragment);
        page(verify).findViewById(IdRes.h5CloseId).performClick();
        String cancelled = verify.getString(StringRes.webviewVerifyCancelConfirm);
        assertTrue(ExampleGame.waitFor(() -> cancelled.equals(lastToast())));

        // Closing the login screen after the failed verification reports code 1 to the game.
        page(screen).findViewById(IdRes.closeBtnId).performClick();
        String cancel = awaitLogin(game, 0);
        assertTrue(cancel, cancel.startsWith("login onEvent code=1 "));
    }

    @Test
    public void accountSharedByAnotherAppLogsIn() throws Exception {
        ExampleGameActivity game = ExampleGame.start();
        ExampleStoreProvider store = Robolectric.setupContentProvider(ExampleStoreProvider.class, ExampleStoreProvider.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put("game_user_id", "");
        row.put("user_id", 0);
        row.put("mobile", "13900000104");
        row.put("timestamp", System.currentTimeMillis());
        // The token is encrypted with the SDK's `DesHelper`, which is how the stored rows are read
        // back.
        row.put("platform_token", new DesHelper().encrypt(BackEndServer.loginElsewhere("13900000104")));
        store.insert(ExampleStoreProvider.LOGIN, row);

        // on a device with no login of its own the shared account logs in without a screen
        for (LoginInfo login : DataManager.getInstance().getAllLogins()) {
            DataManager.getInstance().deleteLogin(login);
        }
        game.login();
        String success = awaitLogin(game, 0);
        // The escaped asterisks match the masked nickname. For example, mobile 13900000104 is
        // shown as 139****0104.
        assertTrue(success, success.matches("login onEvent code=0 msg=null uid=g\\d+ nickname=139\\*\\*\\*\\*0104"));
        assertNull(shadowOf(game).peekNextStartedActivity());

        // after a logout the login screen lists the shared accounts: the other app's and this one's
        MuMuApi.getInstance().logout(game);
        int received = game.received.size();
        game.login();
        Activity screen = ExampleGame.openNext(game);
        AdapterView<?> accounts = page(screen).findViewById(IdRes.shareLoginListId);
        // Shows the other app's account and the one this app saved after the first login.
        assertEquals(2, accounts.getCount());
        // The row clicked here logs in as the same user as the first login.
        accounts.performItemClick(accounts.getChildAt(1), 1, 1);
        assertEquals(success, awaitLogin(game, received));
    }

    @Test
    public void wechatQrcodeLogsInOnceScanned() throws Exception {
        ExampleGameActivity game = ExampleGame.start();
        openWechatQrcode(game);
        assertFalse(ExampleGame.waitFor(() -> lastLogin(game, 0) != null)); // polls every 5 s while not scanned
        BackEndServer.scanQrcode(BackEndServer.lastQrcodeTicket(), "13900000105");
        String success = awaitLogin(game, 0);
        assertTrue(success, success.matches("login onEvent code=0 msg=null uid=g\\d+ nickname=139\\*\\*\\*\\*0105"));

        // a new WeChat user binds a mobile that has an account: that account logs in
        MuMuApi.getInstance().logout(game);
        int received = game.received.size();
        Activity screen = openWechatQrcode(game);
        // A scan with no mobile acts as a new user, and the flow moves on to the bind-mobile page.
        BackEndServer.scanQrcode(BackEndServer.lastQrcodeTicket(), null);
        ExampleGame.waitFor(() -> page(screen).findViewById(IdRes.feedbackTitleBarViewId) != null);
        mobileAndCode(page(screen), "13900000105");
        page(screen).findViewById(IdRes.inputButtonId).performClick();
        // Binding a mobile that already has an account logs in that same account.
        assertEquals(success, awaitLogin(game, received));
    }

    private static Activity openWechatQrcode(ExampleGameActivity game) {
        game.login();
        Activity screen = ExampleGame.openNext(game);
        ((CheckBox) screen.findViewById(IdRes.protocolCheckBoxId)).setChecked(true);
        screen.findViewById(IdRes.subtitle3Id).performClick();
        // Waits until the QR image is drawn, which means the back end has issued a ticket.
        ExampleGame.waitFor(() -> ((ImageView) page(screen).findViewById(IdRes.wechatQrcodeViewId)).getDrawable() != null);
        return screen;
    }

    /** The view of the page that the SDK screen shows now. */
    private static View page(Activity screen) {
        // Returns null while no page is attached under the tag.
        Fragment fragment = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("mumu_sdk_fragment");
        return fragment == null ? null : fragment.getView();
    }

    /** Types the mobile into the page's first field, taps "send code" and types the code the stand-in sent. */
    private static void mobileAndCode(View page, String mobile) {
        // Reads the current code first, so the wait below only ends once a fresh code has been
        // sent; `Objects.equals` also handles null when no code has been sent yet.
        String old = BackEndServer.smsCode(mobile);
        type(page, IdRes.edittextLayout1Id, mobile);
        // The send-code button sits inside the layout of the second field.
        page.findViewById(IdRes.edittextLayout2Id).findViewById(IdRes.inputSmsBtnId).performClick();
        ExampleGame.waitFor(() -> !Objects.equals(BackEndServer.smsCode(mobile), old));
        type(page, IdRes.edittextLayout2Id, BackEndServer.smsCode(mobile));
    }

    private static void type(View page, int layoutId, String text) {
        ((EditText) page.findViewById(layoutId).findViewById(IdRes.inputEdittextId)).setText(text);
    }

    private static String lastToast() {
        // The SDK's toasts use their own layout, so the text is read from the text view inside it.
        // Returns null when no toast has been shown.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(IdRes.toastTextId)).getText().toString();
    }

    /** Waits for a login callback after the first `from` ones and for the SDK's screens to close; returns it. */
    private static String awaitLogin(ExampleGameActivity game, int from) {
        // Waiting for `ActivityCollector.activities` to empty makes sure that every SDK screen has
        // closed before the result is used.
        ExampleGame.waitFor(() -> lastLogin(game, from) != null && ActivityCollector.activities.isEmpty());
        return lastLogin(game, from);
    }

    private static String lastLogin(ExampleGameActivity game, int from) {
        // Walks backwards and stops at `from`. For example, with 5 entries and `from` 3, only
        // indexes 4 and 3 are checked, and the latest "login " entry wins.
        for (int i = game.received.size() - 1; i >= from; i--) {
            if (game.received.get(i).startsWith("login ")) {
                return game.received.get(i);
            }
        }
        return null;
    }
}
