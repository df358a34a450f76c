/*
 * Runs one Robolectric test that walks the example game through init, an SMS login, a saved-token
 * login, two purchases and quit. It uses ExampleGame helpers to open each started screen and to
 * pump the main looper until the expected callback appears. step prints a heading before each
 * stage, so the console shows callbacks grouped under the stage that caused them.
 */
package com.obbedex.example;

import android.app.Activity;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.obbedex.services.util.ResourceHelper.IdRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.MatrixOrderServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the example game plays init, an SMS login, payments by Alipay and by QR
 * code, and quit, against the stand-ins, printing each callback it gets.
 * mvn -B -q test -Dtest='Example*Run'
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void play() throws Exception {
        step("init, with the meta-data of src/test/example-manifest.xml");
        ExampleGameActivity game = ExampleGame.start();

        step("login: the SDK's login screen, SMS code as the back-end stand-in sent it");
        ExampleGame.loginBySms(game, "13800000001");

        step("login again: the saved token, no screen");
        // The first login already left a "login " line, so the wait below looks only at lines
        // added after this index; otherwise it would pass at once.
        int logins = game.received.size();
        game.login();
        ExampleGame.waitFor(() -> game.received.subList(logins, game.received.size()).stream().anyMatch(line -> line.startsWith("login ")));

        step("pay 6.00 for 60 gems by Alipay: the order server's order goes to the Alipay stand-in, which answers unpaid (1)");
        Activity pay = ExampleGame.openGoods(game, "order-1", "6.00");
        ExampleGame.payWith(pay, "payment_alipay_app");
        // Tapping pay starts a further activity from the goods screen; openNext creates it so the
        // payment can proceed.
        ExampleGame.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        ExampleGame.openNext(pay);
        // The flow is judged finished when the last received line is exactly "isShowingSdkUI
        // false", meaning the SDK UI has closed.
        ExampleGame.waitFor(() -> game.received.get(game.received.size() - 1).equals("isShowingSdkUI false"));
        System.out.println("[Alipay stand-in] order: " + PayTask.getLastOrderInfo());

        step("pay 6.00 by WeChat QR code: the code shows, the order server marks the order paid, back to the game (0)");
        Activity qr = ExampleGame.openGoods(game, "order-2", "6.00");
        ExampleGame.payWith(qr, "payment_weixin_qrcode");
        // The null check comes first because the QR layout may not exist yet, and findViewById
        // returns null until it does.
        ExampleGame.waitFor(() -> qr.findViewById(IdRes.payQrcodeLoadedLayoutId) != null
                && qr.findViewById(IdRes.payQrcodeLoadedLayoutId).getVisibility() == View.VISIBLE);
        // The return-to-game button is awaited only after this call marks the order paid.
        System.out.println("[order server stand-in] QR code shown; order-2 paid: " + MatrixOrderServer.markPaid("order-2"));
        ExampleGame.waitFor(() -> qr.findViewById(IdRes.payReturnGameId) != null);
        qr.findViewById(IdRes.payReturnGameId).performClick();
        ExampleGame.waitFor(() -> game.received.get(game.received.size() - 1).equals("isShowingSdkUI false"));

        step("quit: the SDK's exit dialog, confirmed");
        game.quit();
        // quit starts the exit dialog as an activity; openNext creates it, and confirm is pressed
        // directly on it.
        ExampleGame.openNext(game).findViewById(IdRes.exitConfirmId).performClick();
        ExampleGame.waitFor(() -> game.received.get(game.received.size() - 1).equals("isShowingSdkUI false"));
    }

    private static void step(String what) {
        System.out.println();
        System.out.println("== " + what);
    }
}
