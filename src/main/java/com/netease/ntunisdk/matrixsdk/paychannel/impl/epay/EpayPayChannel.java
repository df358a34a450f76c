/*
 * Both entry points answer through the ChannelBase helpers rather than calling the app's callbacks
 * directly. A flag guards init, so repeated SDKApi.init calls report EPAY's failure only the first
 * time.
 */
package com.netease.ntunisdk.matrixsdk.paychannel.impl.epay;

import android.content.Context;

import com.netease.ntunisdk.matrixsdk.api.SDKChannelEnum;
import com.netease.ntunisdk.matrixsdk.api.SDKInitCallBack;
import com.netease.ntunisdk.matrixsdk.api.SDKPayCallBack;
import com.netease.ntunisdk.matrixsdk.api.SDKPayConfig;
import com.netease.ntunisdk.matrixsdk.api.SDKQrStatusCallBack;
import com.netease.ntunisdk.matrixsdk.base.SdkLog;
import com.netease.ntunisdk.matrixsdk.paychannel.ChannelBase;

/**
 * 网易支付渠道：本SDK未集成 epay 的客户端，初始化报告该渠道失败，支付直接返回失败，不创建订单
 */
public class EpayPayChannel extends ChannelBase {

    /**
     * Set after the first report. Later channelInit calls return without calling initCallBack at
     * all.
     */
    private boolean hasInit = false;

    @Override
    public void channelInit(Context context, SDKInitCallBack initCallBack) {
        if (hasInit) {
            return;
        }
        SdkLog.d("epay init callback, code:0");
        initCallBack(context, 0, "epay not integrated", new SDKChannelEnum[]{SDKChannelEnum.EPAY}, initCallBack);
        hasInit = true;
    }

    @Override
    public void channelPay(Context context, SDKChannelEnum channel, String orderId, double price, String currency, String productId,
                           String productName, SDKPayConfig payConfig, SDKPayCallBack payCallBack, SDKQrStatusCallBack qrStatusCallBack) {
        SdkLog.e("epay not integrated");
        // Uses the same code and message that SDKApi.pay gives for an enum value with no channel.
        payCallBack(context, 0, "不支持的支付方式", "", payCallBack);
    }
}
