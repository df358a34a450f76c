/*
 * Drives the user-centre wallet through entries opened over a logged-in example game. It covers
 * exchanging coupon codes, a coin recharge that reaches the pay screen and is cancelled, and a
 * custom amount with a decimal point. Each test logs in with its own mobile, opens the entry by
 * its action name, and waits on the page's views or on started activities.
 */
package com.obbedex.services.usercenter.coupon;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.obbedex.example.ExampleGame;
import com.obbedex.example.ExampleGameActivity;
import com.obbedex.services.usercenter.history.HistoryFragment;
import com.obbedex.services.usercenter.recharge.CoinRechargeFragment;
import com.obbedex.services.util.ResourceHelper.IdRes;
import com.obbedex.services.util.ResourceHelper.StringRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.server.BackEndServer;

import static com.obbedex.services.usercenter.UserCenterScreens.open;
import static com.obbedex.services.usercenter.UserCenterScreens.text;
import static com.obbedex.services.usercenter.UserCenterScreens.toast;
import static com.obbedex.services.usercenter.UserCenterScreens.type;
import static com.obbedex.services.usercenter.UserCenterScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletFragmentTest {

    /**
     * An exchange code the back end knows adds its coupon; an unknown or empty one (sent with the
     * keyboard's Enter, the button stays off) is refused with the back end's reason.
     */
    @Test
    public void couponCodeIsExchangedAndAnEmptyOrUnknownOneRefused() throws Exception {
        ExampleGameActivity game = ExampleGame.start();
        ExampleGame.loginBySms(game, "13800000231");
        // The back end will accept this code, with 500 passed as its value.
        BackEndServer.addExchangeCode("COUPON-5", 500);
        View wallet = view(open(game, "coupon"), WalletFragment.class);
        View exchange = wallet.findViewById(IdRes.ucCouponExchangeBtnId);
        ViewGroup coupons = wallet.findViewById(IdRes.ucCouponListId);

        // The button stays disabled while the field is empty.
        assertFalse(exchange.isEnabled());
        // The Enter key still sends the empty code, which the back end refuses.
        wallet.findViewById(IdRes.ucCouponExchangeCodeId).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(ExampleGame.waitFor(() -> "no such exchange code".equals(toast())));
        type(wallet, IdRes.ucCouponExchangeCodeId, "UNKNOWN");
        exchange.performClick();
        // Waits for the progress dialog shown during the exchange to close.
        assertTrue(ExampleGame.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("no such exchange code", toast());
        // A refused code adds nothing to the coupon list.
        assertEquals(0, coupons.getChildCount());

        type(wallet, IdRes.ucCouponExchangeCodeId, "COUPON-5");
        exchange.performClick();
        assertTrue(ExampleGame.waitFor(() -> coupons.getChildCount() == 1));
        // A code the back end knows adds one coupon and shows the SDK's own success text.
        assertEquals(game.getString(StringRes.couponSuccessExchange), toast());
    }

    /**
     * Picking 6 yuan creates a recharge order and opens the pay screen for it; the pay app (the
     * stand-in) answers cancelled, and the bill shows the order unfinished.
     */
    @Test
    public void coinRechargeCreatesAnOrderThatEndsUnpaid() throws Exception {
        ExampleGameActivity game = ExampleGame.start();
        ExampleGame.loginBySms(game, "13800000232");
        // The "coin_recharge" entry opens `WalletFragment`, where the amounts are shown in a grid.
        FragmentActivity sdk = open(game, "coin_recharge");
        GridView amounts = view(sdk, WalletFragment.class).findViewById(IdRes.coinChoicesId);
        // The grid fills in only after the back end returns the amounts.
        ExampleGame.waitFor(() -> amounts.getChildCount() > 0);
        // The first cell is the 6 yuan choice.
        amounts.getChildAt(0).performClick();
        ExampleGame.waitFor(() -> shadowOf(sdk).peekNextStartedActivity() != null);
        Activity pay = ExampleGame.openNext(sdk);
        ExampleGame.waitFor(() -> pay.findViewById(IdRes.goodsInfoContainerId).getVisibility() == View.VISIBLE);
        // Confirms payment on the pay screen, which then opens the pay app.
        pay.findViewById(IdRes.inputButtonId).performClick();
        ExampleGame.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        ExampleGame.openNext(pay);
        // The pay screen finishes once the pay app answers cancelled.
        assertTrue(ExampleGame.waitFor(pay::isFinishing));

        // The title bar's subtitle opens the bill history.
        sdk.findViewById(IdRes.titleBarSubTitleId).performClick();
        ListView bills = view(sdk, HistoryFragment.class).findViewById(IdRes.billListViewId);
        assertTrue(ExampleGame.waitFor(() -> bills.getChildCount() > 0 && bills.getChildAt(0).findViewById(IdRes.billItemNameId) != null));
        // The first bill names the 6 yuan order as 600 SDK coins.
        assertEquals("600 SDK coins", text(bills.getChildAt(0), IdRes.billItemNameId));
        // The status text reads "unfinished" because the order was cancelled.
        assertEquals("未完成", text(bills.getChildAt(0), IdRes.billItemStatusId));
    }

    /** A custom amount typed with a decimal point (15.5 yuan) makes an order of that amount. */
    @Test
    public void customRechargeKeepsTheDecimalPoint() throws Exception {
        ExampleGameActivity game = ExampleGame.start();
        ExampleGame.loginBySms(game, "13800000233");
        FragmentActivity sdk = open(game, "coin_recharge");
        GridView amounts = view(sdk, WalletFragment.class).findViewById(IdRes.coinChoicesId);
        ExampleGame.waitFor(() -> amounts.getChildCount() > 0);
        // the last cell is the custom amount
        amounts.getAdapter().getView(amounts.getAdapter().getCount() - 1, null, amounts).performClick();
        View custom = view(sdk, CoinRechargeFragment.class);
        View amount = custom.findViewById(IdRes.customPayPlatformCoinCountId);
        amount.requestFocus();
        // Each key is sent down and up to the focused field, typing "15.5".
        for (int key : new int[]{KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_5}) {
            amount.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            amount.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        custom.findViewById(IdRes.inputButtonId).performClick();
        ExampleGame.waitFor(() -> shadowOf(sdk).peekNextStartedActivity() != null);
        // The amount reaches the pay screen as the typed text, with its decimal point kept.
        assertEquals("15.5", shadowOf(sdk).getNextStartedActivity().getStringExtra("price"));
    }
}
