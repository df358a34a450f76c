/*
 * Makes 12 unpaid recharge orders from the wallet grid, then opens the bill history. The test
 * checks that the first page holds 10 orders and that scrolling to the end loads the remaining 2.
 */
package com.obbedex.services.usercenter.history;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.obbedex.example.ExampleGame;
import com.obbedex.example.ExampleGameActivity;
import com.obbedex.services.usercenter.coupon.WalletFragment;
import com.obbedex.services.usercenter.sdkcoinview.LoadMoreListView;
import com.obbedex.services.util.ResourceHelper.IdRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Objects;

import stub.server.BackEndServer;

import static com.obbedex.services.usercenter.UserCenterScreens.open;
import static com.obbedex.services.usercenter.UserCenterScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    /** 12 recharges left unpaid: the bill shows the first 10, scrolled to its end the next 2. */
    @Test
    public void billsLoadTheNextPageAtTheEnd() throws Exception {
        ExampleGameActivity game = ExampleGame.start();
        ExampleGame.loginBySms(game, "13800000241");
        FragmentActivity sdk = open(game, "wallet");
        View wallet = view(sdk, WalletFragment.class);
        GridView amounts = wallet.findViewById(IdRes.coinChoicesId);
        ExampleGame.waitFor(() -> amounts.getChildCount() > 0);
        // The index i % 6 cycles through the first six cells: 0 to 5, then 0 to 5 again.
        for (int i = 0; i < 12; i++) {
            // Waits until a new order id appears before the next tap, so that none of the 12 is
            // lost.
            String last = BackEndServer.lastOrderId();
            amounts.getChildAt(i % 6).performClick();
            ExampleGame.waitFor(() -> !Objects.equals(last, BackEndServer.lastOrderId()));
        }

        wallet.findViewById(IdRes.titleBarSubTitleId).performClick();
        LoadMoreListView bills = view(sdk, HistoryFragment.class).findViewById(IdRes.billListViewId);
        // The first page holds 10 orders.
        assertTrue(ExampleGame.waitFor(() -> orders(bills) == 10));
        while (bills.getLastVisiblePosition() < bills.getCount() - 1) {
            // Scrolls half a screen at a time until the last row, which is the footer, is visible.
            bills.scrollListBy(bills.getHeight() / 2);
        }
        // Reporting the idle scroll state at the end is what loads the next page.
        bills.onScrollStateChanged(bills, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(ExampleGame.waitFor(() -> orders(bills) > 10));
        assertEquals(12, orders(bills));
    }

    private static int orders(LoadMoreListView bills) {
        // Footer rows are not counted, and a list without an adapter counts as 0.
        return bills.getAdapter() == null ? 0 : bills.getCount() - bills.getFooterViewsCount();
    }
}
