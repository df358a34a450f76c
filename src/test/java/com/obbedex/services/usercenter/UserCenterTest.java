/*
 * Drives the SDK's user-centre screens after an SMS login. UserCenterScreens.open starts the SDK
 * activity for a launch_action, view waits for a fragment's view, and type, text and toast read or
 * fill fields. Accounts, coins, messages and SMS codes are seeded on or read from BackEndServer,
 * usually before login so that the logged-in account carries them. Most tests walk one screen
 * chain and check the result by the screen that follows, a toast, or what the game received. Some
 * tests move through settings lists by row position with pick, reached from the user-centre home
 * through openSettings.
 */
package com.obbedex.services.usercenter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.example.ExampleGame;
import com.obbedex.example.ExampleGameActivity;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.login.CommonLoginFragment;
import com.obbedex.services.login.LoginSuccessFragment;
import com.obbedex.services.usercenter.coupon.WalletFragment;
import com.obbedex.services.util.ResourceHelper.IdRes;
import com.obbedex.services.util.ResourceHelper.StringRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stub.server.BackEndServer;

import static com.obbedex.services.usercenter.UserCenterScreens.open;
import static com.obbedex.services.usercenter.UserCenterScreens.screen;
import static com.obbedex.services.usercenter.UserCenterScreens.text;
import static com.obbedex.services.usercenter.UserCenterScreens.toast;
import static com.obbedex.services.usercenter.UserCenterScreens.type;
import static com.obbedex.services.usercenter.UserCenterScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /** Each launch_action of LaunchActivity type 3 opens its screen, showing the account's data. */
    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        ExampleGameActivity game = ExampleGame.start();
        // Coins are seeded after the game starts but before login, so the wallet shows 30.
        BackEndServer.setCoins("13800000221", 30);
        ExampleGame.loginBySms(game, "13800000221");
        // The user-centre home shows the mobile masked, while the change-mobile tip shows it in
        // full.
        entry(game, "user_center", UserCenterFragment2.class, IdRes.ucPhoneId, "138****0221");
        // An id of 0 checks only that the fragment's view appears, since these screens have no
        // data to compare.
        entry(game, "set_psw", BindPhoneFragment.class, 0, null);
        entry(game, "change_psw", BindAccountFragment.class, 0, null);
        entry(game, "change_mobile", MobileCaptchaFragment.class, IdRes.ucChangePhoneTipsId, "13800000221");
        entry(game, "feedback", FeedbackFragment.class, 0, null);
        entry(game, "my_message", MessageCenterFragment.class, IdRes.ucMessageTitleId, "Welcome");
        // An empty expected text always matches, so this entry checks only that the view is shown.
        entry(game, "coupon", WalletFragment.class, IdRes.ucCouponExchangeCodeId, "");
        entry(game, "gift", GiftListFragment.class, IdRes.giftItemTitleId, "Welcome pack");
        entry(game, "wallet", WalletFragment.class, IdRes.coinBalanceId, "30");
        entry(game, "coin_recharge", WalletFragment.class, IdRes.coinChoiceCoinsId, "60");
    }

    private static void entry(Activity game, String action, Class<? extends Fragment> type, int id, String shown) {
        // entry fails if the fragment never shows, or if the view never shows text containing the
        // expected value. The action is the assertion message, and finishing the activity frees
        // the next entry to open its own.
        FragmentActivity sdk = open(game, action);
        View screen = view(sdk, type);
        // waitFor returns whether the condition came true, so a timeout fails the assertion
        // instead of passing silently.
        assertTrue(action, id == 0 || ExampleGame.waitFor(() -> screen.findViewById(id) != null
                && screen.findViewById(id).isShown() && text(screen, id).contains(shown)));
        sdk.finish();
    }

    @Test
    public void passwordChangesWithTheRightOldPasswordOnly() throws Exception {
        ExampleGameActivity game = ExampleGame.start();
        ExampleGame.loginBySms(game, "13800000222");
        // set_psw opens BindPhoneFragment, which sets the first password. On success the screen
        // finishes.
        FragmentActivity setting = open(game, "set_psw");
        View set = view(setting, BindPhoneFragment.class);
        type(set, IdRes.ucPasswordSettingId, "first-pw");
        set.findViewById(IdRes.ucPasswordSettingButtonId).performClick();
        assertTrue(ExampleGame.waitFor(setting::isFinishing));

        FragmentActivity changing = open(game, "change_psw");
        View change = view(changing, BindAccountFragment.class);
        // A wrong old password must give the "wrong password" toast and leave the screen open.
        type(change, IdRes.ucModifyPwOldId, "wrong-pw");
        type(change, IdRes.ucModifyPwNewId, "second-pw");
        change.findViewById(IdRes.modifyPasswordButtonId).performClick();
        assertTrue(ExampleGame.waitFor(() -> "wrong password".equals(toast())));
        assertFalse(changing.isFinishing());
        // Only the old password is retyped, so the new field still holds "second-pw" from before.
        type(change, IdRes.ucModifyPwOldId, "first-pw");
        change.findViewById(IdRes.modifyPasswordButtonId).performClick();
        assertTrue(ExampleGame.waitFor(changing::isFinishing));
        assertEquals(game.getString(StringRes.userCenterPwModifySuccess), toast());
    }

    /** Settings, account management, mobile: the bound mobile is checked by SMS, then a new one bound by its SMS code. */
    @Test
    public void mobileBindsWithItsSmsCode() throws Exception {
        ExampleGameActivity game = ExampleGame.start();
        ExampleGame.loginBySms(game, "13800000223");
        FragmentActivity sdk = openSettings(game);
        // In settings, row 1 opens account management, and there row 0 opens the mobile screen.
        pick(view(sdk, UserCenterFragment.class), 1);
        pick(view(sdk, AccountManageFragment.class), 0);
        view(sdk, AccountMobileFragment.class).findViewById(IdRes.inputButtonId).performClick();

        View identify = view(sdk, IdentifyUserFragment.class);
        // The code field of the second input row first checks the currently bound mobile.
        sendCode(identify.findViewById(IdRes.edittextLayout2Id), "13800000223");
        identify.findViewById(IdRes.inputButtonId).performClick();
        View bind = view(sdk, BindMobileFragment.class);
        // The new mobile goes in the first row and its own SMS code in the second.
        type(bind.findViewById(IdRes.edittextLayout1Id), IdRes.inputEdittextId, "13900000223");
        sendCode(bind.findViewById(IdRes.edittextLayout2Id), "13900000223");
        bind.findViewById(IdRes.inputButtonId).performClick();

        // After binding, account management comes back and its title must show the new mobile.
        View manage = view(sdk, AccountManageFragment.class);
        assertTrue(ExampleGame.waitFor(() -> ((ListView) manage.findViewById(IdRes.ucMessageListId)).getChildCount() > 0
                && text(manage, IdRes.titleId).contains("13900000223")));
        assertEquals(game.getString(StringRes.loginBindSuccess), toast());
    }

    /** Changing the mobile: the bound one is checked by SMS; back from the next step, the resend countdown runs on and ends. */
    @Test
    public void theResendCountdownRunsOnAfterGoingBack() throws Exception {
        ExampleGameActivity game = ExampleGame.start();
        ExampleGame.loginBySms(game, "13800000229");
        FragmentActivity sdk = open(game, "change_mobile");
        View check = view(sdk, MobileCaptchaFragment.class);
        // The code from before the tap is kept so the wait can tell when a fresh code has been
        // sent.
        String before = BackEndServer.smsCode("13800000229");
        check.findViewById(IdRes.ucChangePhoneCaptchaBtId).performClick();
        ExampleGame.waitFor(() -> !BackEndServer.smsCode("13800000229").equals(before));
        type(check, IdRes.ucChangePhoneCaptchaId, BackEndServer.smsCode("13800000229"));
        check.findViewById(IdRes.inputButtonId).performClick();
        view(sdk, ChangeMobileFragment.class);
        // Going back from ChangeMobileFragment shows the captcha screen again, where the resend
        // countdown started by the earlier tap must still be running.
        sdk.onBackPressed();

        View send = view(sdk, MobileCaptchaFragment.class).findViewById(IdRes.ucChangePhoneCaptchaBtId);
        assertFalse(send.isEnabled());
        // Robolectric's paused main looper runs 120 seconds of fake time, which must be enough for
        // the countdown to end and enable the button again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertTrue(send.isEnabled());
    }

    /** A WeChat account that skipped binding a mobile has no password either: account management sets its first one. */
    @Test
    public void anAccountWithoutMobileOrPasswordSetsItsFirstPassword() throws Exception {
        ExampleGameActivity game = ExampleGame.start();
        // login() starts the login activity. The protocol box is ticked first, then subtitle 3
        // opens WeChat's QR code login.
        game.login();
        FragmentActivity login = (FragmentActivity) ExampleGame.openNext(game);
        ((CheckBox) login.findViewById(IdRes.protocolCheckBoxId)).setChecked(true);
        login.findViewById(IdRes.subtitle3Id).performClick();
        ExampleGame.waitFor(() -> ((ImageView) screen(login).getView().findViewById(IdRes.wechatQrcodeViewId)).getDrawable() != null);
        // The stub back end scans the last ticket it issued, as if the code had been scanned on a
        // phone.
        BackEndServer.scanQrcode(BackEndServer.lastQrcodeTicket(), null);
        // signOption on the bind-mobile step skips binding a mobile. The dialog that follows is
        // confirmed with its second button.
        view(login, BindMobileFragment.class).findViewById(IdRes.signOptionId).performClick();
        ExampleGame.waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("MessageDialog") != null);
        ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag("MessageDialog")).getView()
                .findViewById(IdRes.inputButton2Id).performClick();
        view(login, LoginSuccessFragment.class).findViewById(IdRes.inputButtonId).performClick();
        // The login activity has to finish before the settings are opened over the game.
        ExampleGame.waitFor(login::isFinishing);

        FragmentActivity sdk = openSettings(game);
        pick(view(sdk, UserCenterFragment.class), 1);
        // Here account management's row 1 opens BindPhoneFragment, because this account has no
        // password to change.
        pick(view(sdk, AccountManageFragment.class), 1);
        View set = view(sdk, BindPhoneFragment.class);
        type(set, IdRes.ucPasswordSettingId, "first-pw");
        set.findViewById(IdRes.ucPasswordSettingButtonId).performClick();
        assertTrue(ExampleGame.waitFor(sdk::isFinishing));
        assertEquals(game.getString(StringRes.userCenterSetPwSuccess), toast());
    }

    /** Taps "get code" in the input row and types the code the stand-in sent to mobile. */
    private static void sendCode(View row, String mobile) {
        // Before the first send, the mobile may have no code, so the wait also requires a non-null
        // code.
        String before = BackEndServer.smsCode(mobile);
        row.findViewById(IdRes.inputSmsBtnId).performClick();
        ExampleGame.waitFor(() -> BackEndServer.smsCode(mobile) != null && !BackEndServer.smsCode(mobile).equals(before));
        type(row, IdRes.inputEdittextId, BackEndServer.smsCode(mobile));
    }

    @Test
    public void messagesListAndAreMarkedRead() throws Exception {
        ExampleGameActivity game = ExampleGame.start();
        // Four messages are added before login. With the Welcome message, the first page shows
        // four rows, newest first, and the second page shows one.
        for (int i = 1; i <= 4; i++) {
            BackEndServer.addMessage("13800000224", "News " + i);
        }
        ExampleGame.loginBySms(game, "13800000224");
        FragmentActivity sdk = open(game, "my_message");
        ListView list = view(sdk, MessageCenterFragment.class).findViewById(IdRes.ucMessageListId);
        assertTrue(ExampleGame.waitFor(() -> list.getChildCount() == 4));
        assertEquals("News 4", title(list, 0));
        sdk.findViewById(IdRes.messageIndicatorNextId).performClick();
        assertTrue(ExampleGame.waitFor(() -> list.getChildCount() == 1 && "Welcome".equals(title(list, 0))));
        assertTrue(unread(list, 0));

        // Tapping the Welcome row opens its page in WebPageFragment under a message URL.
        list.performItemClick(list.getChildAt(0), 0, 0);
        View page = view(sdk, WebPageFragment.class);
        assertTrue(shadowOf((WebView) page.findViewById(IdRes.ucWebviewId)).getLastLoadedUrl()
                .startsWith("https://sdk.api.example/messages/"));
        // The centre is closed and opened again, so the read state on page two must come from the
        // back end and not from the old screen.
        sdk.finish();
        FragmentActivity again = open(game, "my_message");
        ListView reopened = view(again, MessageCenterFragment.class).findViewById(IdRes.ucMessageListId);
        again.findViewById(IdRes.messageIndicatorNextId).performClick();
        assertTrue(ExampleGame.waitFor(() -> reopened.getChildCount() == 1 && !unread(reopened, 0)));
    }

    private static String title(ListView list, int row) {
        return text(list.getChildAt(row), IdRes.ucMessageTitleId);
    }

    /** An unread message shows a red dot after its title. */
    private static boolean unread(ListView list, int row) {
        // getCompoundDrawables returns left, top, right and bottom, so index 2 is the drawable
        // after the title.
        return ((TextView) list.getChildAt(row).findViewById(IdRes.ucMessageTitleId)).getCompoundDrawables()[2] != null;
    }

    @Test
    public void giftCodeIsClaimed() throws Exception {
        ExampleGameActivity game = ExampleGame.start();
        ExampleGame.loginBySms(game, "13800000225");
        FragmentActivity sdk = open(game, "gift");
        ListView list = view(sdk, GiftListFragment.class).findViewById(IdRes.giftListId);
        assertTrue(ExampleGame.waitFor(() -> list.getChildCount() == 1));
        // The copy button puts the gift code on the clipboard. The code shown in the row must end
        // with the text that was copied.
        list.getChildAt(0).findViewById(IdRes.giftItemCopyId).performClick();
        ClipboardManager clipboard = (ClipboardManager) sdk.getSystemService(Context.CLIPBOARD_SERVICE);
        String code = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(text(list.getChildAt(0), IdRes.giftItemCodeId).endsWith(code));
        assertEquals(game.getString(StringRes.giftCopied), toast());
    }

    /** Settings, switch account, add account: the game hears the logout and the login screen opens. */
    @Test
    public void switchingAccountReturnsToTheLoginScreen() throws Exception {
        ExampleGameActivity game = ExampleGame.start();
        ExampleGame.loginBySms(game, "13800000226");
        FragmentActivity sdk = openSettings(game);
        // Row 0 of settings opens the saved-account list. Its item text is the masked username
        // followed by "  >".
        pick(view(sdk, UserCenterFragment.class), 0);
        View accounts = view(sdk, AccountListFragment.class);
        assertEquals("138****0226  >", text(accounts, IdRes.billItemNameId));
        int received = game.received.size();
        // Adding an account logs out first, so the game's next callback is onLogout, and the login
        // screen then opens over the game.
        accounts.findViewById(IdRes.addAccountBtnId).performClick();
        assertEquals("onLogout", game.received.get(received));
        view((FragmentActivity) ExampleGame.openNext(game), CommonLoginFragment.class);
        // After the switch, the data manager holds no valid login.
        assertNull(DataManager.getInstance().getValidLogin());
    }

    /** Settings, switch account, another saved account: the game hears the logout, then its login. */
    @Test
    public void switchingToAnotherAccountLogsItIn() throws Exception {
        ExampleGameActivity game = ExampleGame.start();
        ExampleGame.loginBySms(game, "13800000227");
        // Logging out and logging in as a second mobile leaves both accounts in the saved list.
        MuMuApi.getInstance().logout(game);
        ExampleGame.loginBySms(game, "13800000228");
        FragmentActivity sdk = openSettings(game);
        pick(view(sdk, UserCenterFragment.class), 0);
        GridView accounts = view(sdk, AccountListFragment.class).findViewById(IdRes.ucMessageListId);
        int row = 0;
        // The grid's order is not fixed, so the row is found by the masked username of the first
        // account.
        while (!((LoginInfo) accounts.getAdapter().getItem(row)).getUsername().equals("138****0227")) {
            row++;
        }
        int received = game.received.size();
        // The click passes a null view with the row as both position and id. The game then
        // receives two callbacks: the logout and then the login of the chosen account.
        accounts.performItemClick(null, row, row);
        assertTrue(ExampleGame.waitFor(() -> game.received.size() > received + 1));
        assertEquals("onLogout", game.received.get(received));
        assertTrue(game.received.get(received + 1), game.received.get(received + 1).contains("nickname=138****0227"));
        assertEquals("已切换账号", toast());
    }

    /** The settings page, from the user-centre home's menu icon. */
    private static FragmentActivity openSettings(Activity game) {
        // The settings page is opened from the user-centre home's menu icon, so the returned
        // activity shows UserCenterFragment.
        FragmentActivity sdk = open(game, "user_center");
        view(sdk, UserCenterFragment2.class).findViewById(IdRes.menuIconId).performClick();
        return sdk;
    }

    /** Taps the row of a settings list. */
    private static void pick(View screen, int row) {
        ListView list = screen.findViewById(IdRes.ucMessageListId);
        // The rows fill in after the data loads, so the wait is for the wanted row to exist. The
        // click also passes that row's adapter id.
        ExampleGame.waitFor(() -> list.getChildCount() > row);
        list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));
    }
}
