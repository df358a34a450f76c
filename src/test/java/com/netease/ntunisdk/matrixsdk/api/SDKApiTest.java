/*
 * Robolectric tests of SDKApi.pay's checks and result callbacks, with each result recorded as
 * "code message" in a list and orders read back from MatrixOrderServer. The first test covers
 * refusals: no login id, an unsupported channel, and the H5 channel without its required package;
 * the second installs that package and has the order server polled when the game resumes; the
 * third follows app pay channels through the activity the manifest resolves for each returned
 * intent. The pay helper fills a fixed SDKPayConfig and a price of 6.0.
 */
package com.netease.ntunisdk.matrixsdk.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;

import com.obbedex.example.ExampleGame;
import com.obbedex.example.ExampleGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.MatrixOrderServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** The pay-channel SDK's own rules, against the order server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SDKApiTest {

    @Test
    public void refusedWithoutLoginForCoinsAndForH5WithoutWeChat() throws Exception {
        ExampleGameActivity game = ExampleGame.start();
        String lastOrder = MatrixOrderServer.latestOrderId();
        List<String> results = new ArrayList<>();
        // With an empty third argument to login, the ALIAPPPAY order is refused with code 0 and
        // the first message.
        SDKApi.getInst().login(game, "g1", "");
        pay(game, SDKChannelEnum.ALIAPPPAY, "o-1", results);
        SDKApi.getInst().login(game, "g1", "mx-1");
        // Even with a login id, SDKCOINPAY is refused; neither refusal adds an order, as the
        // unchanged latest order id shows.
        pay(game, SDKChannelEnum.SDKCOINPAY, "o-2", results);
        ExampleGame.waitFor(() -> results.size() == 2);
        assertEquals(lastOrder, MatrixOrderServer.latestOrderId());
        // No package named com.tencent.mm is installed here, so the H5 channel is refused too; all
        // three results carry code 0.
        pay(game, SDKChannelEnum.WEIXINH5PAY, "o-3", results);
        ExampleGame.waitFor(() -> results.size() == 3);

        assertEquals(Arrays.asList("0 没有登陆成功", "0 不支持的支付方式", "0 未安装微信"), results);
    }

    @Test
    public void weChatH5AsksTheOrderServerOnReturn() throws Exception {
        ExampleGameActivity game = ExampleGame.start();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a package named com.tencent.mm in the shadow package manager lets the H5
        // channel go ahead to its dialog.
        shadowOf(game.getPackageManager()).installPackage(weChat);
        SDKApi.getInst().login(game, "g1", "mx-1");
        List<String> results = new ArrayList<>();

        for (boolean paid : new boolean[]{false, true}) {
            // Resetting the dialogs makes the wait below see this round's dialog rather than the
            // previous one.
            ShadowDialog.reset();
            pay(game, SDKChannelEnum.WEIXINH5PAY, "o-h5-" + paid, results);
            ExampleGame.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            if (paid) {
                // Only the second order is marked paid before onResume, so the resume check gives
                // code 3 for the first round and 1 for the second.
                MatrixOrderServer.markPaid("o-h5-true");
            }
            SDKApi.getInst().onResume();
            // The count is held in an effectively final local so the lambda can read it.
            int expected = paid ? 2 : 1;
            ExampleGame.waitFor(() -> results.size() == expected);
        }
        assertEquals(Arrays.asList("3 支付取消", "1 支付成功"), results);
    }

    /**
     * WeChat app and QQ wallet: each order is made on the order server, and the pay app's answer
     * (cancelled, unpaid) comes back through the activity that the manifest declares for it.
     */
    @Test
    public void payAppsAnswerThroughTheirDeclaredActivities() throws Exception {
        ExampleGameActivity game = ExampleGame.start();
        SDKApi.getInst().login(game, "g1", "mx-1");
        List<String> results = new ArrayList<>();
        Object[][] pays = {{SDKChannelEnum.WEIXINAPPPAY, 6.0}, {SDKChannelEnum.QQAPPPAY, 12.5}};
        for (Object[] pay : pays) {
            String lastOrder = MatrixOrderServer.latestOrderId();
            SDKApi.getInst().pay(game, (SDKChannelEnum) pay[0], "o-" + pay[0], (double) pay[1], "CNY", "gem-60", "60 gems",
                    new SDKPayConfig(), (code, msg, other) -> results.add(code + " " + msg));
            ExampleGame.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
            // Each app channel must add a new order on the server before the pay app's intent is
            // started.
            assertNotEquals(lastOrder, MatrixOrderServer.latestOrderId());
            Intent answer = shadowOf(game).getNextStartedActivity();
            // The answer intent is resolved against the manifest; an activity-alias sets
            // targetActivity, otherwise name is the class, which is then built with that intent.
            ActivityInfo declared = game.getPackageManager().resolveActivity(answer, 0).activityInfo;
            Robolectric.buildActivity(Class.forName(declared.targetActivity != null ? declared.targetActivity : declared.name)
                    .asSubclass(Activity.class), answer).setup();
        }
        ExampleGame.waitFor(() -> results.size() == 2);
        // Both answers come back with code 3, each with its own message.
        assertEquals(Arrays.asList("3 用户取消", "3 用户取消支付"), results);
    }

    private static void pay(ExampleGameActivity game, SDKChannelEnum channel, String orderId, List<String> results) {
        SDKPayConfig config = new SDKPayConfig();
        config.setProductCount(1);
        config.setServerId("server-1");
        config.setRoleId("role-1");
        config.setNotifyUrl("https://game.example/notify");
        SDKApi.getInst().pay(game, channel, orderId, 6.0, "CNY", "gem-60", "60 gems", config,
                (code, msg, other) -> results.add(code + " " + msg));
    }
}
