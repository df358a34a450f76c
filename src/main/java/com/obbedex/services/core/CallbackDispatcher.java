/*
 * Holds one registered listener per SDK event kind and forwards results from the SDK screens to
 * the game. Setters store a listener: login, pay, global and quit are package-private, while
 * verify and privacy are public. Each on* method reads the field into a local, logs an error and
 * returns if none is set, and otherwise invokes it. The login, pay, quit, verify and privacy
 * listeners are one-shot: the field is nulled before the call, so a second result without
 * re-registering is only logged. The global event listener stays set until clearCallbacks wipes
 * all six.
 */
package com.obbedex.services.core;

import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.external.MuMuQuitCallback;
import com.obbedex.services.login.WebVerifyFragment;
import com.obbedex.services.util.DebugLog;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

public class CallbackDispatcher {
    private MuMuLoginCallback loginCallback = null;
    private MuMuPayCallback payCallback = null;
    private MuMuGlobalEventCallback globalEventCallback = null;
    private MuMuQuitCallback quitCallback = null;
    private WebVerifyFragment.VerifyListener verifyCallback = null;
    private WebVerifyFragment.VerifyCallback privacyCallback = null;

    void setLoginCallback(MuMuLoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    void setPayCallback(MuMuPayCallback payCallback) {
        this.payCallback = payCallback;
    }

    void setGlobalEventCallback(MuMuGlobalEventCallback globalEventCallback) {
        this.globalEventCallback = globalEventCallback;
    }

    void setQuitCallback(MuMuQuitCallback quitCallback) {
        this.quitCallback = quitCallback;
    }

    public void setVerifyCallback(WebVerifyFragment.VerifyListener verifyCallback) {
        this.verifyCallback = verifyCallback;
    }

    public void setPrivacyCallback(WebVerifyFragment.VerifyCallback privacyCallback) {
        this.privacyCallback = privacyCallback;
    }

    void clearCallbacks() {
        loginCallback = null;
        payCallback = null;
        globalEventCallback = null;
        quitCallback = null;
        verifyCallback = null;
        privacyCallback = null;
    }

    public void onLogin(MuMuLoginInfo info) {
        // The field is cleared before onEvent runs, so a listener that registers a new login
        // callback from inside onEvent keeps that new one.
        MuMuLoginCallback callback = loginCallback;
        if (callback == null) {
            DebugLog.outerError("fail to call onLogin with info" + info.getCode() + info.getUid());
            return;
        }
        loginCallback = null;

        // The analytics timers GameLogout and ScreenTimeLogout start at each delivered login,
        // before the game's listener runs.
        UniversalSensorsDataAPI.sharedInstance().trackTimerStart("GameLogout");
        UniversalSensorsDataAPI.sharedInstance().trackTimerStart("ScreenTimeLogout");

        callback.onEvent(info);
    }

    public void onPay(int code) {
        MuMuPayCallback callback = payCallback;
        if (callback == null) {
            DebugLog.outerError("fail to call onPay with code:" + code);
            return;
        }
        payCallback = null;
        callback.onFinished(code);
    }

    public void onLogout() {
        // The global listener is not cleared here, so every logout and UI-visibility event reaches
        // the same listener.
        MuMuGlobalEventCallback callback = globalEventCallback;
        if (callback == null) {
            DebugLog.outerError("fail to call Logout");
            return;
        }
        callback.onLogout();
    }

    public void onShowingSdkUi(boolean isShowing) {
        MuMuGlobalEventCallback callback = globalEventCallback;
        if (callback == null) {
            DebugLog.outerError("fail to call onIsShowingSdkPage");
            return;
        }
        callback.isShowingSdkUI(isShowing);
    }

    public void onQuit(boolean intention) {
        MuMuQuitCallback callback = quitCallback;
        if (callback == null) {
            DebugLog.outerError("fail to call quit with intention:" + intention);
            return;
        }
        quitCallback = null;
        // true means the user confirmed quitting, and false means they cancelled.
        if (intention) {
            callback.onConfirm();
        } else {
            callback.onCancel();
        }

    }

    public void onVerify(boolean isVerified, String code) {
        WebVerifyFragment.VerifyListener listener = verifyCallback;
        if (listener == null) {
            DebugLog.outerError("fail to call Verify:" + isVerified + code);
            return;
        }
        verifyCallback = null;
        // A successful verification passes the code on; a failure discards it and only reports a
        // cancel.
        if (isVerified) {
            listener.onSuccess(code);
        } else {
            listener.onCancel();
        }

    }

    public void onPrivacyResult(boolean result, String data) {
        WebVerifyFragment.VerifyCallback callback = privacyCallback;
        if (callback == null) {
            DebugLog.outerError("fail to call onPrivacyResult:" + result + data);
            return;
        }
        privacyCallback = null;
        if (result) {
            callback.onVerified(data);
        } else {
            callback.onVerifyFailed(data);
        }
    }

    /**
     * Returns the pending login listener without clearing it; this is null before one is set and
     * after a login result has been delivered.
     */
    public MuMuLoginCallback getLoginCallback() {
        return loginCallback;
    }
}
