/*
 * Contract shared by the public MuMuApi facade and MuMuApiImpl, so that the facade can forward
 * each operation one to one. The operations are initialisation, debug mode, payment, login and
 * logout, quitting, global event callbacks, game event reporting, the splash screen, WebView
 * preloading and access to the callback dispatcher. Results come back through the callback objects
 * passed in, not through return values; getHandler is the only method that returns anything.
 */
package com.obbedex.services.external;

import android.app.Activity;

import com.obbedex.services.core.CallbackDispatcher;

public interface MuMuApiInterface {

    /**
     * 初始化
     *
     * @param activity
     * @param initCallBack
     */
    void init(Activity activity, MuMuInitCallback initCallBack);


    /**
     * Initialisation overload with two extra strings and a boolean flag, which MuMuApi passes
     * through unchanged under its own parameter names.
     */
    void init(Activity activity, String gamePrivateKey, String mumuAppId, boolean trace_id, MuMuInitCallback initCallBack);



    /**
     * 设置debug模式
     *
     * @param isDebug
     */
    void setDebugMode(boolean isDebug);

    /**
     * 支付
     *
     * @param activity
     * @param gameOrderId
     * @param amount
     * @param productName
     * @param productDesc
     * @param currency
     * @param serverId
     * @param roleId
     * @param extra
     * @param payCallBack
     */
    void pay(Activity activity,
             String gameOrderId,
             String amount,
             String productName,
             String productDesc,
             String currency,
             String serverId,
             String roleId,
             String extra,
             MuMuPayCallback payCallBack);

    /**
     * 登陆
     *
     * @param loginCallBack
     */
    void login(Activity activity, MuMuLoginCallback loginCallBack);

    /**
     * 登陆态失效回调
     */
    void registerLoginCallback();

    /**
     * 退出
     *
     * @param quitCallBack
     */
    void quit(final Activity activity, MuMuQuitCallback quitCallBack);

    /**
     * 注销
     *
     * @param activity
     */
    void logout(Activity activity);

    /**
     * Registers the listener for SDK-wide notifications, namely SDK UI visibility and logout, as
     * declared in MuMuGlobalEventCallback.
     */
    void setMuMuGlobalEventCallback(MuMuGlobalEventCallback muMuGlobalEventCallback);


    /**
     * 关闭SDK
     */
    void exit();

    /**
     * Declared separately from exit. MuMuApi forwards both unchanged, so any difference between
     * them lies in the implementation.
     */
    void kill();


    /**
     * Event report with subtype, label and remaining diamonds, all passed as strings.
     */
    void uploadGameEvent(Activity activity,
                         MuMuGameEventType eventType,
                         String subType,
                         String label,
                         String server,
                         String role,
                         String diamondsLeft);

    /**
     * Event report with role progression fields; points, VIP level, VIP experience and money are
     * passed as longs.
     */
    void uploadGameEvent(Activity activity,
                         MuMuGameEventType eventType,
                         String server,
                         String role,
                         long emblemPoint,
                         String emblemTitle,
                         String camp,
                         String nickname,
                         String magicNumber,
                         long vipLevel,
                         long vipExp,
                         long money);

    /**
     * 显示公司的闪屏页
     * @param activity
     */
    void splash(Activity activity);


    /**
     * 是否运行预加载WebView
     * @param allow
     */
    void setAllowWebViewPreload(boolean allow);


    /**
     * The only member that returns a value: the dispatcher behind the SDK's callbacks.
     */
    CallbackDispatcher getHandler();
}
