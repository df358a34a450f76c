/*
 * Implements the SDK's public entry points as one lazily created shared object that games call to
 * init, log in, pay, quit, log out and upload events. Init runs in two phases. It first fetches a
 * privacy-dialog record, and only after the user accepts it, or when no newer dialog applies, does
 * initSdk set up storage, the API client, analytics, the session timer, the anti-addiction,
 * heartbeat and share-login modules, the channel SDK and the upgrade check. Most flows store a
 * callback on the shared CallbackDispatcher before starting a launch activity. Login keeps the
 * calling activity and the game callback in fields, so a wrapper callback can forward each result
 * and start per-user modules on success. kill tears the modules down and clears the application
 * and the shared object.
 */
package com.obbedex.services.core;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.obbedex.services.activity.ActivityCollector;
import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.activity.MultiLaunchActivity;
import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.PrivacyDialogInfo;
import com.obbedex.services.api.envelope.UpgradeEnvelope;
import com.obbedex.services.childdefend.ChildDefendManager;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.ServiceData;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.external.MuMuApiInterface;
import com.obbedex.services.external.MuMuGameEventType;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuInitCallback;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.external.MuMuQuitCallback;
import com.obbedex.services.heart.HeartBeatManager;
import com.obbedex.services.login.LoginHelper;
import com.obbedex.services.login.WebVerifyFragment;
import com.obbedex.services.login.share.ShareLoginManager;
import com.obbedex.services.upgrade.UpgradeManager;
import com.obbedex.services.util.AnalyticsReporter;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.DebugLog;
import com.obbedex.services.util.EmulatorBridge;
import com.obbedex.services.util.MuMuChannelUtil;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.util.UsageTimeTracker;
import com.obbedex.services.view.MuMuFloatingManager;
import com.obbedex.services.view.webview.WebViewHandler;
import com.netease.ntunisdk.matrixsdk.api.SDKApi;
import com.netease.ntunisdk.matrixsdk.api.SDKChannelEnum;
import com.netease.ntunisdk.matrixsdk.api.SDKInitCallBack;
import com.netease.ntunisdk.matrixsdk.api.SDKInitConfig;
import com.universal.sensorsdata.analytics.android.sdk.UNSAConfigOptions;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataDynamicSuperProperties;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

public class MuMuApiImpl implements MuMuApiInterface {

    /**
     * Created by getInstance and cleared by kill; the next getInstance then builds a new object
     * whose application stays null until init or setApplication stores one.
     */
    private static MuMuApiImpl instance;
    /**
     * setApplication stores this only while it is null, but both init phases overwrite it;
     * getApplication throws while it is null.
     */
    private Application application;

    /**
     * Holds the pending privacy, pay, login, quit and global-event callbacks; it lives as long as
     * this instance, so a new instance after kill gets a fresh, empty dispatcher.
     */
    private final CallbackDispatcher handler = new CallbackDispatcher();

    /**
     * Created on the first initSdk and reused by later ones; released and nulled by kill.
     */
    private UsageTimeTracker sessionManager;

    private MuMuApiImpl() {
    }

    /**
     * Synchronized so two threads calling it for the first time cannot each create an instance.
     */
    public static synchronized MuMuApiImpl getInstance() {
        if (instance == null) {
            instance = new MuMuApiImpl();
        }
        return instance;
    }

    /**
     * Throws IllegalAccessError instead of returning null, so callers need no null check but must
     * run after init or setApplication.
     */
    public static Application getApplication() {
        Application app = getInstance().application;
        if (app == null) {
            throw new IllegalAccessError("please call this function after init");
        } else {
            return app;
        }
    }

    /**
     * A second call with a different application is ignored while one is stored; init still
     * replaces it.
     */
    public static void setApplication(Application application) {
        Log.d("MuMuApiImpl", "setApplication: application = " + application);
        if (MuMuApiImpl.getInstance().application == null) {
            getInstance().application = application;
        }
    }

    /**
     * 获取meta-data文件的数据
     */
    public static String getMetaDataString(Context context, String key) {

        // The result is null when the package lookup fails, the manifest has no meta-data, or the
        // key is absent.
        ApplicationInfo appInfo;
        try {
            // GET_META_DATA is needed for metaData to be filled in; without the flag the bundle is
            // null and every key reads as missing.
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.logException(e);
            return null;
        }
        if (appInfo.metaData == null) {
            return null;
        }
        return appInfo.metaData.getString(key);
    }

    @Override
    public void init(Activity activity, MuMuInitCallback callback) {
        // getString returns null when a value was not stored as a string, so each key has to hold
        // a string value to pass the checks below.
        String appId = getMetaDataString(activity, "mumu.sdk.app_id");
        String appKey = getMetaDataString(activity, "mumu.sdk.app_key");

        // A missing key throws at once instead of reaching the callback, so onFailed is never
        // called for this configuration error.
        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException("Please Config the meta-data: mumu.sdk.app_id in AndroidManifest.xml");
        }

        if (TextUtils.isEmpty(appKey)) {
            throw new RuntimeException("Please Config the meta-data: mumu.sdk.app_key in AndroidManifest.xml");
        }

        // Passes isTest as false, so this overload always uses the non-test host in the channel
        // SDK config.
        init(activity, appId, appKey, false, callback);
    }

    @Override
    public void init(Activity activity, String appId, String appKey, boolean isTest, MuMuInitCallback callback) {
        // The privacy check decides whether and when initSdk runs, so onSuccess may arrive later,
        // asynchronously, or never if the user declines.
        checkPrivacyAndInit(activity, appId, appKey, isTest, callback);
    }

    private void initSdk(Activity activity, String appId, String appKey, boolean isTest, MuMuInitCallback callback) {
        startAnalytics(activity, MuMuChannelUtil.getChannel(activity), appId);

        // This check runs on every path, including the explicit-parameter overload, which does no
        // validation of its own.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            throw new RuntimeException("AppId or AppKey is Empty!Please check your params!");
        }

        // The channel must be non-empty because it goes to the API client, analytics and the
        // channel SDK config below.
        String appChannel = MuMuChannelUtil.getChannel(activity);
        if (TextUtils.isEmpty(appChannel)) {
            throw new RuntimeException("Please Config the meta-data: mumu.sdk.app_channel in AndroidManifest.xml!");
        }
        DebugLog.outerDebug("tag: 7db56571bd5320e6ca1cff9ae9c0ada13719d7d9");

        // Stored before the steps below, so getApplication does not throw for any code that runs
        // during them.
        this.application = activity.getApplication();
        // 1. 暂存sdk初始化配置数据
        DataManager.saveSdkConfig(isTest, appId, appKey);
        // 2. 内部api初始化
        // 2.1 接口API配置
        MumuApi.getInstance().configure(appId, DataManager.getInstance().getClientId(), appChannel);
        // 2.2 数据上报配置
        AnalyticsReporter.initAnalysis(appId, appChannel, isTest, false);
        // 4. 统计：SDK初始化
        AnalyticsReporter.trackInitSdk();
        // 6. 启动会话计时器
        if (sessionManager == null) { // 防止重复启动计时器
            // A repeated init reuses the first tracker, which stays bound to the first activity
            // and app id.
            sessionManager = new UsageTimeTracker(activity, appId);
        }
        // 7. 防沉迷模块初始化
        ChildDefendManager.instance.start(appId, activity);
        // 8. 心跳监听init
        HeartBeatManager.instance.init(activity);
        // 9.分享登录监听登录结果
       ShareLoginManager.INSTANCE.init(activity);
        // 10. SDK选择初始化
        SDKInitConfig config = new SDKInitConfig();
        // isTest picks the host; the SDK version sent in the config is a fixed value.
        config.setHost(isTest ? "sdktest.matrix.example" : "sdk.matrix.example");
        config.setAppId(appId);
        config.setAppKey(appKey);
        config.setAppChannel(appChannel);
        config.setSdkVersion("1.0");
        // The channel SDK's init result is ignored, so onSuccess below neither waits for it nor
        // depends on its code.
        SDKApi.getInst().init(activity, config, new SDKInitCallBack() {
            @Override
            public void initCallBack(int code, String msg, SDKChannelEnum[] channels) {

            }
        });


        // The upgrade check is started before onSuccess; if an envelope is returned, the upgrade
        // screen opens from this activity.
        checkUpgrade(activity);

        // 10. 初始化完成回调
        callback.onSuccess();

        // Called after the game's onSuccess has returned.
        EmulatorBridge.initBaseUrl();
    }


    private void startAnalytics(Activity activity, String appChannel, String appId) {
        UNSAConfigOptions configOptions = new UNSAConfigOptions("https://sa.analytics.example/sa?project=production");
        // Analytics keeps its own logging off and turns on crash tracking and the JavaScript
        // bridge before it starts.
        configOptions.enableLog(false);
        configOptions.enableTrackAppCrash()
                .enableJavaScriptBridge(true);
        configOptions.enableJavaScriptBridge(true);
        UniversalSensorsDataAPI.startWithConfigOptions(activity, configOptions);
        UniversalSensorsDataAPI.sharedInstance(activity).trackFragmentAppViewScreen();

        /* 注册静态公共属性 */
        JSONObject publicPropertyObject = new JSONObject();
        // Every step shares one try, so a failure partway, such as a failed reflection call, keeps
        // the keys already added, and they are still registered below.
        try {
            if (!TextUtils.isEmpty(appChannel)) {
                publicPropertyObject.put("sub_channel", appChannel);
            }
            if (!TextUtils.isEmpty(appId)) {
                publicPropertyObject.put("app_id", appId);
            }
            // The SDK version name and code are fixed values sent with every event.
            publicPropertyObject.put("current_mumu_sdk_version", "3.2.32");
            publicPropertyObject.put("mumu_sdk_code", 661);
            // SystemProperties is a hidden platform class, so it is reached by reflection; get is
            // static, so the object passed to invoke is ignored.
            Class<?> c = ClassLoader.getSystemClassLoader().loadClass("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            Object playerUuid = get.invoke(c, "nemud.player_uuid");
            Object playerChannel = get.invoke(c, "nemud.player_channel");
            Object playerEngine = get.invoke(c, "nemud.player_engine");
            Object playerVersion = get.invoke(c, "nemud.player_version");
            // is_emulator_running is true only when player_uuid comes back as a non-empty string,
            // and player_uuid is added only in that case; otherwise only the false flag is set.
            if ((playerUuid instanceof String && !TextUtils.isEmpty((String) playerUuid))) {
                publicPropertyObject.put("player_uuid", (String) playerUuid);
                publicPropertyObject.put("is_emulator_running", true);
            } else {
                publicPropertyObject.put("is_emulator_running", false);
            }
            // Each of the next three properties is added only when it is a non-empty string; the
            // empty if-branches just skip the key.
            if (!(playerChannel instanceof String && !TextUtils.isEmpty((String) playerChannel))) {
            } else {
                publicPropertyObject.put("player_channel", (String) playerChannel);
            }
            if (!(playerEngine instanceof String && !TextUtils.isEmpty((String) playerEngine))) {
            } else {
                publicPropertyObject.put("player_engine", (String) playerEngine);
            }
            if (!(playerVersion instanceof String && !TextUtils.isEmpty((String) playerVersion))) {
            } else {
                publicPropertyObject.put("player_version", (String) playerVersion);
            }
        } catch (Throwable tr) {
        }

        // Static super properties are attached to events tracked from now on, including the
        // GameLaunch event below.
        UniversalSensorsDataAPI.sharedInstance().registerSuperProperties(publicPropertyObject);

        /* 注册动态公共属性 */
        UniversalSensorsDataDynamicSuperProperties universalSuperProperties = new UniversalSensorsDataDynamicSuperProperties() {
            @Override
            public JSONObject getDynamicSuperProperties() {
                // Built again each time the library asks for it, so user and login fields reflect
                // the current DataManager state, not the state at init.
                JSONObject superproperties = new JSONObject();
                try {
                    // vip_level needs both the user-center record and its VIP info, while
                    // current_user_id needs only the record.
                    UserCenterInfo userCenterInfo = DataManager.getInstance().getUserCenterInfo(DataManager.getInstance().getUid());
                    if (userCenterInfo != null && userCenterInfo.getVipInfo() != null) {
                        superproperties.put("vip_level", userCenterInfo.getVipInfo().getLevel());
                    }
                    if (userCenterInfo != null) {
                        superproperties.put("current_user_id", userCenterInfo.getUid());
                    }
                    if (!TextUtils.isEmpty(DataManager.getInstance().getDeviceId())) {
                        superproperties.put("mumu_device_id", DataManager.getInstance().getDeviceId());
                    }
                    // game_user_id is added only when a valid login exists and its game uid is
                    // non-empty.
                    if (DataManager.getInstance().getValidLogin() != null && !TextUtils.isEmpty(DataManager.getInstance().getValidLogin().getGameUid())) {
                        superproperties.put("game_user_id", DataManager.getInstance().getValidLogin().getGameUid());
                    }
                    return superproperties;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached only when building the object throws; null is returned then, not a
                // partial object.
                return null;
            }
        };

        UniversalSensorsDataAPI.sharedInstance().registerDynamicSuperProperties(universalSuperProperties);
        // Tracked once per initSdk, after both property sets are registered, so it carries them.
        UniversalSensorsDataAPI.sharedInstance().track("GameLaunch");

    }

    /**
     * Phase one of init saves the config and sets up analysis reporting, then fetches the privacy
     * record that decides whether initSdk runs now or after the dialog.
     */
    private void checkPrivacyAndInit(Activity activity, String appId, String appKey, boolean isTest, MuMuInitCallback callback) {
        // 1. 暂存sdk初始化配置数据
        this.application = activity.getApplication();
        // initSdk saves the same three values again.
        DataManager.saveSdkConfig(isTest, appId, appKey);
        // 2. 统计：日志上报配置
        AnalyticsReporter.initAnalysis(appId, "appChannel", isTest, true);

        // 2.1 拉取隐私弹窗
        MumuApi.getInstance().fetchPrivacyDialog(new ApiCallback<PrivacyDialogInfo>(activity) {
            @Override
            public void onError(int errorCode, String message) {
                // A failed fetch reports onFailed and never reaches initSdk, so the game has to
                // call init again.
                callback.onFailed();
            }

            @Override
            public void onData(PrivacyDialogInfo data) {
                // The dialog is shown only for a positive server lastShowTime newer than the
                // stored one, with a non-empty privacyUrl. Example: stored 100 and server 200
                // shows it; stored 200 and server 200 goes straight to initSdk.
                if (data != null &&
                        data.lastShowTime > 0 &&
                        ServiceData.AccountState.getLastShowTime() < data.lastShowTime &&
                        !TextUtils.isEmpty(data.privacyUrl)) {
                    // The privacy callback is held by the shared dispatcher, so a second init
                    // before the user answers replaces the first pending callback.
                    MuMuApiImpl.getInstance().getHandler().setPrivacyCallback(new WebVerifyFragment.VerifyCallback() {
                        @Override
                        public void onVerified(String code) {
                            callback.onPrivacyResult(true);
                            // The server timestamp is stored only on acceptance, so a declined
                            // dialog appears again on the next init.
                            ServiceData.AccountState.setLastShowTime(data.lastShowTime);
                            initSdk(activity, appId, appKey, isTest, callback);
                        }

                        @Override
                        public void onVerifyFailed(String code) {
                            // Declining reports false and leaves the SDK uninitialised; neither
                            // onSuccess nor onFailed is called.
                            callback.onPrivacyResult(false);
                        }
                    });
                    // Only data.content goes to the dialog; privacyUrl is used here only in the
                    // condition above.
                    LaunchActivity.startPrivacyDialog(activity, data.content);
                } else {
                    // A null record or no newer dialog runs initSdk straight away, inside this
                    // response callback.
                    initSdk(activity, appId, appKey, isTest, callback);
                }
            }
        });
    }

    @Override
    public void setDebugMode(boolean debug) {
        // One flag drives outer logging, the channel SDK's debug mode and analysis reporting
        // together.
        DebugLog.setOuterLogEnabled(debug);
        // 1.修改SDK选择debug模式
        SDKApi.getInst().setDebugMode(debug);
        AnalyticsReporter.setAnalysisEnabled(debug);
    }

    @Override
    public void pay(Activity activity, String appOrderId, String productId, String productName, String price, String callbackUrl,
                    String productInfo, String serverId,
                    String roleId, MuMuPayCallback callback) {

        // customData in this log line is the productInfo argument.
        DebugLog.outerDebug(String.format("[app --> sdk] pay : appOrderId: [%s] productId: [%s] productName: [%s] price: [%s] callbackUrl: [%s] customData: [%s] serverId: [%s] roleId: [%s]", appOrderId, productId, productName, price, callbackUrl, productInfo, serverId, roleId));

        getHandler().setPayCallback(callback);
        LaunchActivity.startPayActivity(activity, appOrderId, productId, productName, price, callbackUrl, productInfo, serverId, roleId, 1);
        // Tracked after the pay screen starts, with the price string as given and the currency
        // fixed to CNY.
        AnalyticsReporter.trackPaymentRequest(price, "CNY", appOrderId, productId, productName, serverId, roleId);
    }

    @Override
    public void login(Activity activity, MuMuLoginCallback callback) {
        DebugLog.outerDebug("[app --> sdk] login");

        WebViewHandler.init(activity);


        // 1. 透传参数，登录时使用
        this.activity = activity;
        // Both fields are read by the wrapper in registerLoginCallback and by the lifecycle
        // observer below, and stay set until this activity is destroyed or a later login replaces
        // them.
        this.loginCallback = callback;

        // A new observer is registered on each login; each one checks the current field rather
        // than the activity it was created with, so it follows whichever activity the latest login
        // stored.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The parameter shadows the field, so MuMuApiImpl.this.activity is needed to react
                // only to the login activity; resuming it preloads the WebView.
                if (activity == MuMuApiImpl.this.activity) {
                    WebViewHandler.preload(activity, null);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Destroying the login activity clears both fields and the WebView, so a later
                // result reaching the wrapper forwards nothing to the game.
                if (activity == MuMuApiImpl.this.activity) {
                    MuMuApiImpl.this.activity = null;
                    MuMuApiImpl.this.loginCallback = null;
                    WebViewHandler.destroy();
                }
            }
        });
        // 3. 注册login事件
        registerLoginCallback();
        // 4. 调用自动登录
        LoginHelper.autoLogin(activity);
        // Auto-login is started before the login_request event is tracked.
        AnalyticsReporter.trackEvent("login_request");
    }

    @Override
    public void registerLoginCallback() {
        // Does nothing until login has stored an activity, so calling it before login installs no
        // handler.
        if (activity != null) {
            getHandler().setLoginCallback(new MuMuLoginCallback() {
                @Override
                public void onEvent(MuMuLoginInfo info) {
                    // The game's callback runs before the SDK reacts to the result, and is skipped
                    // if the login activity has already been destroyed.
                    if (loginCallback != null) {
                        loginCallback.onEvent(info);
                    }

                    // Code 0 is success: anti-addiction, the heartbeat with uid and game token,
                    // the floating view and the login event start in that order. Any other code,
                    // or a null info, hides the floating view.
                    if (info != null && info.getCode() == 0) {
                        ChildDefendManager.instance.onLogin(info);
                        HeartBeatManager.instance.start(info.getUid(), info.getGameUserToken());
                        MuMuFloatingManager.getInstance().show(activity);
                        MuMuFloatingManager.getInstance().refreshUserInfo(activity);
                        AnalyticsReporter.trackAccountLogin(info.getUid(), "login_success");
                    } else {
                        DebugLog.innerDebug("handleLogin onEvent:fail");
                        MuMuFloatingManager.getInstance().hideFloating();
                    }
                }
            });
        }
    }

    @Override
    public void quit(Activity activity, MuMuQuitCallback callback) {
        DebugLog.outerDebug("[app --> sdk] quit");
        // The wrapper adds teardown only to onConfirm; onCancel is forwarded unchanged.
        getHandler().setQuitCallback(new MuMuQuitCallback() {
            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onConfirm() {
                // The floating view, anti-addiction and heartbeat are stopped before the game's
                // onConfirm runs, so the game may exit straight after.
                MuMuFloatingManager.getInstance().hideFloating();
                ChildDefendManager.instance.stop();
                HeartBeatManager.instance.destroy(true);
                callback.onConfirm();
            }
        });
        LaunchActivity.startOverlay(activity);
    }


    @Override
    public void logout(final Activity activity) {
        // The stored login is marked logged out and saved, not deleted; with no valid login, only
        // the teardown steps run.
        LoginInfo validLogin = DataManager.getInstance().getValidLogin();
        if (validLogin != null) {
            validLogin.setLogin(false);
            DataManager.getInstance().saveLogin(validLogin);
        }
        MuMuFloatingManager.getInstance().hideFloating();
        ActivityCollector.finishOneActivity(H5LaunchActivity.class.getName());
        MuMuApiImpl.getInstance().getHandler().onLogout();
        AnalyticsReporter.trackLogout();
        ChildDefendManager.instance.reset();
        // logout passes false to destroy, while a confirmed quit and exit pass true.
        HeartBeatManager.instance.destroy(false);

    }

    public void syncCookies(Context context, String url, ArrayList<String> cookies) {
        // createInstance has to run before CookieSyncManager.getInstance, which the pre-Lollipop
        // branch below uses.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // A null or empty list adds no cookies, but the store is still flushed.
        if (cookies != null && cookies.size() > 0) {
            for (String c : cookies) {
                cookieManager.setCookie(url, c);
            }
        }
        cookieManager.getCookie(url);
        // flush exists from API 21; older versions persist cookies through CookieSyncManager.sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    @Override
    public void setMuMuGlobalEventCallback(MuMuGlobalEventCallback callback) {
        getHandler().setGlobalEventCallback(callback);
    }

    public boolean isUninitialized() {
        // True before the application is stored and after kill, which nulls both fields.
        return application == null || instance == null;
    }

    @Override
    public void kill() {
        Log.d("MuMuApiImpl", "kill: ");
        // Exits the channel SDK first; a NoClassDefFoundError from ResourceHelper is swallowed so
        // the rest of the teardown still runs.
        SDKApi.getInst().exit();
        try {
            ResourceHelper.release();
        } catch (NoClassDefFoundError error) {
        }


        // Clears the stored callbacks so none reach the game after kill.
        getHandler().clearCallbacks();
        AnalyticsReporter.flushAnalysis();
        ChildDefendManager.instance.stop();
        HeartBeatManager.instance.destroy(false);

        if (sessionManager != null) {
            sessionManager.release();
        }
        // After this, isUninitialized is true on this object and getInstance builds a new one.
        sessionManager = null;
        application = null;
        instance = null;
    }

    @Override
    public void exit(){
        // Ends the SDK's running parts as a confirmed quit does, and flushes analytics as kill does.
        MuMuFloatingManager.getInstance().hideFloating();
        ChildDefendManager.instance.stop();
        // Nothing is nulled here, so the application, the session tracker and the shared object
        // all remain after exit.
        HeartBeatManager.instance.destroy(true);
        AnalyticsReporter.flushAnalysis();
    }

    @Override
    public void uploadGameEvent(Activity activity, MuMuGameEventType gameEventType, String gameServerId, String gameRoleName, String gameRoleId,
                                String fromId, String fromName) {
        // Events are dropped silently without a valid login; the game user id comes from the
        // login, not from the arguments.
        LoginInfo loginInfo = DataManager.getInstance().getValidLogin();
        if (loginInfo == null) {
            // 未登录或登录已过期
            return;
        }
        AnalyticsReporter.trackRoleEvent(gameEventType, String.valueOf(loginInfo.getGameUid()), gameServerId, gameRoleName, gameRoleId, fromId, fromName);
        DebugLog.outerDebug("[app <-- sdk] uploadGameEvent success: gameEventType = " + gameEventType);
    }

    @Override
    public void uploadGameEvent(Activity activity, MuMuGameEventType gameEventType, String gameServerId, String gameRoleName, long gameRoleLevel, String gameRoleId,
                                String serverName, String vipLevel, String partyName, long balance, long security_level, long gameRoleBalance) {
        LoginInfo loginInfo = DataManager.getInstance().getValidLogin();
        if (loginInfo == null) {
            // 未登录或登录已过期
            return;
        }
        // Same login guard as the shorter overload; role level, balances and security level are
        // passed on as given.
        AnalyticsReporter.trackRoleEventDetailed(gameEventType, String.valueOf(loginInfo.getGameUid()), gameServerId, gameRoleName, gameRoleLevel, gameRoleId, serverName,
                vipLevel, partyName, balance, security_level, gameRoleBalance);
        DebugLog.outerDebug("[app <-- sdk] uploadGameEvent success: gameEventType = " + gameEventType);
    }

    @Override
    public void splash(Activity activity) {
        // Fills the window with a white background and ignores back presses and outside touches,
        // so only the timer below closes it.
        final Dialog alertDialog = new Dialog(activity, ResourceHelper.StyleRes.splashDialogStyle);
        alertDialog.setContentView(ResourceHelper.LayoutRes.splashViewLayout);
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // Runs 3000 ms with 1000 ms ticks; the ticks do nothing and only onFinish acts, so the
        // splash stays about three seconds.
        new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Skips dismiss when the activity is already finishing.
                if (!activity.isFinishing()) {
                    alertDialog.dismiss();
                }
            }
        }.start();
    }

    @Override
    public CallbackDispatcher getHandler() {
        // Returns this instance's one dispatcher; after kill, a new instance has its own.
        return handler;
    }

    public UsageTimeTracker getSessionManager() {
        // Null before the first initSdk and after kill.
        return sessionManager;
    }


    /**
     * Set by login and cleared when that activity is destroyed; read by the login wrapper and the
     * lifecycle observer.
     */
    Activity activity;
    /**
     * The game's login callback, set and cleared together with the activity field.
     */
    MuMuLoginCallback loginCallback;

    /**
     * 是否允许webview提前加载
     */
    @Override
    public void setAllowWebViewPreload(boolean allow) {
        // Only forwards the flag; the WebView preload itself runs when the login activity resumes.
        WebViewHandler.setAllowWebViewPreload(allow);
    }

    private void checkUpgrade(Activity activity){
        // Only success is handled: an envelope starts the upgrade screen from the init activity,
        // and nothing is reported to the init callback.
        UpgradeManager.instance.checkUpgrade(activity,new UpgradeManager.EnvelopeCallback() {
            @Override
            public void onSuccess(UpgradeEnvelope envelope) {
                MultiLaunchActivity.startUpgrade(activity,envelope);
            }
        });
    }

}
