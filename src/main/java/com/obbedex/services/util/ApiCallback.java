/*
 * Base callback for requests whose result is an Envelope. It turns a raw success into a typed
 * envelope and resolves code 3001 by re-parsing an embedded envelope. It then dispatches on the
 * final code on the bound activity's UI thread. Codes 0, 1302, 2101, 2102 and 3002 go to onData.
 * Codes 1006 to 1008 clear stored login state and call onRelogin up to a shared retry limit, 4001
 * shows a dialog that ends in logout, and the other codes become onError calls. Nothing is
 * delivered when the activity is null or finishing.
 */
package com.obbedex.services.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.api.network.NetworkCallback;
import com.obbedex.services.childdefend.ChildDefendManager;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.login.share.ShareLoginManager;
import com.obbedex.services.view.MessageDialog;

public abstract class ApiCallback<T extends Envelope> implements NetworkCallback {

    /**
     * This counter is static, so all callbacks share it, and a code 0 result resets it. After
     * three relogin attempts with no success between them, codes 1006, 1007 and 1008 go straight
     * to onError.
     */
    private static int retryCount = 0;

    public abstract void onError(int code, String msg);

    /**
     * Subclasses override this or onSuccess(T); by default the data goes on to onSuccess(T).
     */
    public void onData(T envelope) {
        onSuccess(envelope);
    }

    public void onSuccess(T envelope) {
    }

    @Override
    public void onSuccess(Object object) {
        // T is erased to Envelope, so this cast checks only that the object is an Envelope; the
        // concrete subtype is not checked at this point.
        T envelope = (T) object;
        handleEnvelope(envelope);
    }

    /**
     * This activity supplies the UI thread, the resources and the dialog context; when it is null,
     * onFailure and handleEnvelope deliver nothing.
     */
    private Activity activity;

    /**
     * Empty by default; it is called on the UI thread after a 1006, 1007 or 1008 code has cleared
     * the stored login data.
     */
    public void onRelogin() {
    }

    /**
     * This receives the 4001 message first; returning true suppresses the default error dialog and
     * the logout that follows it.
     */
    public boolean handleSpecialError(String content) {
        return false;
    }

    public ApiCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(final Exception e) {
        // A connection failure becomes onError with code 0 and a localized connect-failure text,
        // and is dropped when the activity is gone.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onError(0, activity.getResources().getString(ResourceHelper.StringRes.loginErrorConnectServerFailed));
                }
            });
        }
    }

    public void handleEnvelope(T envelope) {
        if (activity != null && !activity.isFinishing()) {
            int code = envelope.getCode();
            String msg = envelope.getMsg();
            // 3001: the real envelope is re-parsed from the extra message
            while (code == 3001) {
                String extraData = getExtraMessage(envelope);
                if (TextUtils.isEmpty(extraData)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onError(0, activity.getResources().getString(ResourceHelper.StringRes.webviewVerifyCancelConfirm));
                        }
                    });
                    return;
                }
                // The text is parsed into the runtime class of the current envelope; a null result
                // is reported as a data format error.
                envelope = JsonMapper.fromJson(extraData, envelope.getClass());
                if (envelope != null) {
                    code = envelope.getCode();
                    msg = envelope.getMsg();
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onError(0, activity.getResources().getString(ResourceHelper.StringRes.webviewVerifyDataFormatError));
                        }
                    });
                    return;
                }
            }

            // These final copies exist because the anonymous Runnable can only capture effectively
            // final locals, while envelope and code change inside the loop.
            final T result = envelope;
            final int capturedCode = code;
            final String capturedMsg = msg;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (capturedCode) {
                        case 0: {
                            // A success resets the shared relogin counter, so later 1006 to 1008
                            // codes get fresh attempts.
                            retryCount = 0;
                            onData(result);
                            break;
                        }
                        case 1006: {
                            // For example, three 1006 responses with no success between them raise
                            // retryCount to 3, so a fourth one goes to onError with the server
                            // message.
                            if (retryCount < 3) {
                                retryCount++;
                                DataManager.getInstance().clearDeviceInfo();
                                DataManager.getInstance().clearLogins();
                                onRelogin();
                            } else {
                                onError(0, result.getMsg());
                            }
                            break;
                        }
                        case 1007:
                        case 1008: {
                            if (retryCount < 3) {
                                retryCount++;
                                DataManager.getInstance().clearDeviceInfo();
                                DataManager.getInstance().clearLogins();
                                // Beyond the 1006 handling, these codes also clear the client id,
                                // refresh it and set the refreshed id on MumuApi before the
                                // relogin.
                                DataManager.getInstance().clearClientId();
                                DataManager.getInstance().refreshClientId();
                                MumuApi.getInstance().setClientId(DataManager.getInstance().getClientId());
                                onRelogin();
                            } else {
                                onError(0, result.getMsg());
                            }
                            break;
                        }
                        // 1301, 4010 and 4012 keep their own code in onError; every other error
                        // path reports code 0.
                        case 1301: {
                            onError(1301, result.getMsg());
                            break;
                        }
                        case 2001: {
                            onError(0, result.getMsg());
                            break;
                        }
                        // These codes are treated as data here: the envelope goes to onData like a
                        // success, but retryCount is not reset.
                        case 1302:
                        case 2101:
                        case 2102:
                            onData(result);
                            break;
                        case 3002: {
                            onData(result);
                            break;
                        }
                        case 4001: {
                            if(!handleSpecialError(result.getMsg())) {
                                showErrorDialog(result.getMsg());
                            }
                            break;
                        }
                        case 4010:
                            // 4010 always reports an empty message, whatever the envelope text is.
                            onError(4010, "");
                            break;
                        case 4012: {
                            onError(4012, result.getMsg());
                            break;
                        }
                        case 1001:
                        case 1002:
                        case 5001:
                        case 5006: {
                            onError(0, result.getMsg());
                            break;
                        }
                        default:
                            // An unknown code uses the server message, or a localized
                            // unknown-error text when that message is empty.
                            if (TextUtils.isEmpty(capturedMsg)) {
                                onError(0, activity.getResources().getString(ResourceHelper.StringRes.unknownError));
                            } else {
                                onError(0, capturedMsg);
                            }
                            break;
                    }
                }
            });
        }
    }

    protected String getExtraMessage(T envelope) {
        // Returning empty means a 3001 envelope is never unwrapped unless a subclass overrides
        // this.
        return "";
    }

    protected void showErrorDialog(String msg) {
        // An empty message logs out at once; otherwise a non-cancelable dialog shows the message
        // and logs out when it is confirmed.
        if (TextUtils.isEmpty(msg)) {
            logout();
        } else {
            new MessageDialog.Builder(activity)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(ResourceHelper.StringRes.alertConfirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logout();
                        }
                    }).show();
        }
    }

    /**
     * Clears every token on the current valid login and marks it logged out. It saves that state
     * and drops it from shared logins, then tells the host handler, stops anti-addiction and opens LaunchActivity with
     * type 1.
     */
    private void logout() {
        LoginInfo info = DataManager.getInstance().getValidLogin();
        if (info != null) {
            info.setLogin(false);
            info.setToken(null);
            info.setPlatformToken(null);
            info.setGameToken(null);
            DataManager.getInstance().saveLogin(info);
            ShareLoginManager.INSTANCE.removeLogin(info);
        }
        MuMuApiImpl.getInstance().getHandler().onLogout();
        ChildDefendManager.instance.reset();
        LaunchActivity.startWithType(activity, 1);
    }
}
