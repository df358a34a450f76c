/*
 * Checks the floating ball and the pages that open after login. The ball comes from the
 * MuMuFloatingManager singleton and is driven with raw touch events. The web pages' bridge is
 * driven by calling their WebChromeClient's onJsPrompt and onJsAlert directly, and each native
 * screen a message opens is read as the next started activity. Popup settings and bubbles are
 * seeded on BackEndServer before login. requestsAnswered waits for the SDK's thread pool to drain
 * so that a server-side change is made before the next login.
 */
package com.obbedex.services.view;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.obbedex.example.ExampleGame;
import com.obbedex.example.ExampleGameActivity;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.login.popup.H5FullWebFragment;
import com.obbedex.services.login.popup.PopupFragment;
import com.obbedex.services.usercenter.MessageCenterFragment;
import com.obbedex.services.usercenter.UserCenterFragment;
import com.obbedex.services.util.ResourceHelper.IdRes;
import com.obbedex.services.util.ResourceHelper.StringRes;
import com.obbedex.services.util.ThreadPoolUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import stub.server.BackEndServer;

import static com.obbedex.services.usercenter.UserCenterScreens.toast;
import static com.obbedex.services.usercenter.UserCenterScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MuMuFloatingManagerTest {

    /**
     * After login the ball shows; a tap opens the user-centre page of the back end, whose bridge
     * (a page's prompt and alert messages, under Robolectric sent by hand) opens the native
     * settings and message centre and the gift page; a long press locks the ball with a tip.
     */
    @Test
    public void ballShowsAndOpensTheUserCentre() throws Exception {
        ExampleGameActivity game = ExampleGame.start();
        ExampleGame.loginBySms(game, "13800000201");
        // The ball must be attached to a window once login has finished.
        MuMuBallView ball = MuMuFloatingManager.getInstance().getFloating().getBall();
        assertTrue(ViewCompat.isAttachedToWindow(ball));

        // A down event followed at once by an up event counts as a tap, which opens the back end's
        // user-centre page.
        touch(ball, MotionEvent.ACTION_DOWN);
        touch(ball, MotionEvent.ACTION_UP);
        FragmentActivity page = (FragmentActivity) ExampleGame.openNext(game);
        // The page's WebView is the first child of the H5FullWebFragment view.
        WebView web = (WebView) ((ViewGroup) view(page, H5FullWebFragment.class)).getChildAt(0);
        assertEquals("https://sdk.api.example/center", shadowOf(web).getLastLoadedUrl());

        WebChromeClient bridge = shadowOf(web).getWebChromeClient();
        bridge.onJsPrompt(web, "https://sdk.api.example/center", "mumu_sdk://setting", "", new JsPromptResult(result -> { }));
        view((FragmentActivity) ExampleGame.openNext(page), UserCenterFragment.class);
        bridge.onJsPrompt(web, "https://sdk.api.example/center", "mumu_sdk://message", "", new JsPromptResult(result -> { }));
        view((FragmentActivity) ExampleGame.openNext(page), MessageCenterFragment.class);
        // An alert with JSON method userCenter and arg1 gift opens the gift page in another H5
        // activity.
        bridge.onJsAlert(web, "", "{\"method\":\"userCenter\",\"arg1\":\"gift\"}", new JsResult(result -> { }));
        FragmentActivity gift = (FragmentActivity) ExampleGame.openNext(page);
        WebView giftWeb = (WebView) ((ViewGroup) view(gift, H5FullWebFragment.class)).getChildAt(0);
        assertEquals("https://sdk.api.example/gift", shadowOf(giftWeb).getLastLoadedUrl());

        touch(ball, MotionEvent.ACTION_DOWN);
        // Advancing the fake clock by 1100 ms between down and up makes this a long press. It
        // locks the ball, shows the lock toast and makes the tips visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        touch(ball, MotionEvent.ACTION_UP);
        assertEquals(game.getString(StringRes.ballViewTipsToastLock), toast());
        assertTrue(ball.hasVisibleTips());
    }

    /** After login the account's popup page opens over the game, and its bubble shows on the ball; a tap opens the bubble's page. */
    @Test
    public void popupPageAndBubbleOfTheAccountShowAfterLogin() throws Exception {
        // The account's popup URL and bubble are seeded before login so that both appear straight
        // after it.
        BackEndServer.setPopupUrl("13800000202", "https://sdk.api.example/popup");
        BackEndServer.addBubble("13800000202", "A coupon for you", "https://sdk.api.example/coupon", 1);
        ExampleGameActivity game = ExampleGame.start();
        ExampleGame.loginBySms(game, "13800000202");
        ExampleGame.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        FragmentActivity popup = (FragmentActivity) ExampleGame.openNext(game);
        WebView web = (WebView) ((ViewGroup) view(popup, H5FullWebFragment.class)).getChildAt(0);
        assertEquals("https://sdk.api.example/popup", shadowOf(web).getLastLoadedUrl());

        MuMuBallView ball = MuMuFloatingManager.getInstance().getFloating().getBall();
        // The tips sit on the side away from the screen edge: the right tips when the ball is on
        // the left, and the left tips otherwise.
        View tips = ball.findViewById(MuMuFloatingManager.getInstance().getFloating().isOnLeft()
                ? IdRes.ballTipsViewRightId : IdRes.ballTipsViewLeftId);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals("A coupon for you", ((TextView) tips.findViewById(IdRes.ballViewTipsContentTextId)).getText().toString());
        tips.findViewById(IdRes.ballTipsContainerId).performClick();
        // Tapping the bubble starts an activity whose "url" extra is the bubble's page.
        assertEquals("https://sdk.api.example/coupon", shadowOf(game).getNextStartedActivity().getStringExtra("url"));
        // the ball's layout pass that the tap asked for runs before the test ends
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The popup page set for the account opens after login with its content; "don't show again"
     * reaches the back end, so the next login opens none, and another account sees none.
     */
    @Test
    public void popupPageOpensAfterLoginUntilTurnedOff() throws Exception {
        // This popup comes with inline content, so the page is loaded with loadDataWithBaseURL and
        // not from a URL.
        BackEndServer.setPopup("13800000203", "p-1", "<p>Summer event</p>");
        ExampleGameActivity game = ExampleGame.start();
        ExampleGame.loginBySms(game, "13800000203");
        ExampleGame.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        FragmentActivity popup = (FragmentActivity) ExampleGame.openNext(game);
        WebView web = view(popup, PopupFragment.class).findViewById(IdRes.activityWebId);
        assertEquals("<p>Summer event</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

        WebChromeClient bridge = shadowOf(web).getWebChromeClient();
        // arg1 of the noMoreDisplay message is itself a JSON string holding the flag and the popup
        // id.
        String noMore = new JSONObject().put("no_more_display", true).put("popup_id", "p-1").toString();
        bridge.onJsAlert(web, "", new JSONObject().put("method", "noMoreDisplay").put("arg1", noMore).toString(), new JsResult(result -> { }));
        bridge.onJsAlert(web, "", "{\"method\":\"closeWindow\"}", new JsResult(result -> { }));
        assertTrue(ExampleGame.waitFor(popup::isDestroyed));
        // The noMoreDisplay request must reach the back end before the next login, or that login
        // could still get the popup.
        requestsAnswered();

        // The same account must not see the popup again, and another account never had one. For
        // both of them, no activity starts after login.
        for (String mobile : new String[]{"13800000203", "13800000204"}) {
            MuMuApi.getInstance().logout(game);
            ExampleGame.loginBySms(game, mobile);
            requestsAnswered();
            assertNull(shadowOf(game).peekNextStartedActivity());
        }
    }

    /** Waits until the SDK's workers stay idle: the requests sent so far have been answered. */
    private static void requestsAnswered() throws Exception {
        // The SDK's private static executor field is read by reflection to watch its queue and its
        // active tasks.
        Field field = ThreadPoolUtil.class.getDeclaredField("executor");
        field.setAccessible(true);
        ThreadPoolExecutor executor = (ThreadPoolExecutor) field.get(null);
        int[] idle = {0};
        // The counter goes up on each check that finds the pool idle and resets on any busy check.
        // Three idle checks in a row are needed, so a task queued right after another finishes
        // does not end the wait early.
        ExampleGame.waitFor(() -> (idle[0] = executor.getActiveCount() == 0 && executor.getQueue().isEmpty() ? idle[0] + 1 : 0) > 2);
    }

    private static void touch(MuMuBallView ball, int action) {
        // Down time and event time are both the current uptime. The point (10, 10) is inside the
        // ball, and no meta keys are held.
        long now = SystemClock.uptimeMillis();
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }
}
