package com.netease.yofun.external;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.NonNull;

import com.netease.yofun.external.data.ApiInfo;
import com.netease.yofun.external.data.PayInfo;

public interface HubApi {
    /**
     * <b>Interior method</b><br/>
     * Call this method in Custom Application's attachBaseContext method:
     *
     * <pre>&#064;Override
     * protected void attachBaseContext(Context base) {
     *     super.attachBaseContext(base);
     *     <em>Api.getInstance().applicationAttach(this);</em>
     * }</pre>
     */
    void applicationAttach(@NonNull Application application);


    /**
     * <b>External method</b><br/>
     * Call this method in Custom Application's onCreate method:
     * <pre>&#064;Override
     * public void onCreate() {
     *     super.onCreate();
     *     <em>Api.getInstance().applicationCreate(this);</em>
     * }</pre>
     */
    void applicationCreate(@NonNull Application application);


    /**
     * <b>Interior method</b><br/>
     * 获取Application
     */
    Application getApplication();


    /**
     * Return ApiInfo
     */
    ApiInfo getInfo();


    /**
     * 标识当前是否为Plugin模式
     */
    boolean isPlugin();


    /**
     * <b>External method</b><br/>
     * <pre>登陆</pre>
     *
     *     Api.getInstance().login(this);
     *
     */
    void login(@NonNull Activity activity);


    /**
     * <b>External method</b><br/>
     * It will cause HubAction getting logout callback.
     *
     */
    void logout(@NonNull Activity activity);


    /**
     * <b>External method</b><br/>
     * 支付
     *
     */
    void pay(@NonNull Activity activity, @NonNull PayInfo payInfo);


    /**
     * <b>External method</b><br/>
     * 退出
     *
     */
    void quit(@NonNull Activity activity);


    /**
     * <b>Interior method</b><br/>
     */
    void register(@NonNull HubAction hubAction);

    /**
     * <b>Interior method</b><br/>
     * 设置日志打印到控制台，Release时务必关闭debug
     */
    void setDebugMode(boolean debug);


    /**
     * <b>External method</b><br/>
     * Call this method in your designated Splash Activity's onCreate method:
     * <pre>&#064;Override
     * public void onCreate(Bundle savedInstanceState) {
     *     super.onCreate(savedInstanceState);
     *     <em>Api.getInstance().splashCreate(this);</em>
     * }</pre>
     * It will cause HubAction#onSplash().
     */
    void splashCreate(@NonNull Activity activity);

    /**
     * <b>Interior method</b><br/>
     */
    void unregister(@NonNull HubAction hubAction);


    /**
     * <b>External method</b><br/>
     * 上报游戏事件（登陆，创角，升级）
     */
    void uploadGameEventInfo(Activity activity, GameEventInfo gameInfo);
}
