/*
 * Plays the example game against MuMuApi. onCreate installs a global event listener and starts
 * init with this activity. login, pay and quit each pass a fresh callback. Every callback, global
 * or per call, goes through print, which prefixes the console line and appends the bare text to
 * received. Tests can therefore read the exact sequence, for example by waiting until the last
 * line is "isShowingSdkUI false".
 */
package com.obbedex.example;

import android.app.Activity;
import android.os.Bundle;

import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuInitCallback;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.external.MuMuQuitCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The example game's activity: it sets the global event callback and calls MuMuApi.init (with the
 * meta-data mumu.sdk.app_id, app_key and app_channel of src/test/example-manifest.xml) when
 * created; login, pay and quit are its buttons. Every callback it receives is printed and kept in
 * order in received.
 */
public class ExampleGameActivity extends Activity {

    /**
     * Holds lines without the [example game] prefix; callers match prefixes such as "init " and
     * "login ", or compare the last line exactly.
     */
    public final List<String> received = new ArrayList<>();

    /**
     * One public instance for the activity's lifetime; all three outcomes start with "init ",
     * which ExampleGame.start waits for.
     */
    public final MuMuInitCallback initCallback = new MuMuInitCallback() {
        @Override
        public void onSuccess() {
            print("init onSuccess");
        }

        @Override
        public void onFailed() {
            print("init onFailed");
        }

        @Override
        public void onPrivacyResult(boolean agree) {
            print("init onPrivacyResult " + agree);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before init is called, so events that init itself raises already have a listener.
        MuMuApi.getInstance().setMuMuGlobalEventCallback(new MuMuGlobalEventCallback() {
            @Override
            public void isShowingSdkUI(boolean isShowing) {
                print("isShowingSdkUI " + isShowing);
            }

            @Override
            public void onLogout() {
                print("onLogout");
            }
        });
        MuMuApi.getInstance().init(this, initCallback);
    }

    public void login() {
        // A new callback per call; whatever the outcome, the code, message, uid and nickname are
        // printed on one line starting with "login ".
        MuMuApi.getInstance().login(this, new MuMuLoginCallback() {
            @Override
            public void onEvent(MuMuLoginInfo info) {
                print("login onEvent code=" + info.getCode() + " msg=" + info.getMsg() + " uid=" + info.getUid()
                        + " nickname=" + info.getNickName());
            }
        });
    }

    /** Buys one item; price in yuan, as a string. */
    public void pay(String orderId, String productId, String productName, String price) {
        // Arguments go by position: order id, product id, name, the price string in yuan, a notify
        // URL, an empty string, then fixed server and role ids. onFinished gives a numeric code;
        // ExampleGameRun expects 1 for an unpaid order and 0 for a paid one.
        MuMuApi.getInstance().pay(this, orderId, productId, productName, price, "https://game.example/notify", "",
                "server-1", "role-1", new MuMuPayCallback() {
                    @Override
                    public void onFinished(int code) {
                        print("pay onFinished " + code);
                    }
                });
    }

    public void quit() {
        // Confirm and cancel each produce a distinct "quit " line, so a caller can wait for either
        // outcome.
        MuMuApi.getInstance().quit(this, new MuMuQuitCallback() {
            @Override
            public void onConfirm() {
                print("quit onConfirm");
            }

            @Override
            public void onCancel() {
                print("quit onCancel");
            }
        });
    }

    private void print(String line) {
        System.out.println("[example game] " + line);
        received.add(line);
    }
}
