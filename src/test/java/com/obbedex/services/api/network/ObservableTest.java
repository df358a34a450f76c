/*
 * Checks which thread each kind of callback runs on when a privacy-dialog fetch returns through
 * MuMuApi. Each callback appends a label into one shared list. The label ends in " on main" or "
 * off main", depending on whether the current looper is the main looper. The test waits until the
 * list reaches each expected size, then compares the exact order of labels, so a callback on the
 * wrong thread or in the wrong order fails the equality.
 */
package com.obbedex.services.api.network;

import android.os.Looper;

import com.obbedex.example.ExampleGame;
import com.obbedex.example.ExampleGameActivity;
import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.PrivacyDialogInfo;
import com.obbedex.services.util.ApiCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stub.server.BackEndServer;

import static org.junit.Assert.assertEquals;

/**
 * The request runner hands each answer over on the thread its callback needs: a ResponseCallback
 * on the main thread (it touches views), an ApiCallback's 3001 verify step off it (the verify
 * page is waited for there), then its data on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ObservableTest {

    @Test
    public void answersArriveOnTheThreadsTheirCallbacksNeed() throws Exception {
        ExampleGameActivity game = ExampleGame.start();
        // Synchronized because entries are appended from both the main thread and a worker thread.
        List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        MumuApi.getInstance().fetchPrivacyDialog(new ResponseCallback<PrivacyDialogInfo>(game) {
            @Override
            public void onResponse(PrivacyDialogInfo data) {
                seen.add("response code " + data.getCode() + onMain());
            }
        });
        ExampleGame.waitFor(() -> seen.size() == 1);

        // The expected list below shows the next fetch going through the verify step:
        // getExtraMessage runs first, then onData.
        BackEndServer.verifyNextCall();
        MumuApi.getInstance().fetchPrivacyDialog(new ApiCallback<PrivacyDialogInfo>(game) {
            @Override
            protected String getExtraMessage(PrivacyDialogInfo envelope) {
                seen.add("verify " + envelope.getUrl() + onMain());
                // The update_time of 7 in this JSON is what onData later sees as lastShowTime,
                // giving the expected entry "data 7 on main".
                return "{\"code\":0,\"update_time\":7}";
            }

            @Override
            public void onData(PrivacyDialogInfo data) {
                seen.add("data " + data.lastShowTime + onMain());
            }

            @Override
            public void onError(int code, String msg) {
                seen.add("error " + msg);
            }
        });
        // Three entries are the first response plus verify and data; an onError entry would also
        // count toward three and make the equality fail.
        ExampleGame.waitFor(() -> seen.size() == 3);
        assertEquals(Arrays.asList("response code 0 on main", "verify https://sdk.api.example/verify off main", "data 7 on main"), seen);
    }

    /**
     * Compares loopers, not threads, so a thread with no looper (myLooper returns null) also reads
     * as off main.
     */
    private static String onMain() {
        return Looper.myLooper() == Looper.getMainLooper() ? " on main" : " off main";
    }
}
