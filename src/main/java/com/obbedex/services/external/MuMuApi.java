/*
 * Public entry point of the SDK: a lazily created singleton that implements MuMuApiInterface by
 * passing every call unchanged to the MuMuApiImpl singleton. Only the two init methods do extra
 * work: they first set up ResourceHelper with the activity, so resources can be looked up before
 * the implementation initialises. Calls that return a value, such as getHandler, return whatever
 * the implementation returns.
 */
package com.obbedex.services.external;

import android.app.Activity;

import com.obbedex.services.core.CallbackDispatcher;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.util.ResourceHelper;

/**
 * 对外提供调用的sdk
 */

public class MuMuApi implements MuMuApiInterface {

    private static MuMuApi sMuMuApi;
    private MuMuApiInterface mMuMuApi;

    /**
     * Synchronized on the class so that concurrent first calls create only one wrapper.
     */
    public synchronized static MuMuApi getInstance() {
        if (sMuMuApi == null) {
            sMuMuApi = new MuMuApi();
        }
        return sMuMuApi;
    }

    /**
     * The delegate is fixed at construction, and all state lives in MuMuApiImpl rather than in
     * this wrapper.
     */
    private MuMuApi() {
        mMuMuApi = MuMuApiImpl.getInstance();
    }


    @Override
    public void init(Activity activity, MuMuInitCallback initCallBack) {
        // A NoClassDefFoundError from ResourceHelper is swallowed so that initialisation still
        // reaches the implementation; any other error propagates to the caller.
        try {
            ResourceHelper.init(activity);
        } catch (NoClassDefFoundError err) {

        }
        mMuMuApi.init(activity, initCallBack);
    }

    @Override
    public void init(Activity activity, String assetsPath, String fileName, boolean isDebug, MuMuInitCallback initCallBack) {
        // Same guard as in the two-argument init; the extra arguments pass through untouched.
        try {
            ResourceHelper.init(activity);
        } catch (NoClassDefFoundError err) {

        }
        mMuMuApi.init(activity, assetsPath, fileName, isDebug, initCallBack);

    }



    /**
     * 设置debug模式
     *
     * @param isDebug
     */
    @Override
    public void setDebugMode(boolean isDebug) {
        mMuMuApi.setDebugMode(isDebug);
    }

    @Override
    public void pay(Activity activity, String gameOrderId, String amount, String productName, String productDesc, String currency, String serverId, String roleId, String extra, MuMuPayCallback payCallBack) {
        // This wrapper checks none of the arguments; all ten go through in the same order.
        mMuMuApi.pay(activity, gameOrderId, amount, productName, productDesc, currency, serverId, roleId, extra, payCallBack);
    }

    @Override
    public void login(Activity activity, MuMuLoginCallback loginCallBack) {
        mMuMuApi.login(activity, loginCallBack);
    }

    @Override
    public void registerLoginCallback() {
        mMuMuApi.registerLoginCallback();
    }

    @Override
    public void quit(final Activity activity, MuMuQuitCallback quitCallBack) {
        mMuMuApi.quit(activity, quitCallBack);
    }

    @Override
    public void logout(Activity activity) {
        mMuMuApi.logout(activity);
    }


    @Override
    public void setMuMuGlobalEventCallback(MuMuGlobalEventCallback mumuEventCallback) {
        mMuMuApi.setMuMuGlobalEventCallback(mumuEventCallback);
    }

    @Override
    public void exit() {
        mMuMuApi.exit();
    }


    @Override
    public void kill() {
        mMuMuApi.kill();
    }

    @Override
    public void uploadGameEvent(Activity activity, MuMuGameEventType eventType, String subType, String label, String server, String role, String diamondsLeft) {
        // The two uploadGameEvent overloads differ in shape. This one carries subtype, label and
        // remaining diamonds as strings, and the other carries role progression figures as longs.
        mMuMuApi.uploadGameEvent(activity, eventType, subType, label, server, role, diamondsLeft);
    }

    @Override
    public void uploadGameEvent(Activity activity, MuMuGameEventType eventType, String server, String role, long emblemPoint, String emblemTitle, String camp, String nickname, String magicNumber, long vipLevel, long vipExp, long money) {
        mMuMuApi.uploadGameEvent(activity, eventType, server, role, emblemPoint, emblemTitle, camp, nickname, magicNumber, vipLevel, vipExp, money);
    }


    /**
     * 显示公司的闪屏页
     *
     * @param activity
     */
    @Override
    public void splash(Activity activity) {
        mMuMuApi.splash(activity);
    }

    /**
     * 是否运行预加载WebView
     *
     * @param allow
     */
    @Override
    public void setAllowWebViewPreload(boolean allow) {
        mMuMuApi.setAllowWebViewPreload(allow);
    }


    @Override
    public CallbackDispatcher getHandler() {
        // Returns the implementation's CallbackDispatcher unchanged.
        return mMuMuApi.getHandler();
    }


}
