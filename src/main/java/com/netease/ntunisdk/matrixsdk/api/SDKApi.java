/*
 * Entry point that apps reach through getInst. init gives the same config and callback to every
 * channel in CHANNELS, and login saves the user id and token in LoginInfoEntity's static fields.
 * pay asks ChannelFactory for the requested enum value and lets that channel handle the whole
 * payment. onResume forwards to the same four channels as init, and exit calls
 * ChannelFactory.clear. login only stores values, and nothing here checks that it ran before pay.
 */
package com.netease.ntunisdk.matrixsdk.api;

import android.app.Activity;

import com.netease.ntunisdk.matrixsdk.base.SdkLog;
import com.netease.ntunisdk.matrixsdk.loginchannel.LoginInfoEntity;
import com.netease.ntunisdk.matrixsdk.paychannel.ChannelBase;
import com.netease.ntunisdk.matrixsdk.paychannel.impl.ChannelFactory;

/**
 * matrix 支付SDK入口：初始化各支付渠道，记录登录信息，按渠道下单支付
 */
public class SDKApi {

    /**
     * Created eagerly, so every getInst call returns this same object.
     */
    private static final SDKApi INSTANCE = new SDKApi();

    /**
     * 每个支付渠道各取一个代表值，ChannelFactory 按它返回共享的渠道实例
     */
    private static final SDKChannelEnum[] CHANNELS = {SDKChannelEnum.ALIAPPPAY, SDKChannelEnum.WEIXINAPPPAY,
            SDKChannelEnum.EPAY, SDKChannelEnum.QQAPPPAY};

    private SDKApi() {
    }

    public static SDKApi getInst() {
        return INSTANCE;
    }

    /**
     * 每个渠道拿到配置后各自初始化，并各自回调一次 initCallBack
     */
    public void init(Activity activity, SDKInitConfig config, SDKInitCallBack callBack) {
        for (SDKChannelEnum channel : CHANNELS) {
            ChannelBase channelBase = ChannelFactory.createChannel(channel);
            // The config is set before channelInit so that the channel already holds it while it
            // initializes.
            channelBase.setSDKInitConfig(config);
            channelBase.channelInit(activity, callBack);
        }
    }

    /**
     * The flag lives in SdkLog, so it changes d and i output for every class that logs through
     * SdkLog.
     */
    public void setDebugMode(boolean debug) {
        SdkLog.setDebug(debug);
    }

    /**
     * 记录下单所需的用户id和登录token
     */
    public void login(Activity activity, String userId, String loginToken) {
        // Only the user id is logged, so the token stays out of the log.
        SdkLog.d("login, userId:" + userId);
        LoginInfoEntity.userId = userId;
        LoginInfoEntity.loginToken = loginToken;
    }

    public void pay(Activity activity, SDKChannelEnum channel, String orderId, double price, String currency, String productId,
                    String productName, SDKPayConfig payConfig, SDKPayCallBack payCallBack) {
        // Same as the full overload, with a null qrStatusCallBack.
        pay(activity, channel, orderId, price, currency, productId, productName, payConfig, payCallBack, null);
    }

    /**
     * qrStatusCallBack 不为空时，二维码内容以 code 4 交给应用展示，并在它允许时轮询订单状态
     */
    public void pay(Activity activity, SDKChannelEnum channel, String orderId, double price, String currency, String productId,
                    String productName, SDKPayConfig payConfig, SDKPayCallBack payCallBack, SDKQrStatusCallBack qrStatusCallBack) {
        ChannelBase channelBase = ChannelFactory.createChannel(channel);
        // Enum values that the factory has no channel for end here. The callback gets code 0 with
        // an empty other, and no order is created.
        if (channelBase == null) {
            SdkLog.e("unsupported channel:" + channel);
            payCallBack.payCallBack(0, "不支持的支付方式", "");
            return;
        }
        channelBase.channelPay(activity, channel, orderId, price, currency, productId, productName, payConfig, payCallBack, qrStatusCallBack);
    }

    /**
     * Forwards the activity's resume to each entry in CHANNELS, so the app should call this from
     * its own onResume.
     */
    public void onResume() {
        for (SDKChannelEnum channel : CHANNELS) {
            ChannelFactory.createChannel(channel).onResume();
        }
    }

    public void exit() {
        ChannelFactory.clear();
    }
}
