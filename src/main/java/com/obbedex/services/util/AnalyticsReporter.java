/*
 * Static helpers that turn SDK events into named analytics events with property maps and pass them
 * to the GameEventTracker singleton, whose init receives the config built by initAnalysis.
 * trackAccountLogin sets account_id and android_id on the tracker, and trackLogout overwrites both
 * with empty strings. The role methods also feed other consumers: trackRoleEvent updates the
 * UsageTimeTracker session, trackRoleEventDetailed forwards to SensorsTracker, and trackLogout
 * clears that session. Payment methods send cash as a number parsed from text and leave it out
 * when parsing fails, while the rest of the event is still logged.
 */
package com.obbedex.services.util;

import android.text.TextUtils;

import com.obbedex.services.analysis.GameEventTracker;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.config.channel.ChannelInfo;
import com.obbedex.services.external.MuMuGameEventType;
import com.obbedex.services.pay.PayContext;
import com.obbedex.services.util.analytics.SensorsTracker;

import java.util.HashMap;

public class AnalyticsReporter {

    public static void initAnalysis(String appId, String channelId, boolean debug, boolean useImei) {
        GameEventTracker.GameEventConfig config = new GameEventTracker.GameEventConfig();
        config.appKey = "https://analytics.example";
        //本地缓存埋点文件路径
        config.cachePath = ChannelInfo.getCacheDir(MuMuApiImpl.getApplication()) + "game";
        config.debug = debug;
        config.appId = appId;
        config.project = "mumusdk";
        config.sdkVersion = "3.2.32";
        // With useImei false, udid comes from the DataManager client id and skipDeviceInfo becomes
        // false; with useImei true, udid is left unset and skipDeviceInfo becomes true, so these
        // two fields always move in opposite directions.
        if (!useImei) {
            config.udid = DataManager.getInstance().getClientId();
        }
        config.skipDeviceInfo = useImei;
        config.channel = channelId;
        // The config is complete only at this point, so every field must be set above this call.
        GameEventTracker.getInstance().init(config);

    }

    /**
     * 设置开关
     */
    public static void setAnalysisEnabled(boolean enable) {
        GameEventTracker.getInstance().setEnabled(enable);
    }

    /**
     * 埋点
     */
    public static void trackEvent(String eventName) {
        GameEventTracker.getInstance().logEvent(eventName);
    }

    /**
     * 埋点
     */
    public static void trackEventWithParams(String eventName, HashMap<String, Object> properties) {
        GameEventTracker.getInstance().logEvent(eventName, properties);
    }

    /**
     * 收起大泡对话框
     */
    public static void trackFloatingBallHide(String accountId, String appId, String event) {
        // The event argument is stored under app_name and appId under package_name, while the
        // event name sent is always floating_ball_hide.
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("account_id", accountId);
        properties.put("package_name", appId);
        properties.put("app_name", event);
        GameEventTracker.getInstance().logEvent("floating_ball_hide", properties);
    }

    public static void trackBubbleShow(String eventName, int type) {
        // The caller picks the event name; only the integer bubble type goes along, boxed as an
        // Integer.
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("bubble_type", type);
        GameEventTracker.getInstance().logEvent(eventName, properties);
    }

    /**
     * sdk初始化
     */
    public static void trackInitSdk() {
        HashMap<String, Object> properties = new HashMap<>();
        // app_ver is read from the package manager on each call as versionName(versionCode), for
        // example "1.2(5)", and is an empty string when the package lookup fails.
        properties.put("app_ver", DeviceUtils.getAppVersion());
        GameEventTracker.getInstance().logEvent("init_sdk", properties);
    }

    public static void trackAccountLogin(String account, String type) {
        // These are set as tracker properties, not event properties, and stay set on the tracker
        // until trackLogout overwrites them with empty strings.
        GameEventTracker.getInstance().setProperty("account_id", account);
        GameEventTracker.getInstance().setProperty("android_id",DeviceUtils.getDeviceId(MuMuApiImpl.getApplication()));
        HashMap<String, Object> properties = new HashMap<>();
        // The type argument is itself the event name, and the event is logged with an empty
        // property map.
        GameEventTracker.getInstance().logEvent(type, properties);
    }

    /**
     * 角色数据埋点
     */
    public static void trackRoleEvent(MuMuGameEventType type, String accountId, String roleId, String roleName,
                                      String rolelevel, String serverId, String serverName) {
        // A null type, or any type other than the three role events, returns before anything is
        // logged or the session is touched.
        if (type == null) {
            return;
        }
        String eventName;
        switch (type) {
            case LOGIN_SUCCESS:
                eventName = "role_login_success";
                break;
            case ROLE_CREATE_SUCCESS:
                eventName = "role_create_success";
                break;
            case ROLE_UPGRADE:
                eventName = "role_upgrade";
                break;
            default:
                return;
        }
        // role_level stays a string here and the server id goes under the key server, unlike
        // trackRoleEventDetailed, which uses server_id and a long level.
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("account_id", accountId);
        properties.put("role_id", roleId);
        properties.put("role_name", roleName);
        properties.put("role_level", rolelevel);
        properties.put("server", serverId);
        properties.put("server_name", serverName);
        GameEventTracker.getInstance().logEvent(eventName, properties);
        // The session manager receives the same role fields after logging; when it is null, only
        // the event is sent.
        UsageTimeTracker sessionManager = MuMuApiImpl.getInstance().getSessionManager();
        if (sessionManager != null) {
            sessionManager.updateSession(accountId, roleId, roleName, rolelevel, serverId, serverName);
        }
    }

    /**
     * 角色数据埋点
     */
    public static void trackRoleEventDetailed(MuMuGameEventType type, String accountId, String roleId, String roleName,
                                              long rolelevel, String serverId, String serverName, String roleType,
                                              String partyName, long powerNum, long gameVipLevel, long gameMoney) {
        // The event type is mapped the same way as in trackRoleEvent, but this variant leaves the
        // session manager alone and also forwards every field to SensorsTracker.
        if (type == null) {
            return;
        }
        String eventName;
        switch (type) {
            case LOGIN_SUCCESS:
                eventName = "role_login_success";
                break;
            case ROLE_CREATE_SUCCESS:
                eventName = "role_create_success";
                break;
            case ROLE_UPGRADE:
                eventName = "role_upgrade";
                break;
            default:
                return;
        }

        HashMap<String, Object> properties = new HashMap<>();
        properties.put("account_id", accountId);
        properties.put("role_id", roleId);
        properties.put("role_name", roleName);
        properties.put("role_level", rolelevel);
        properties.put("server_id", serverId);
        properties.put("server_name", serverName);
        properties.put("role_type", roleType);
        properties.put("party_name", partyName);
        properties.put("power_num", powerNum);
        properties.put("game_vip_level", gameVipLevel);
        properties.put("game_money", gameMoney);
        GameEventTracker.getInstance().logEvent(eventName, properties);

        // This receives the already mapped event name rather than the enum, and runs only after
        // the GameEventTracker event is logged.
        SensorsTracker.trackGameEventInfo(eventName, accountId, roleId, roleName,
                rolelevel, serverId, serverName, roleType,partyName, powerNum,gameVipLevel,gameMoney);
    }

    /**
     * 退出登录
     */
    public static void trackLogout() {
        // The usage session is cleared first, then account_id and android_id are blanked; no
        // logout event is logged here.
        UsageTimeTracker sessionManager = MuMuApiImpl.getInstance().getSessionManager();
        if (sessionManager != null) {
            sessionManager.clearSession();
        }
        GameEventTracker.getInstance().setProperty("account_id", "");
        GameEventTracker.getInstance().setProperty("android_id", "");
    }

    static void trackRoleOnlineTime(String accountId, String roleId, String roleName, String rolelevel, String serverId, String serverName, long onlineTime) {
        // A zero or negative duration returns without logging, so only positive online times reach
        // the tracker.
        if (onlineTime <= 0) return;
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("account_id", accountId);
        properties.put("role_id", roleId);
        properties.put("role_name", roleName);
        properties.put("role_level", rolelevel);
        properties.put("server", serverId);
        properties.put("server_name", serverName);
        properties.put("online_time", onlineTime);
        GameEventTracker.getInstance().logEvent("role_online_time", properties);
    }


    public static void trackPaymentRequest(String cash, String currency, String sn, String product_id, String product_name, String server, String role_id) {
        HashMap<String, Object> properties = new HashMap<>();
        // Text that is not a number, such as "12a", makes Double.parseDouble throw
        // NumberFormatException, so the event goes out without cash; "9.99" is stored as the
        // Double 9.99.
        try {
            properties.put("cash", Double.parseDouble(cash));
        } catch (NumberFormatException e) {
            // 转换失败时不添加cash属性
        }
        properties.put("currency", currency);
        properties.put("sn", sn);
        properties.put("product_id", product_id);
        properties.put("product_name", product_name);
        properties.put("server", server);
        properties.put("role_id", role_id);
        GameEventTracker.getInstance().logEvent("payment_request", properties);
    }

    public static void trackPaymentResult(int paymentResultCode, PayContext payContext) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("payment_result_code", paymentResultCode);
        // The currency is always CNY here. When payContext or its params are null, only the result
        // code and currency are sent.
        properties.put("currency", "CNY");
        if (payContext != null) {
            if (payContext.getParams() != null) {
                try {
                    // price is parsed the same way as cash in trackPaymentRequest; unparsable text
                    // leaves cash out while the other order fields are still added.
                    properties.put("cash", Double.parseDouble(payContext.getParams().price));
                } catch (NumberFormatException e) {
                    // 转换失败时不添加cash属性
                }
                properties.put("sn", payContext.getParams().orderId);
                properties.put("product_id", payContext.getParams().productId);
                properties.put("product_name", payContext.getParams().productName);
                properties.put("server", payContext.getParams().serverId);
                properties.put("role_id", payContext.getParams().roleId);
            }
        }
        GameEventTracker.getInstance().logEvent("payment_result", properties);
    }

    public static void trackPopupShow(String eventName, String popupId) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("popup_id", popupId);
        GameEventTracker.getInstance().logEvent(eventName, properties);
    }

    public static void trackPopupClick(String eventName, String popupId, String usercenterUrl, String popupUrl, String copyText) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("popup_id", popupId);
        // Each optional field is added only when it is non-empty, so a click that has only a popup
        // id logs a single property.
        if (!TextUtils.isEmpty(usercenterUrl)) {
            properties.put("popup_usercenter", usercenterUrl);
        }
        if (!TextUtils.isEmpty(popupUrl)) {
            properties.put("popup_url", popupUrl);
        }
        if (!TextUtils.isEmpty(copyText)) {
            properties.put("popup_copy", copyText);
        }
        GameEventTracker.getInstance().logEvent(eventName, properties);
    }

    public static void trackUpgrade(String eventName, String version, String url, String md5, long fileSize) {
        HashMap<String, Object> properties = new HashMap<>();
        // The installed version from DeviceUtils.getAppVersion is sent next to the target version,
        // url, md5 and size of the upgrade.
        properties.put("app_ver", DeviceUtils.getAppVersion());
        properties.put("upgrade_ver", version);
        properties.put("upgrade_url", url);
        properties.put("upgrade_md5", md5);
        properties.put("upgrade_size", fileSize);
        GameEventTracker.getInstance().logEvent(eventName, properties);
    }

    public static void flushAnalysis() {
        // Passes straight to the tracker's flush.
        GameEventTracker.getInstance().flush();
    }
}
