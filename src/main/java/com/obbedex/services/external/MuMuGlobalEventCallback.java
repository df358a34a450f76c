/*
 * Listener the game registers to hear about SDK UI visibility, which may call for interrupting
 * game music, and about logout.
 */
package com.obbedex.services.external;

public interface MuMuGlobalEventCallback {
    /**
     * 需要中断游戏音乐
     *
     * @param isInterruptMusic
     */
    void isShowingSdkUI(boolean isInterruptMusic);

    /**
     * 处理游戏角色退出，离开当前界面，比如：提示尚未登录角色登录，重新选新角色
     */
    void onLogout();
}
