package com.obbedex.example;

import android.app.Activity;
import android.view.View;

import com.obbedex.services.util.ResourceHelper.IdRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): the example game plays init, an SMS login, a payment the player closes,
 * and quit, against the stand-ins, printing each callback it gets.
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

        step("pay 6.00 for 60 gems: the SDK's goods screen lists the pay methods, the player closes it (1 = cancelled)");
        int received = game.received.size();
        game.pay("order-1", "gem-60", "60 gems", "6.00");
        Activity pay = ExampleGame.openNext(game);
        ExampleGame.waitFor(() -> pay.findViewById(IdRes.goodsInfoContainerId).getVisibility() == View.VISIBLE);
        pay.findViewById(IdRes.closeBtnId).performClick();
        ExampleGame.waitFor(() -> game.received.size() > received + 2);

        step("quit: the SDK's exit dialog, confirmed");
        game.quit();
        ExampleGame.openNext(game).findViewById(IdRes.exitConfirmId).performClick();
        ExampleGame.waitFor(() -> game.received.get(game.received.size() - 1).equals("isShowingSdkUI false"));
    }

    private static void step(String what) {
        System.out.println();
        System.out.println("== " + what);
    }
}
