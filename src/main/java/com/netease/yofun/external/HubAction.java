/*
 * Callback interface for results of init, login, pay and quit, plus logout, SDK UI visibility and
 * the end of the splash screen.
 */
package com.netease.yofun.external;

import android.support.annotation.NonNull;

import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

public interface HubAction {

    void onInit(int resultCode, String info);

    void onIsShowingSdkUi(boolean is_showing);

    void onLogin(int resultCode, String info, @NonNull UserInfo userInfo);

    void onLogout();

    void onPay(int resultCode, String info, @NonNull PayInfo payInfo);

    /**
     * @param is_quit false if non_quit
     */
    void onQuit(boolean is_quit);

    void onSplash();
}
