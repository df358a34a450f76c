/*
 * Base HubAction with empty init, login, logout, pay and SDK-UI handlers, so a subclass implements
 * only onQuit and onSplash, as BaseSplashActivity does.
 */
package com.netease.yofun.support;

import android.support.annotation.NonNull;

import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

public abstract class HubActionAdapter implements HubAction {

    @Override
    public void onInit(int resultCode, String info) {
    }

    @Override
    public void onIsShowingSdkUi(boolean is_showing) {
    }

    @Override
    public void onLogin(int resultCode, String info, @NonNull UserInfo userInfo) {
    }

    @Override
    public void onLogout() {
    }

    @Override
    public void onPay(int resultCode, String info, @NonNull PayInfo payInfo) {
    }

    /**
     * @param is_quit false if non_quit
     */
    @Override
    public abstract void onQuit(boolean is_quit);

    /**
     * onQuit and onSplash stay abstract, so every subclass must handle both.
     */
    @Override
    public abstract void onSplash();
}
