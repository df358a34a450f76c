/*
 * Runs the example game's pay flow under Robolectric: each test logs in by SMS, opens a goods
 * screen and picks a pay method, then checks the pay screen's labels, what the stub servers and
 * PayTask recorded, and the callback the game got last. PayTask and BackEndServer keep static
 * state, so anything a test changes there is reset after every test. The helpers must run in flow
 * order: a pay method is chosen before payInApp runs the pay app's hop, and returnToGame taps the
 * pay screen's return button and waits until the SDK reports its UI closed. The last helper then
 * reads the callback that came before that closing line.
 */
package com.obbedex.services.pay;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alipay.sdk.app.PayTask;
import com.obbedex.example.ExampleGame;
import com.obbedex.example.ExampleGameActivity;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.util.ResourceHelper.IdRes;
import com.obbedex.services.util.ResourceHelper.StringRes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import stub.server.BackEndServer;
import stub.server.MatrixOrderServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying from the example game after login: goods screen, the pay methods, the result the game gets. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * PayTask's paid flag and the back end's consume notice are static, so a test that sets them
     * would change every later test. Clearing them after each test keeps the default at unpaid
     * with no consume limit.
     */
    @After
    public void unpaidAgain() {
        PayTask.setPaid(false);
        BackEndServer.setConsumeNotice("");
    }

    @Test
    public void alipayReachesTheAppWithTheServersOrderAndUnpaidGivesOne() throws Exception {
        ExampleGameActivity game = loggedIn("13800000101");
        Activity pay = ExampleGame.openGoods(game, "order-a1", "6.00");
        assertEquals("¥6.00", text(pay, IdRes.payPriceId));
        ExampleGame.payWith(pay, "payment_alipay_app");
        payInApp(pay, game);

        // The whole order string is compared, so the trade number must be exactly the matrix
        // server's newest order id. The subject "60 gems" appears form-encoded, with its space as
        // "+".
        assertEquals("app_id=example-app&method=alipay.trade.app.pay&out_trade_no=" + MatrixOrderServer.latestOrderId()
                + "&total_amount=6.00&subject=60+gems", PayTask.getLastOrderInfo());
        // The last helper skips a trailing isShowingSdkUI line, so this is the pay result itself.
        assertEquals("pay onFinished 1", last(game));
        // the pay screen hears the pay app's result once
        assertEquals(1, ShadowLog.getLogsForTag("mumu_sdk_inner_log").stream().filter(log -> log.msg.startsWith("matrixSDK callback pay")).count());
    }

    /** The pay app's hop, recreated before it starts the payment, still pays and reports back. */
    @Test
    public void aPayHopRecreatedBeforeItStartsStillPays() throws Exception {
        ExampleGameActivity game = loggedIn("13800000111");
        Activity pay = ExampleGame.openGoods(game, "order-d1", "6.00");
        // The callback count is taken before paying, so the wait below ends only on a callback
        // that this payment caused.
        int received = game.received.size();
        ExampleGame.payWith(pay, "payment_alipay_app");
        // The hop is only started here, not yet run. It is opened and recreated at once, so it
        // goes through a rebuild before its payment begins.
        ExampleGame.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        ExampleGame.recreate(ExampleGame.openNext(pay));
        ExampleGame.waitFor(() -> game.received.size() > received);
        // The "&" on both sides of the id makes the check match the whole out_trade_no value, not
        // just a prefix of it.
        assertTrue(PayTask.getLastOrderInfo().contains("&out_trade_no=" + MatrixOrderServer.latestOrderId() + "&"));
        assertEquals("pay onFinished 1", last(game));
    }

    /** WeChat's and Alipay's QR codes: the code shows, and once the order is paid the game gets 0. */
    @Test
    public void qrCodeShowsAndOnceTheOrderIsPaidGivesZero() throws Exception {
        ExampleGameActivity game = loggedIn("13800000102");
        // Both QR methods share one login. Each opens its own goods with the order id "order-"
        // plus the method, so markPaid below marks only that round's order.
        for (String method : new String[]{"payment_weixin_qrcode", "payment_alipay_qrcode"}) {
            Activity pay = ExampleGame.openGoods(game, "order-" + method, "6.00");
            ExampleGame.payWith(pay, method);
            // The loaded layout turns visible only once the code has arrived, and a non-null
            // drawable shows the QR image was actually set.
            ExampleGame.waitFor(() -> visible(pay, IdRes.payQrcodeLoadedLayoutId));
            assertNotNull(((ImageView) pay.findViewById(IdRes.payQrcodeId)).getDrawable());

            // markPaid returns true only if the matrix server knows the order, so this also proves
            // the screen's order was registered.
            assertTrue(MatrixOrderServer.markPaid("order-" + method));
            returnToGame(pay, game);
            assertEquals("pay onFinished 0", last(game));
        }
    }

    @Test
    public void sdkCoinsRefuseAWrongPayPasswordAndPayWithTheRightOne() throws Exception {
        // Coins and the pay password are seeded before login so that the account carries them when
        // it logs in.
        BackEndServer.setCoins("13800000103", 1000);
        BackEndServer.setPayPassword("13800000103", "123456");
        ExampleGameActivity game = loggedIn("13800000103");
        Activity pay = ExampleGame.openGoods(game, "order-c1", "6.00");
        // The coins cover the whole 6.00 price, so the cash total is ¥0. In the mix test, 300
        // coins take ¥3 off the same price.
        assertEquals("¥0", text(pay, IdRes.totalPriceId));
        // With the cash total covered by coins, the pay button opens the six-box coin password
        // page, and the first box appearing marks it open.
        pay.findViewById(IdRes.inputButtonId).performClick();
        ExampleGame.waitFor(() -> pay.findViewById(IdRes.coinPayPageCode1Id) != null);
        assertEquals("¥6.00", text(pay, IdRes.shouldPayValueId));

        // The back end's last order id is noted here. A wrong password must leave it unchanged,
        // which shows that no order was created.
        String lastOrder = BackEndServer.lastOrderId();
        enterPayPassword(pay, "654321");
        ExampleGame.waitFor(() -> visible(pay, IdRes.commitSdkPayPwsFailTipsId));
        // Only the presence of the digit 4 in the failure tip is checked.
        assertTrue(text(pay, IdRes.commitSdkPayPwsFailTipsId).contains("4"));
        assertEquals(lastOrder, BackEndServer.lastOrderId());

        enterPayPassword(pay, "123456");
        // The right password creates a new back-end order. Objects.equals also copes with a
        // lastOrder that is null when no order existed before.
        ExampleGame.waitFor(() -> !Objects.equals(BackEndServer.lastOrderId(), lastOrder));
        // The test marks the new order paid itself, so the pay screen's status check succeeds and
        // the game receives 0.
        BackEndServer.markPaid(BackEndServer.lastOrderId());
        returnToGame(pay, game);
        assertEquals("pay onFinished 0", last(game));
    }

    /** An order-status check that ends in error (here a 3001 it can't verify) gives the confirm button back. */
    @Test
    public void aFailedCoinOrderCheckGivesTheConfirmButtonBack() throws Exception {
        BackEndServer.setCoins("13800000112", 1000);
        BackEndServer.setPayPassword("13800000112", "123456");
        ExampleGameActivity game = loggedIn("13800000112");
        Activity pay = ExampleGame.openGoods(game, "order-c2", "6.00");
        pay.findViewById(IdRes.inputButtonId).performClick();
        ExampleGame.waitFor(() -> pay.findViewById(IdRes.coinPayPageCode1Id) != null);
        String lastOrder = BackEndServer.lastOrderId();
        enterPayPassword(pay, "123456");
        ExampleGame.waitFor(() -> !Objects.equals(BackEndServer.lastOrderId(), lastOrder));
        // After the password is submitted, the confirm button stays disabled while the order's
        // status is being checked.
        assertFalse(pay.findViewById(IdRes.inputButtonId).isEnabled());

        // verifyNextCall changes the back end's next answer, so the pending status check ends in
        // error. The button must then become enabled again with its confirm label.
        BackEndServer.verifyNextCall();
        assertTrue(ExampleGame.waitFor(() -> pay.findViewById(IdRes.inputButtonId).isEnabled()));
        assertEquals(pay.getString(StringRes.alertConfirm), text(pay, IdRes.inputButtonId));
    }

    @Test
    public void coinsPayPartAndAlipayTheRestOfAMixOrder() throws Exception {
        // 300 coins against a 6.00 price leave ¥3 to pay in cash, which makes this a mix order.
        BackEndServer.setCoins("13800000104", 300);
        BackEndServer.setPayPassword("13800000104", "123456");
        ExampleGameActivity game = loggedIn("13800000104");
        Activity pay = ExampleGame.openGoods(game, "order-m1", "6.00");
        assertEquals("¥3", text(pay, IdRes.totalPriceId));
        pay.findViewById(IdRes.inputButtonId).performClick();
        ExampleGame.waitFor(() -> pay.findViewById(IdRes.coinPayPageCode1Id) != null);
        // Setting paid before the password is entered makes the Alipay hop for the cash part
        // report success. The @After method resets it.
        PayTask.setPaid(true);
        enterPayPassword(pay, "123456");
        payInApp(pay, game);

        // the cash part: the back end's mix order, 3.00 by Alipay
        assertTrue(PayTask.getLastOrderInfo().contains("&total_amount=3.00&"));
        assertTrue(MatrixOrderServer.markPaid(BackEndServer.lastOrderId()));
        returnToGame(pay, game);
        assertEquals("pay onFinished 0", last(game));
    }

    @Test
    public void theCouponTheServerChoseCanBeTurnedDown() throws Exception {
        // A coupon of 100 takes 1.00 off, which turns 6.00 into the ¥5.00 total checked below.
        BackEndServer.addCoupon("13800000105", 100);
        ExampleGameActivity game = loggedIn("13800000105");
        Activity pay = ExampleGame.openGoods(game, "order-k1", "6.00");
        assertEquals("¥5.00", text(pay, IdRes.totalPriceId));
        // The server picks the coupon on its own, and the notice line shows that it has been
        // applied.
        assertEquals("已减1元", text(pay, IdRes.payCouponNotifyId));

        // the selector: tapping the chosen coupon again clears it, confirm
        pay.findViewById(IdRes.payCouponNotifyId).performClick();
        // The set button becoming visible marks the coupon selector as open.
        ExampleGame.waitFor(() -> visible(pay, IdRes.couponSetBtnId));
        ListView coupons = pay.findViewById(IdRes.ucCouponSelectListId);
        // Row 0 is the coupon the server chose, so tapping it clears the choice.
        coupons.performItemClick(coupons.getChildAt(0), 0, 0);
        pay.findViewById(IdRes.couponSetBtnId).performClick();
        // Confirming returns to the goods screen, and its total label coming back means that
        // screen is rebuilt.
        ExampleGame.waitFor(() -> pay.findViewById(IdRes.totalPriceId) != null);
        assertEquals("¥6.00", text(pay, IdRes.totalPriceId));
    }

    /** A tap on the unusable tab chooses nothing; a coupon chosen in the selector takes off its value to the cent. */
    @Test
    public void theSelectorKeepsTheCouponOnAnUnusableTapAndCountsToTheCent() throws Exception {
        // Two coupons, 1.00 and 10.00, are added against a 1.15 price. The server's choice gives
        // 1.15 − 1.00 = ¥0.15.
        BackEndServer.addCoupon("13800000109", 100);
        BackEndServer.addCoupon("13800000109", 1000);
        ExampleGameActivity game = loggedIn("13800000109");
        Activity pay = ExampleGame.openGoods(game, "order-k3", "1.15");
        assertEquals("¥0.15", text(pay, IdRes.totalPriceId));

        pay.findViewById(IdRes.payCouponNotifyId).performClick();
        ExampleGame.waitFor(() -> visible(pay, IdRes.couponSetBtnId));
        ((RadioButton) pay.findViewById(IdRes.couponCanDisUsedId)).setChecked(true);
        ListView coupons = pay.findViewById(IdRes.ucCouponSelectListId);
        coupons.performItemClick(coupons.getChildAt(0), 0, 0);
        ((RadioButton) pay.findViewById(IdRes.couponCanUsedId)).setChecked(true);
        pay.findViewById(IdRes.couponSetBtnId).performClick();
        ExampleGame.waitFor(() -> pay.findViewById(IdRes.totalPriceId) != null);
        assertEquals("¥0.15", text(pay, IdRes.totalPriceId));

        // cleared and chosen again: the selector works out 1.15 - 1.00 itself
        pay.findViewById(IdRes.payCouponNotifyId).performClick();
        ExampleGame.waitFor(() -> visible(pay, IdRes.couponSetBtnId));
        ListView again = pay.findViewById(IdRes.ucCouponSelectListId);
        // The first tap clears the chosen coupon and the second chooses it again, so the selector
        // works out the total itself. A plain double subtraction of 1.15 and 1.00 gives
        // 0.1499999…, so the exact ¥0.15 shows rounding to the cent.
        again.performItemClick(again.getChildAt(0), 0, 0);
        again.performItemClick(again.getChildAt(0), 0, 0);
        pay.findViewById(IdRes.couponSetBtnId).performClick();
        ExampleGame.waitFor(() -> pay.findViewById(IdRes.totalPriceId) != null);
        assertEquals("¥0.15", text(pay, IdRes.totalPriceId));
    }

    @Test
    public void aCouponOrderPaysTheScreensTotal() throws Exception {
        BackEndServer.addCoupon("13800000108", 100);
        ExampleGameActivity game = loggedIn("13800000108");
        Activity pay = ExampleGame.openGoods(game, "order-k2", "6.00");
        assertEquals("¥5.00", text(pay, IdRes.totalPriceId));
        ExampleGame.payWith(pay, "payment_alipay_app");
        payInApp(pay, game);
        // The order string is the assertion's message, so a failure shows the amount that was
        // actually sent.
        assertTrue(PayTask.getLastOrderInfo(), PayTask.getLastOrderInfo().contains("&total_amount=5.00&"));
    }

    /** WeChat H5: with WeChat on the device the order's pay page opens; back in the game, the unpaid order is cancelled. */
    @Test
    public void wechatH5OpensThePayPageAndAnUnpaidOrderEndsCancelled() throws Exception {
        // Registering a package named com.tencent.mm with Robolectric's package manager makes
        // WeChat appear installed, which the H5 path needs.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        ExampleGameActivity game = loggedIn("13800000110");
        Activity pay = ExampleGame.openGoods(game, "order-h1", "6.00");
        ExampleGame.payWith(pay, "payment_weixin_h5");
        ExampleGame.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Activity hop = ExampleGame.openNext(pay);
        // The pay page opens in a dialog shown by the hop, so the test waits for that dialog to be
        // showing before searching it for the WebView.
        ExampleGame.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        WebView page = webViewIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The page URL ends with the matrix server's newest order id, so it belongs to this
        // payment's order.
        assertEquals("https://sdk.matrix.example/sdk/pay/" + MatrixOrderServer.latestOrderId(), shadowOf(page).getLastLoadedUrl());

        int received = game.received.size();
        // Pausing and resuming the hop acts as a return from WeChat without payment. The hop then
        // ends the order, and the game receives 1.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(hop);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(hop);
        ExampleGame.waitFor(() -> game.received.size() > received);
        assertEquals("pay onFinished 1", last(game));
    }

    @Test
    public void aConsumeLimitRefusesThePayment() throws Exception {
        ExampleGameActivity game = loggedIn("13800000106");
        Activity pay = ExampleGame.openGoods(game, "order-l1", "6.00");
        // The newest order id is taken before paying. Comparing it afterwards shows that the
        // refused payment created no order.
        String lastOrder = MatrixOrderServer.latestOrderId();
        // The notice is set after the goods screen opened, so it affects only the pay attempt.
        BackEndServer.setConsumeNotice("Minors can't pay now");
        ExampleGame.payWith(pay, "payment_alipay_app");
        ExampleGame.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        // When the consume limit refuses the payment, MultiLaunchActivity starts in place of the
        // pay hop. getNextStartedActivity also removes that start from the queue.
        assertEquals("com.obbedex.services.activity.MultiLaunchActivity", shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertEquals(lastOrder, MatrixOrderServer.latestOrderId());
    }

    @Test
    public void anOrderWithoutServerIdOrRoleIdIsRefused() throws Exception {
        ExampleGameActivity game = loggedIn("13800000107");
        List<String> results = new ArrayList<>();
        // Two cases are tried: an empty server id, then an empty role id.
        for (String[] ids : new String[][]{{"", "role-1"}, {"server-1", ""}}) {
            MuMuApi.getInstance().pay(game, "order-r1", "gem-60", "60 gems", "6.00", "https://game.example/notify", "",
                    ids[0], ids[1], code -> results.add("pay " + code));
            int before = results.size();
            // The activity that pay started must not contain the SDK's pay fragment, so no pay
            // screen appears.
            FragmentActivity pay = (FragmentActivity) ExampleGame.openNext(game);
            assertNull(pay.getSupportFragmentManager().findFragmentByTag("mumu_sdk_fragment"));
            ExampleGame.waitFor(() -> results.size() > before);
        }
        // Each refused order reports code 1 once, and the game hears a logout for each of them.
        assertEquals(Arrays.asList("pay 1", "pay 1"), results);
        assertEquals(2, game.received.stream().filter("onLogout"::equals).count());
    }

    /**
     * Searches depth first and returns the first WebView among the children before checking the
     * view itself. A view that is not a ViewGroup skips the loop, and null comes back if no
     * WebView is found.
     */
    private static WebView webViewIn(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView web = webViewIn(((ViewGroup) view).getChildAt(i));
            if (web != null) {
                return web;
            }
        }
        return view instanceof WebView ? (WebView) view : null;
    }

    private static ExampleGameActivity loggedIn(String mobile) throws Exception {
        // Starts a fresh example game and logs in by SMS. Each test passes its own mobile, so the
        // accounts seeded on the back end stay apart.
        ExampleGameActivity game = ExampleGame.start();
        ExampleGame.loginBySms(game, mobile);
        return game;
    }

    /** The pay screen has started the pay app's hop (PayDummyActivity): runs it until the game or the screen hears back. */
    private static void payInApp(Activity pay, ExampleGameActivity game) {
        // There are two ways the hop can end. A failed payment sends the game a callback at once,
        // while a paid one leaves the pay screen showing its return-to-game button.
        int received = game.received.size();
        ExampleGame.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        ExampleGame.openNext(pay);
        ExampleGame.waitFor(() -> game.received.size() > received || pay.findViewById(IdRes.payReturnGameId) != null);
    }

    /**
     * The return button appears only after the pay screen has settled on a result.
     */
    private static void returnToGame(Activity pay, ExampleGameActivity game) {
        ExampleGame.waitFor(() -> pay.findViewById(IdRes.payReturnGameId) != null);
        pay.findViewById(IdRes.payReturnGameId).performClick();
        // "isShowingSdkUI false" is what the game receives when the SDK's screen closes, so
        // waiting for it makes the callback before it final.
        ExampleGame.waitFor(() -> game.received.get(game.received.size() - 1).equals("isShowingSdkUI false"));
    }

    private static void enterPayPassword(Activity pay, String password) {
        // Each box takes one character of the password, so the password needs at least six
        // characters or substring throws.
        int[] boxes = {IdRes.coinPayPageCode1Id, IdRes.coinPayPageCode2Id, IdRes.coinPayPageCode3Id,
                IdRes.coinPayPageCode4Id, IdRes.coinPayPageCode5Id, IdRes.coinPayPageCode6Id};
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) pay.findViewById(boxes[i])).setText(password.substring(i, i + 1));
        }
        // The same input button that opened the password page also submits it.
        pay.findViewById(IdRes.inputButtonId).performClick();
    }

    /** The last callback before the SDK's screen closed. */
    private static String last(ExampleGameActivity game) {
        List<String> received = game.received;
        // When the last line is the UI-closing notice, the entry before it is returned, so the
        // list then needs at least two entries.
        return received.get(received.size() - 1).startsWith("isShowingSdkUI") ? received.get(received.size() - 2) : received.get(received.size() - 1);
    }

    private static String text(Activity screen, int id) {
        // There is no null check, so an id that is not on the screen ends in a
        // NullPointerException.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean visible(Activity screen, int id) {
        // Unlike text, this helper returns false for a view that is not on the screen yet, which
        // makes it usable inside waits.
        View view = screen.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
