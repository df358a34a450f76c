/*
 * Drives the example game through the SDK under Robolectric and checks what reaches the game, and
 * which screen opens, when the back end ends a session or answers a call with verify. Each test
 * starts its own ExampleGameActivity and reads the game's received list, which holds strings such
 * as "onLogout" or "init onFailed" in the order the game got them.
 */
package com.obbedex.services.util;

import android.app.Activity;
import android.content.Intent;

import com.obbedex.example.ExampleGame;
import com.obbedex.example.ExampleGameActivity;
import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.util.ResourceHelper.IdRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.server.BackEndServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The special answers of the back end that every screen's ApiCallback handles the same way. */
@RunWith(RobolectricTestRunner.class)
public class ApiCallbackTest {

    @Test
    public void expiredSessionAsksThenLogsOutAndOpensLogin() throws Exception {
        ExampleGameActivity game = ExampleGame.start();
        ExampleGame.loginBySms(game, "13800000021");
        // the session ends on the server (as from another screen); the exit dialog's next call gets 4001
        boolean[] ended = {false};
        MumuApi.getInstance().logout(new ApiCallback<Envelope>(game) {
            @Override
            public void onData(Envelope envelope) {
                ended[0] = true;
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        // Waiting here matters: quitting before the logout answer arrives could let the quit
        // screen's call find the session still open.
        ExampleGame.waitFor(() -> ended[0]);
        game.quit();
        Activity quit = ExampleGame.openNext(game);
        // The dialog appears only after the rejected call comes back, so the test polls until it
        // exists and is showing before clicking confirm.
        ExampleGame.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(IdRes.alertConfirmId).performClick();

        // Only the last entry is checked, because the earlier login already put its own entries
        // into received.
        assertEquals("onLogout", game.received.get(game.received.size() - 1));
        Intent login = shadowOf(quit).getNextStartedActivity();
        // The default of 0 makes the check fail if the login screen was opened without a
        // launch_type extra.
        assertEquals(1, login.getIntExtra("launch_type", 0));
    }

    @Test
    public void verifyAnswerWithoutAPageFailsTheCall() throws Exception {
        // The server is armed before start, so the SDK's first call at init is the one that gets
        // the verify answer.
        BackEndServer.verifyNextCall();
        ExampleGameActivity game = ExampleGame.start();
        // Index 0 is checked because init's result is the first thing the game receives in this
        // flow.
        assertEquals("init onFailed", game.received.get(0));
    }
}
