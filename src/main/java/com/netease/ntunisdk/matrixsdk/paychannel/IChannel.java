/*
 * Contract that each payment channel implements. Through it SDKApi passes the init config,
 * forwards activity lifecycle events, and routes init and pay calls.
 */
package com.netease.ntunisdk.matrixsdk.paychannel;

import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.matrixsdk.api.SDKChannelEnum;
import com.netease.ntunisdk.matrixsdk.api.SDKInitCallBack;
import com.netease.ntunisdk.matrixsdk.api.SDKInitConfig;
import com.netease.ntunisdk.matrixsdk.api.SDKPayCallBack;
import com.netease.ntunisdk.matrixsdk.api.SDKPayConfig;
import com.netease.ntunisdk.matrixsdk.api.SDKQrStatusCallBack;

/**
 * 支付渠道
 */
public interface IChannel {

    /**
     * SDKApi.init calls this before channelInit, so implementations can read the config during
     * init.
     */
    void setSDKInitConfig(SDKInitConfig initConfig);

    void onStart();

    void onStop();

    void onResume();

    void onPause();

    void onNewIntent(Intent intent);

    void channelInit(Context context, SDKInitCallBack initCallBack);

    /**
     * qrStatusCallBack may be null, because SDKApi's shorter pay overload passes null.
     */
    void channelPay(Context context, SDKChannelEnum channel, String orderId, double price, String currency, String productId,
                    String productName, SDKPayConfig payConfig, SDKPayCallBack payCallBack, SDKQrStatusCallBack qrStatusCallBack);
}
