/*
 * Front object for the hub API. It loads an implementation class by reflection, forwards calls to
 * it, and passes that implementation's callbacks on to every registered listener.
 * applicationAttach must run first, since it stores the Application, loads the implementation and
 * registers this object as the implementation's listener; without a loaded implementation, most
 * calls do nothing or report failure. Login, pay, splash and game-event uploads first go through
 * ConfigLoader, which can turn a call into an error code before the implementation sees it. A
 * successful login is completed by posting the user to the hub server before listeners hear of it.
 */
package com.netease.yofun.core;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.netease.yofun.external.GameEventInfo;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.HubApi;
import com.netease.yofun.external.Lgs;
import com.netease.yofun.external.data.ApiInfo;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.netease.yofun.network.NetworkCore;
import com.netease.yofun.support.CommonParams;

import java.util.HashSet;

public final class ApiDelegate implements HubApi, HubAction {

    /**
     * Stays null when the implementation class is missing or cannot be instantiated; every
     * forwarding method checks it.
     */
    private HubApi pluginApi = null;

    /**
     * Replaced by the implementation's ApiInfo in applyApiInfo; until then getInfo returns this
     * default-constructed one.
     */
    private ApiInfo apiInfo = new ApiInfo();

    /**
     * A set, so a listener registered twice is notified once, and the notification order is not
     * defined. Each fan-out method skips null entries.
     */
    private final HashSet<HubAction> listeners = new HashSet<>();

    private boolean pluginFound = false;

    private Application application = null;

    /**
     * Activity of the login in progress, kept so that a failed user post can log out on it. It is
     * cleared once the login result is final.
     */
    private Activity loginActivity = null;

    @Nullable
    private ClassLoader findPluginLoader(Application app) {
        try {
            pluginFound = Class.forName("com.netease.yofun.wrapper.PackInApiImpl") != null;
        } catch (Exception e) {
            Lgs.e("PackInApiImpl is Not PackIn ");
        }
        ClassLoader loader = null;
        if (pluginFound) {
            loader = ApiDelegate.class.getClassLoader();
        }
        return loader;
    }

    private void scheduleSplash(final Activity activity) {
        // Retry step for splashCreate. After 1000 ms it calls splashCreate again, which may
        // schedule another retry, and so on until the config loads or the activity is finishing.
        // The finishing check is repeated inside the runnable because the user may close the
        // activity during the delay.
        if (activity.isFinishing()) {
            Lgs.e("fail to init, user cancel");
            return;
        }
        NetworkCore.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    Lgs.e("fail to init, user cancel");
                    return;
                }
                splashCreate(activity);
            }
        }, 1000L);
    }

    /**
     * Keeps the implementation's ApiInfo object and overwrites its device and app ids with
     * CommonParams values. It also stores the channel version and channel in the NetworkCore
     * config under the X-Param keys.
     */
    private void applyApiInfo(ApiInfo info) {
        apiInfo = info;
        apiInfo.setHubDeviceId(CommonParams.getClientId());
        apiInfo.setHubAppId(CommonParams.getAppId());
        NetworkCore.getInstance().putConfig("X-Param-channel-cv", info.getChannelVersion());
        NetworkCore.getInstance().putConfig("X-Param-channel", info.getChannel());
    }

    @Override
    public void applicationAttach(@NonNull Application app) {
        // Stored before any early return, so getApplication works even when no implementation is
        // loaded or the call is repeated.
        application = app;
        // A second call after a successful load does nothing more.
        if (pluginApi != null) {
            return;
        }
        final ClassLoader pluginLoader = findPluginLoader(app);
        if (pluginLoader == null) {
            Lgs.e("cant find class loader");
            return;
        }
        try {
            // newInstance needs an accessible no-argument constructor; any exception it throws is
            // logged and ends the attach.
            Object impl = pluginLoader.loadClass("com.netease.yofun.wrapper.PackInApiImpl").newInstance();
            // An instance that is not a HubApi leaves pluginApi null, which is reported just
            // below.
            if (impl instanceof HubApi) {
                this.pluginApi = (HubApi) impl;
            }
        } catch (Exception e) {
            Lgs.e("applicationAttach fail with reason:", e);
            return;
        }
        if (pluginApi == null) {
            Lgs.e("applicationAttach fail, can't find class", "com.netease.yofun.wrapper.PackInApiImpl");
            return;
        }

        // The implementation is attached before this object registers as its listener, and its
        // ApiInfo is read last.
        pluginApi.applicationAttach(app);
        pluginApi.register(this);
        applyApiInfo(pluginApi.getInfo());
        Lgs.v("done applicationAttach");
    }

    @Override
    public void applicationCreate(@NonNull Application app) {
        if (pluginApi != null) {
            pluginApi.applicationCreate(app);
        }
    }

    @Override
    public Application getApplication() {
        if (application == null) {
            throw new IllegalArgumentException("init error, please call " +
                    "Api.getInstance().applicationAttach at application attachBaseContext");
        }
        return application;
    }

    @Override
    public ApiInfo getInfo() {
        return apiInfo;
    }

    @Override
    public boolean isPlugin() {
        return pluginApi != null && pluginApi.isPlugin();
    }

    @Override
    public void login(@NonNull final Activity activity) {
        // Kept for onLogin, which may need it to log out after a failed user post.
        loginActivity = activity;
        // A signature check is requested only when an implementation reports itself as a plugin.
        // Any non-zero result, such as 9006 or 9007 from ConfigLoader, becomes a failed onLogin
        // with an empty UserInfo. With result 0 and no implementation loaded, nothing is reported.
        ConfigLoader.checkSignature(pluginApi != null && pluginApi.isPlugin(), new UserApi.ResultCallback() {
            @Override
            public void onDeviceResult(int result, String message) {
                if (result == 0) {
                    if (pluginApi != null) {
                        pluginApi.login(activity);
                    }
                } else {
                    onLogin(result, message, new UserInfo());
                }
            }
        });
    }

    @Override
    public void logout(@NonNull Activity activity) {
        if (pluginApi != null) {
            pluginApi.logout(activity);
        }
    }

    @Override
    public void onInit(int result, String message) {
        for (HubAction action : listeners) {
            if (action != null) {
                action.onInit(result, message);
            }
        }
    }

    @Override
    public void onIsShowingSdkUi(boolean showSdkUi) {
        for (HubAction action : listeners) {
            if (action != null) {
                action.onIsShowingSdkUi(showSdkUi);
            }
        }
    }

    @Override
    public void onLogin(int result, String message, @NonNull final UserInfo userInfo) {
        // On failure, listeners get the result as is and the saved login activity is dropped.
        if (result != 0) {
            loginActivity = null;
            for (HubAction action : listeners) {
                if (action != null) {
                    action.onLogin(result, message, userInfo);
                }
            }
        } else {
            // On success, the config is re-fetched with the cache cleared and full device info,
            // and then the user is posted to the hub. The config result is not checked, so
            // postUser runs either way. Listeners get the post's result and UserInfo, not the
            // original ones.
            ConfigLoader.refreshConfig(new ConfigLoader.ConfigCallback() {
                @Override
                public void onResult(int result, String message, ConfigLoader.ConfigCache configCache) {
                    UserApi.postUser(userInfo, new UserApi.UserInfoCallback() {
                        @Override
                        public void onUserInfo(int result, String message, UserInfo userInfo) {
                            for (HubAction action : listeners) {
                                if (action != null) {
                                    action.onLogin(result, message, userInfo);
                                }
                            }
                            if (result == 0) {
                                loginActivity = null;
                            } else {
                                // After a failed post, the channel session is logged out 400 ms
                                // later on the activity's main looper, and the saved activity is
                                // cleared. If no activity was saved, no logout happens.
                                if (loginActivity != null) {
                                    new Handler(loginActivity.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            logout(loginActivity);
                                            loginActivity = null;
                                        }
                                    }, 400L);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onLogout() {
        for (HubAction action : listeners) {
            if (action != null) {
                action.onLogout();
            }
        }
    }

    @Override
    public void onPay(int result, String message, @NonNull PayInfo payInfo) {
        for (HubAction action : listeners) {
            if (action != null) {
                action.onPay(result, message, payInfo);
            }
        }
    }

    @Override
    public void onQuit(boolean isQuit) {
        for (HubAction action : listeners) {
            if (action != null) {
                action.onQuit(isQuit);
            }
        }
    }

    @Override
    public void onSplash() {
        for (HubAction action : listeners) {
            if (action != null) {
                action.onSplash();
            }
        }
    }

    @Override
    public void pay(@NonNull final Activity activity, @NonNull final PayInfo payInfo) {
        // loadConfigWithResult yields 9006 while payEnabled is true. Any non-zero result is
        // reported through onPay with an empty PayInfo instead of reaching the implementation.
        ConfigLoader.loadConfigWithResult(new UserApi.ResultCallback() {
            @Override
            public void onDeviceResult(int result, String message) {
                if (result == 0) {
                    if (pluginApi != null) {
                        pluginApi.pay(activity, payInfo);
                    }
                } else {
                    onPay(result, message, new PayInfo());
                }
            }
        });
    }

    @Override
    public void quit(@NonNull Activity activity) {
        if (pluginApi != null) {
            pluginApi.quit(activity);
        }
    }

    @Override
    public void register(@NonNull HubAction listener) {
        // Adding a listener that is already registered has no effect.
        listeners.add(listener);
    }

    @Override
    public void setDebugMode(boolean debugMode) {
        // The logging debug mode is set even when no implementation is loaded.
        Lgs.setDebug(debugMode);
        if (pluginApi != null) {
            pluginApi.setDebugMode(debugMode);
        }
    }

    @Override
    public void splashCreate(@NonNull final Activity activity) {
        // loadConfig always clears the cache, so every splash goes to the network for device init
        // and, if that succeeds, for the config.
        ConfigLoader.loadConfig(new ConfigLoader.ConfigCallback() {
            @Override
            public void onResult(int result, String message, ConfigLoader.ConfigCache configCache) {
                // In plugin mode, the implementation's splash runs whatever the config result.
                if (pluginApi != null && pluginApi.isPlugin()) {
                    if (pluginApi == null) {
                        return;
                    }
                } else {
                    // Otherwise, a network failure or a config without both appId and appKey shows
                    // a toast and retries through scheduleSplash every second.
                    if (result != 0) {
                        Toast.makeText(activity, "初始化失败！请检查网络!", Toast.LENGTH_SHORT).show();
                        scheduleSplash(activity);
                        return;
                    } else {
                        if (!configCache.hasAppKeys()) {
                            Toast.makeText(activity, "初始化失败！请检查参数配置!", Toast.LENGTH_SHORT).show();
                            scheduleSplash(activity);
                            return;
                        }
                        if (pluginApi == null) {
                            return;
                        }
                    }
                }
                pluginApi.splashCreate(activity);
            }
        });
    }

    @Override
    public void unregister(@NonNull HubAction listener) {
        listeners.remove(listener);
    }

    @Override
    public void uploadGameEventInfo(final Activity activity, final GameEventInfo gameEventInfo) {
        // Uses the cached config when it is usable. On any failure the event is dropped without
        // notifying listeners.
        ConfigLoader.loadConfigQuiet(new UserApi.ResultCallback() {
            @Override
            public void onDeviceResult(int result, String message) {
                if (result != 0) {
                    return;
                }
                if (pluginApi != null) {
                    pluginApi.uploadGameEventInfo(activity, gameEventInfo);
                }
            }
        });
    }
}
