/*
 * Signs the user in without the login form when it can, and opens the launch screen when it
 * cannot. autoLogin picks a source: with no saved logins it uses the first shared login record
 * through loginWithRecord; otherwise it uses the current saved login through loginWithToken. Both
 * paths first go through fetchDeviceId, which returns the cached device id or asks the server for
 * one. They then call the API and map each reply onto the LoginCallback. saveLoginInfo turns a
 * LoginEnvelope into the stored LoginInfo and also logs the user into SDKApi and the analytics
 * API.
 */
package com.obbedex.services.login;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.obbedex.services.activity.BaseSdkActivity;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.DeviceEnvelope;
import com.obbedex.services.api.envelope.LoginEnvelope;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.ServiceData.AccountState;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.login.share.LoginRecord;
import com.obbedex.services.login.share.ShareLoginManager;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.AnalyticsReporter;
import com.obbedex.services.util.DebugLog;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.view.LoadingDialog;
import com.obbedex.services.view.ToastHelper;
import com.obbedex.services.view.webview.WebVerifier;
import com.netease.ntunisdk.matrixsdk.api.SDKApi;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

import java.util.ArrayList;

public class LoginHelper {

    /**
     * Result of fetchDeviceId; one method is called per fetch, either from the cache or from the
     * device request.
     */
    public interface DeviceIdCallback {

        void onSuccess(String deviceId);

        void onError(int code, String msg);
    }


    /**
     * onFailure is used for ordinary failed attempts; onError is called only when the game-token
     * request reports a special error, after the stored login has been deleted.
     */
    public interface LoginCallback {

        void onSuccess(MuMuLoginInfo loginInfo);

        void onFailure(String msg);

        void onError(String msg);
    }

    /**
     * 自动登录：使用共享登录记录或当前登录令牌登录，无法登录时打开登录注册页面
     */
    public static void autoLogin(final Activity activity) {

        // With no saved logins, fall back to the shared login records.
        if (DataManager.getInstance().isLoginListEmpty()) {

            LoginRecord loginRecord = null;
            //查询登陆记录
            final ArrayList<LoginRecord> items = ShareLoginManager.INSTANCE.queryAll();
            // Only the first record returned by queryAll is tried; an empty or null list leaves
            // loginRecord null.
            if (items != null && items.size() > 0) {
                loginRecord = items.get(0);
            }

            // Sharing must be enabled with records present, and the record must carry a platform
            // token; any missing piece sends the user to the launch screen.
            if (!(ShareLoginManager.INSTANCE.hasRecordsIfEnabled() && loginRecord != null && !TextUtils.isEmpty(loginRecord.getPlatformToken()))) {
                LaunchActivity.startWithType(activity, 1);
                return;
            }

            // The dialog is dismissed on every callback branch before the login is reported or the
            // launch screen opens.
            final LoadingDialog loadingDialog = LoadingDialog.buildLoadingDialog(activity, activity.getResources().getString(ResourceHelper.StringRes.loading));


            // On success the login goes to the SDK handler; any failure or error falls back to the
            // launch screen.
            LoginHelper.loginWithRecord(activity, loginRecord, new LoginHelper.LoginCallback() {
                @Override
                public void onSuccess(MuMuLoginInfo loginInfo) {
                    loadingDialog.dismiss();
                    MuMuApiImpl.getInstance().getHandler().onLogin(loginInfo);
                }

                @Override
                public void onFailure(String msg) {
                    loadingDialog.dismiss();
                    LaunchActivity.startWithType(activity, 1);
                }

                @Override
                public void onError(String msg) {
                    loadingDialog.dismiss();
                    LaunchActivity.startWithType(activity, 1);
                }
            });


        } else {
            LoginInfo loginInfo = DataManager.getInstance().getCurrentLogin();

            // A stored login with no token, or one marked as logged out, cannot be refreshed, so
            // the user goes straight to the launch screen.
            if (loginInfo == null || TextUtils.isEmpty(loginInfo.getToken()) || !loginInfo.isLogin()) {
                LaunchActivity.startWithType(activity, 1);
                return;
            }


            final LoadingDialog loadingDialog = LoadingDialog.buildLoadingDialog(activity, activity.getResources().getString(ResourceHelper.StringRes.loading));

            // Refreshes the game token from the stored user token, with the same dialog and
            // fallback handling as the record path.
            loginWithToken(activity, loginInfo.getToken(), new LoginCallback() {
                @Override
                public void onSuccess(MuMuLoginInfo loginInfo) {
                    loadingDialog.dismiss();
                    MuMuApiImpl.getInstance().getHandler().onLogin(loginInfo);
                }

                @Override
                public void onFailure(String msg) {
                    loadingDialog.dismiss();
                    LaunchActivity.startWithType(activity, 1);
                }

                @Override
                public void onError(String msg) {
                    loadingDialog.dismiss();
                    LaunchActivity.startWithType(activity, 1);
                }
            });
        }


    }


    /**
     * A cached id short-circuits the request; an empty id triggers initDevice, whose reply is
     * saved so later calls hit the cache.
     */
    public static void fetchDeviceId(final Activity activity, final DeviceIdCallback callback) {

        String deviceId = DataManager.getInstance().getDeviceId();

        if (!TextUtils.isEmpty(deviceId)) {
            callback.onSuccess(deviceId);
            return;
        }

        MumuApi.getInstance().initDevice(new ApiCallback<DeviceEnvelope>(activity) {
            @Override
            public void onData(DeviceEnvelope envelope) {

                // The device key is stored along with the id, but the callback receives only the
                // id.
                DataManager.getInstance().saveDeviceInfo(envelope.getDeviceId(), envelope.getDeviceKey());
                callback.onSuccess(envelope.getDeviceId());

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        });
    }


    /**
     * Needs a device id first; if that fails, a toast shows the message and the call ends in
     * onFailure with the same text.
     */
    public static void loginWithRecord(final Activity activity, final LoginRecord loginRecord, final LoginCallback loginCallback) {

        fetchDeviceId(activity, new DeviceIdCallback() {
            @Override
            public void onSuccess(String deviceId) {

                MumuApi.getInstance().loginByQuickToken(loginRecord.getPlatformToken(), new ApiCallback<LoginEnvelope>(activity) {

                    @Override
                    public void onError(int errorCode, String errorMessage) {

                        // A failed quick login marks the stored current login as logged out, so it
                        // is not treated as active.
                        LoginInfo loginInfo = DataManager.getInstance().getCurrentLogin();

                        if (loginInfo != null) {
                            loginInfo.setLogin(false);
                            DataManager.getInstance().saveLogin(loginInfo);
                        }
                        ToastHelper.buildToast(activity, errorMessage, Toast.LENGTH_SHORT).show();
                        loginCallback.onFailure(errorMessage);
                        // For error code 4012 the shared record is also removed, so a later
                        // autoLogin will not try this record again.
                        if (errorCode == 4012) {
                            ShareLoginManager.INSTANCE.removeRecord(loginRecord);
                        }
                    }

                    @Override
                    public void onData(LoginEnvelope loginEnvelope) {
                        // Account state is updated before the login is saved and refreshed after
                        // the caller has been notified.
                        AccountState.update(loginEnvelope);
                        // An empty account id means the stored login gets an empty mobile value.
                        LoginInfo loginInfo = saveLoginInfo(activity, "", loginEnvelope);
                        loginCallback.onSuccess(loginInfo.convert());
                        AccountState.refresh();
                    }

                    // Re-runs fetchDeviceId with no-op callbacks, which requests and caches a
                    // device id only when none is cached, and then reports failure with an empty
                    // message.
                    @Override
                    public void onRelogin() {
                        fetchDeviceId(activity, new DeviceIdCallback() {
                            @Override
                            public void onSuccess(String deviceId) {
                            }

                            @Override
                            public void onError(int code, String msg) {
                            }
                        });
                        loginCallback.onFailure("");

                    }

                    // Builds the ticket URL and returns whatever WebVerifier.verify yields for it.
                    @Override
                    public String getExtraMessage(LoginEnvelope loginEnvelope) {

                        String webUrl = MumuApi.getInstance().getTicketUrl(loginEnvelope.getUrl(), loginEnvelope.ticket);

                        // When verification cannot be cancelled and a user token is already
                        // present, the login is saved before verification runs.
                        if (!loginEnvelope.cancelable && !TextUtils.isEmpty(loginEnvelope.userToken)) {
                            saveLoginInfo(activity, "", loginEnvelope);
                        }

                        return WebVerifier.verify(activity, webUrl, loginEnvelope.cancelable);
                    }
                });

            }

            @Override
            public void onError(int code, String msg) {
                ToastHelper.buildToast(activity, msg, Toast.LENGTH_SHORT).show();
                loginCallback.onFailure(msg);
            }
        });
    }


    /**
     * Trades the stored user token and the device id for a new game token; unlike loginWithRecord,
     * it updates the existing LoginInfo instead of building a new one.
     */
    public static void loginWithToken(final Activity activity, final String token, final LoginCallback loginCallback) {

        fetchDeviceId(activity, new DeviceIdCallback() {
            @Override
            public void onSuccess(String deviceId) {
                MumuApi.getInstance().fetchGameToken(deviceId, token, new ApiCallback<LoginEnvelope.GameTokenEnvelope>(activity) {

                    @Override
                    public void onError(int errorCode, String errorMessage) {

                        // Same failure handling as the record path, without removing any shared
                        // record.
                        LoginInfo loginInfo = DataManager.getInstance().getCurrentLogin();

                        if (loginInfo != null) {
                            loginInfo.setLogin(false);
                            DataManager.getInstance().saveLogin(loginInfo);
                        }

                        ToastHelper.buildToast(activity, errorMessage, Toast.LENGTH_SHORT).show();
                        loginCallback.onFailure(errorMessage);
                    }

                    @Override
                    public void onData(LoginEnvelope.GameTokenEnvelope gameTokenEnvelope) {
                        AnalyticsReporter.trackEvent("login_by_token");
                        AccountState.update(gameTokenEnvelope);
                        // If no current login exists at this point there is nothing to update, so
                        // the call ends in onFailure with an empty message.
                        LoginInfo loginInfo = DataManager.getInstance().getCurrentLogin();
                        if (loginInfo != null) {
                            loginInfo.setPriorLogin(true);
                            loginInfo.setLogin(true);
                            loginInfo.setGameToken(gameTokenEnvelope.gameToken);
                            loginInfo.setGameUid(gameTokenEnvelope.gameUid);
                            loginInfo.matrixToken = gameTokenEnvelope.matrixToken;
                            DataManager.getInstance().saveLogin(loginInfo);
                            DebugLog.outerDebug("[app <-- sdk] gameInfo");

                            loginCallback.onSuccess(loginInfo.convert());
                        } else {
                            loginCallback.onFailure("");
                        }

                    }

                    @Override
                    public void onRelogin() {

                        fetchDeviceId(activity, new DeviceIdCallback() {
                            @Override
                            public void onSuccess(String deviceId) {
                            }

                            @Override
                            public void onError(int code, String msg) {
                            }
                        });

                        loginCallback.onFailure("");
                    }


                    @Override
                    public String getExtraMessage(LoginEnvelope.GameTokenEnvelope gameTokenEnvelope) {
                        String webUrl = MumuApi.getInstance().getTicketUrl(gameTokenEnvelope.getUrl(), gameTokenEnvelope.ticket);
                        return WebVerifier.verify(activity, webUrl, gameTokenEnvelope.cancelable);
                    }

                    // Shows the event text, deletes the current stored login and calls onError;
                    // returning true reports the error as handled.
                    @Override
                    public boolean handleSpecialError(String errorEvent) {
                        ToastHelper.buildToast(activity, errorEvent, Toast.LENGTH_SHORT).show();
                        LoginInfo loginInfo = DataManager.getInstance().getCurrentLogin();
                        DataManager.getInstance().deleteLogin(loginInfo);
                        loginCallback.onError(errorEvent);
                        return true;
                    }
                });

            }

            @Override
            public void onError(int code, String msg) {
                ToastHelper.buildToast(activity, msg, Toast.LENGTH_SHORT).show();
                loginCallback.onFailure(msg);
            }
        });
    }

    /**
     * Same ticket handling as the record path, but saving also needs a non-empty account id, so an
     * empty id never stores the login here.
     */
    public static String verifyWebUrl(Activity activity, String accountId, LoginEnvelope envelope) {
        String webUrl = MumuApi.getInstance().getTicketUrl(envelope.getUrl(), envelope.ticket);
        if (!TextUtils.isEmpty(accountId) && !envelope.cancelable && !TextUtils.isEmpty(envelope.userToken)) {
            saveLoginInfo(activity, accountId, envelope);
        }
        return WebVerifier.verify(activity, webUrl, envelope.cancelable);
    }

    /**
     * Builds a new LoginInfo from the envelope with both login flags set to true, then stores it
     * and marks it as the priority login. Finally it logs into SDKApi with the game uid and matrix
     * token, and into the analytics API with the uid as a string.
     */
    public static LoginInfo saveLoginInfo(Activity activity, String accountId, LoginEnvelope loginEnvelope) {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setGameToken(loginEnvelope.gameToken);
        loginInfo.setGameUid(loginEnvelope.gameUid);
        loginInfo.setToken(loginEnvelope.userToken);
        loginInfo.setPlatformToken(loginEnvelope.platformToken);
        loginInfo.setUsername(loginEnvelope.nickName);
        loginInfo.setUid(loginEnvelope.uid);
        loginInfo.setMobile(accountId);
        loginInfo.setRegister(loginEnvelope.register);
        loginInfo.setBindMobile(loginEnvelope.bindMobile);
        loginInfo.setSetPsw(loginEnvelope.setPsw);
        loginInfo.setPriorLogin(true);
        loginInfo.setLogin(true);
        loginInfo.setBindWechat(loginEnvelope.isBindWechat);
        loginInfo.matrixToken = loginEnvelope.matrixToken;
        DataManager.getInstance().saveLogin(loginInfo);
        DataManager.getInstance().setPriorityLogin(loginInfo);

        SDKApi.getInst().login(activity, loginEnvelope.gameUid, loginEnvelope.matrixToken);

        UniversalSensorsDataAPI.sharedInstance().login(String.valueOf(loginEnvelope.uid));

        return loginInfo;
    }

    /**
     * Saves the envelope under the given account id and passes the converted LoginInfo to the
     * activity.
     */
    public static void notifyLoginSuccess(BaseSdkActivity activity, String accountId, LoginEnvelope loginEnvelope) {
        LoginInfo loginInfo = saveLoginInfo(activity, accountId, loginEnvelope);
        activity.notifyLoginSuccess(loginInfo.convert());
    }

}
