/*
 * Bridges the hub API onto the MuMuApi singleton and relays results to registered HubAction
 * listeners. splashCreate must run first: it starts SDK init, and only the init success callback
 * sets mReady, which login and pay check before doing anything. pay is two steps: it posts an
 * order to the hub server, then hands the returned order to MuMuApi and maps MuMu result codes
 * back to hub codes. uploadGameEventInfo stores the last reported role so later pays carry its
 * server and role id. A lifecycle callback registered in splashCreate repeats MuMu init for each
 * newly created game activity, and every onXxx method fans out to the listener set, skipping null
 * entries.
 */
package com.netease.yofun.wrapper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuGameEventType;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuInitCallback;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.external.MuMuQuitCallback;
import com.netease.yofun.external.Api;
import com.netease.yofun.external.GameEventInfo;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.HubApi;
import com.netease.yofun.external.Lgs;
import com.netease.yofun.external.data.ApiInfo;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.netease.yofun.network.ServerUrl;
import com.netease.yofun.network.request.Fail;
import com.netease.yofun.network.request.Post;
import com.netease.yofun.network.request.Success;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class PackInApiImpl implements HubApi, HubAction{

    /**
     * Set to true only by a successful init and back to false on failure; volatile so a write made
     * from an SDK callback thread is seen by callers on other threads.
     */
    private volatile boolean mReady = false;
    /**
     * A set, so registering the same listener twice still delivers each event to it once; the
     * order in which listeners are called is unspecified.
     */
    private HashSet<HubAction> mListeners = new HashSet<>();
    // the role that the game last reported, whose server and role id go with each pay
    private GameEventInfo mRole;

    /**
     * One shared instance, so the unregister-then-register pair in splashCreate keeps a single
     * registration even when splashCreate runs more than once.
     */
    private Application.ActivityLifecycleCallbacks mLife = new ActivityLifecycleCallbacksAdapter();

    @Override
    public void applicationAttach(Application application) {
        Lgs.v("applicationAttach", application);
    }

    @Override
    public void applicationCreate(Application application) {
        Lgs.v("applicationCreate", application);
    }

    @Override
    public void splashCreate(final Activity activity) {
        Lgs.v("splashCreate", activity);
        // Init is started with the splash activity; the callbacks below drive mReady, the init and
        // splash events, and quitting when privacy terms are declined.
        MuMuApi.getInstance().init(activity, new MuMuInitCallback() {
            @Override
            public void onSuccess() {
                mReady = true;
                onInit(0  , "");
                // Waits 1000 ms on the activity's main looper before reporting the splash, and
                // skips the report if the activity is already finishing by then.
                new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!activity.isFinishing()) {
                            onSplash();
                        }
                    }
                }, 1000);
            }

            @Override
            public void onFailed() {
                mReady = false;
                // 9101 is the init failure code; mReady stays false, so later login and pay calls
                // answer 9002 right away.
                onInit(9101, "");
            }

            @Override
            public void onPrivacyResult(boolean agree) {
                // Declining the privacy terms is handled like a confirmed quit: listeners get
                // onQuit(true), then the global callback is detached and the SDK is asked to exit.
                if (!agree) {
                    onQuit(true);
                    MuMuApi.getInstance().setMuMuGlobalEventCallback(null);
                    MuMuApi.getInstance().exit();
                }
            }
        });
        // Forces debug mode off each time splashCreate runs; a later setDebugMode(true) call turns
        // it back on.
        MuMuApi.getInstance().setDebugMode(false);
        // SDK-wide events (logout, and whether SDK UI is showing) are routed through this class's
        // own onLogout and onIsShowingSdkUi, which pass them on to listeners.
        MuMuApi.getInstance().setMuMuGlobalEventCallback(new MuMuGlobalEventCallback() {
            @Override
            public void onLogout() {
                PackInApiImpl.this.onLogout();
            }

            @Override
            public void isShowingSdkUI(boolean bShow) {
                PackInApiImpl.this.onIsShowingSdkUi(bShow);
            }
        });
        activity.getApplication().unregisterActivityLifecycleCallbacks(mLife);
        activity.getApplication().registerActivityLifecycleCallbacks(mLife);
    }

    @Override
    public void setDebugMode(boolean mode) {
        MuMuApi.getInstance().setDebugMode(mode);
    }

    @Override
    public void pay(final Activity activity, final PayInfo info) {
        Lgs.v("pay", activity, info);
        // Before a successful init, the pay attempt is refused at once with 9002 and nothing is
        // sent to the server.
        if (!mReady) {
            Lgs.e(new IllegalArgumentException("please call init first"));
            onPay(9002, "please call init first", info);
            return;
        }

        // The request body mixes the hub session (uid and channel token from the shared Api info)
        // with the game's order fields; the goods fields go into a nested goods_info map.
        ApiInfo ai = Api.getInstance().getInfo();
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> goodsInfo = new HashMap<>();
        params.put("user_id", ai.getHubUid());
        params.put("channel_token", ai.getChannelToken());
        params.put("game_order_id", info.getGameOrderId());
        params.put("order_price", info.getOrderPrice());
        params.put("actual_price", info.getActualPrice());
        params.put("currency", info.getCurrency());
        params.put("reserved", info.getReserved());
        params.put("notify_url", info.getNotifyUrl());
        goodsInfo.put("goods_id", info.getGoodsId());
        goodsInfo.put("goods_name", info.getGoodsName());
        goodsInfo.put("goods_count", info.getGoodsCount());
        goodsInfo.put("goods_price", info.getGoodsPrice());
        params.put("goods_info", goodsInfo);
        // The double-brace block fills the anonymous Post's fields (sign flag, body, success and
        // failure handlers) before send() is called on it.
        new Post<MuMuPayResponse>(ServerUrl.getCreateOrderUrl()) {{
            mSign = true;
            mContent = params;
            // On server success the returned order is paid through MuMu: an actual price of 648
            // becomes "6.48" and 600 becomes "6.0" through division by 100d; server and role id
            // come from mRole, or are empty strings if no role has been uploaded yet.
            mSuccess = new Success<MuMuPayResponse>() {
                @Override
                public void onSuccess(MuMuPayResponse r) {
                    // the order price comes in cents
                    MuMuApi.getInstance().pay(activity, r.getAppOrderId(), r.getProductId(), r.getProductName(), String.valueOf(r.getActualPrice() / 100d), r.getCallbackUrl(), "", mRole == null ? "" : mRole.getServerId(), mRole == null ? "" : mRole.getRoleId(), new MuMuPayCallback() {
                        @Override
                        public void onFinished(int code) {
                            // MuMu codes map to hub codes: 0 success, 1 and 2 become 9002, 4
                            // (gone to charge SDK coins) becomes 9000.
                            switch (code) {
                                // Codes other than 0, 1, 2 and 4 match no case, so no listener
                                // hears about them.
                                case 0:
                                    PackInApiImpl.this.onPay(0, "", info);
                                    break;
                                case 1:
                                    PackInApiImpl.this.onPay(9002, "", info);
                                    break;
                                case 2:
                                    PackInApiImpl.this.onPay(9002, "", info);
                                    break;
                                case 4:
                                    PackInApiImpl.this.onPay(9000, "", info);
                                    break;
                            }
                        }
                    });
                }
            };
            mFail = new Fail() {
                @Override
                public void onFail(int code, String msg) {
                    // Server failure codes are passed on only when they are 9002, 9003, 9004 or
                    // 9006; any other code, for example 500, is reported as 9000 with the original
                    // message.
                    if (code != 9002 && code != 9003 && code != 9004 && code != 9006) {code = 9000;}
                    PackInApiImpl.this.onPay(code, msg, info);
                }
            };
        }}.send();
    }

    @Override
    public void login(final Activity activity) {
        Lgs.v("login", activity);
        if(!mReady) {
            Lgs.e(new IllegalArgumentException("please call init first"));
            onLogin(9002, "please call init first", new UserInfo());
            return;
        }
        MuMuApi.getInstance().login(activity, new MuMuLoginCallback() {
            @Override
            public void onEvent(MuMuLoginInfo muMuLoginInfo) {
                // UserInfo is filled even for failures, so listeners receive whatever uid, token
                // and nickname the SDK returned alongside the failure code.
                UserInfo ui = new UserInfo();
                ui.setUid(muMuLoginInfo.getUid());
                ui.setToken(muMuLoginInfo.getGameUserToken());
                ui.setNickName(muMuLoginInfo.getNickName());

                switch (muMuLoginInfo.getCode()) {
                    case 0:
                        PackInApiImpl.this.onLogin(0, muMuLoginInfo.getMsg(), ui);
                        break;
                    case 1:
                        PackInApiImpl.this.onLogin(9002, muMuLoginInfo.getMsg(), ui);
                        logout(activity);
                        break;
                    case 2:
                        PackInApiImpl.this.onLogin(9000, muMuLoginInfo.getMsg(), ui);
                        logout(activity);
                        break;
                }
            }
        });

    }

    @Override
    public void quit(Activity activity) {
        Lgs.v("quit", activity);
        MuMuApi.getInstance().quit(activity, new MuMuQuitCallback() {
            @Override
            public void onConfirm() {
                // 已经确认退出
                // 游戏退出
                onQuit(true);
                MuMuApi.getInstance().setMuMuGlobalEventCallback(null);
                MuMuApi.getInstance().exit();
            }

            @Override
            public void onCancel() {
                // 取消退出
                onQuit(false);
            }
        });
    }

    @Override
    public void logout(Activity activity) {
        Lgs.v("logout", activity);
        MuMuApi.getInstance().logout(activity);
    }

    @Override
    public ApiInfo getInfo() {
        ApiInfo out = new ApiInfo();
        out.setChannel("mumu");
        out.setChannelVersion("3.2.32");
        return out;
    }

    @Override
    public Application getApplication() {
        return null;
    }

    @Override
    public boolean isPlugin() {
        return true;
    }

    @Override
    public void register(HubAction hubAction) {
        mListeners.add(hubAction);
    }

    @Override
    public void unregister(HubAction hubAction) {
        mListeners.remove(hubAction);
    }

    @Override
    public void onInit(int code, String message) {
        for(HubAction h: mListeners) {
            if(h!=null) {
                h.onInit(code, message);
            }
        }
    }

    @Override
    public void onSplash() {
        for(HubAction h: mListeners) {
            if(h!=null) {
                h.onSplash();
            }
        }
    }

    @Override
    public void onLogin(int code, String message, UserInfo userInfo) {
        for(HubAction h: mListeners) {
            if(h!=null) {
                h.onLogin(code, message, userInfo);
            }
        }
    }

    @Override
    public void onPay(int code, String message, PayInfo info) {
        for(HubAction h: mListeners) {
            if(h!=null) {
                h.onPay(code, message, info);
            }
        }
    }

    @Override
    public void onLogout() {
        for(HubAction h: mListeners) {
            if(h!=null) {
                h.onLogout();
            }
        }
    }

    @Override
    public void onQuit(boolean confirm) {
        for(HubAction h: mListeners) {
            if(h!=null) {
                h.onQuit(confirm);
            }
        }
    }


    @Override
    public void onIsShowingSdkUi(boolean state) {
        for(HubAction h: mListeners) {
            if(h!=null) {
                h.onIsShowingSdkUi(state);
            }
        }
    }

    @Override
    public void uploadGameEventInfo(Activity activity, GameEventInfo gameEventInfo) {
        if (activity == null || gameEventInfo == null || gameEventInfo.getEventType() == null) {
            return;
        }

        MuMuGameEventType eventType;
        switch (gameEventInfo.getEventType()) {
            case ROLE_CREATE_SUCCESS:
                eventType = MuMuGameEventType.ROLE_CREATE_SUCCESS;
                break;
            case LOGIN_SUCCESS:
                eventType = MuMuGameEventType.LOGIN_SUCCESS;
                break;
            case ROLE_UPGRADE:
                eventType = MuMuGameEventType.ROLE_UPGRADE;
                break;
            default:
                return;
        }
        mRole = gameEventInfo;
        // 上报角色事件信息
        MuMuApi.getInstance().uploadGameEvent(activity, eventType, gameEventInfo.getRoleId(), gameEventInfo.getRoleName(),
                gameEventInfo.getRoleLevel(), gameEventInfo.getServerId(), gameEventInfo.getServerName(),
                gameEventInfo.getRoleType(), gameEventInfo.getPartyName(), gameEventInfo.getPowerNum(),
                gameEventInfo.getGameVipLevel(), gameEventInfo.getGameMoney());
    }

    /**
     * A no-op init callback used for the per-activity re-init; it is static, so it cannot touch
     * mReady or notify listeners.
     */
    public static class MuMuInitCallbackAdapter implements MuMuInitCallback {

        @Override
        public void onSuccess() {

        }

        @Override
        public void onFailed() {

        }

        @Override
        public void onPrivacyResult(boolean agree) {
        }
    }

    /**
     * Repeats MuMu init for each newly created activity except ones already finishing and classes
     * under the plugin, Alipay and MuMu packages. For example,
     * com.gartavia.view.JuHeSplashActivity started from the splash is initialised, while
     * com.netease.yofun.plugin.SplashActivity is not. Every other lifecycle hook is empty.
     */
    private static class ActivityLifecycleCallbacksAdapter implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            if (activity.isFinishing()) {
                return;
            }
            String clz = activity.getClass().getName();
            if (!TextUtils.isEmpty(clz)
                    //不需要监听插件中的activity
                    && !clz.startsWith("com.netease.yofun.plugin")
                    && !clz.startsWith("com.alipay.sdk.app")
                    //睦睦的activity不用重复初始化
                    && !clz.startsWith("com.obbedex.services")) {
                MuMuApi.getInstance().init(activity, new MuMuInitCallbackAdapter());
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}
