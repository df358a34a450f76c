/*
 * Receives Weixin SDK callbacks for payment. onCreate and onNewIntent pass each incoming intent to
 * an IWXAPI, which calls back onResp. Responses of the pay type are turned into SDK codes and
 * forwarded to the app-pay channel's weixinPayCallBack. The activity finishes after every
 * response.
 */
package com.netease.ntunisdk.matrixsdk.paychannel.impl.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.ntunisdk.matrixsdk.api.SDKChannelEnum;
import com.netease.ntunisdk.matrixsdk.base.SdkLog;
import com.netease.ntunisdk.matrixsdk.paychannel.impl.ChannelFactory;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeixinPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private String appId = "YOUR_WEIXIN_APP_ID";
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, appId);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        SdkLog.d("onPayFinish, errCode = " + resp.errCode);
        // 5: 微信支付类型的回调
        if (resp.getType() == 5) {
            if (resp.errCode == 0) {
                WeixinPayChannel weixinPayChannel = (WeixinPayChannel)ChannelFactory.createChannel(SDKChannelEnum.WEIXINAPPPAY);
                weixinPayChannel.weixinPayCallBack(WeixinPayEntryActivity.this, 1, resp.errStr);
            } else if (-2 == resp.errCode) {
                WeixinPayChannel weixinPayChannel = (WeixinPayChannel)ChannelFactory.createChannel(SDKChannelEnum.WEIXINAPPPAY);
                weixinPayChannel.weixinPayCallBack(WeixinPayEntryActivity.this, 3, resp.errStr);
            } else {
                WeixinPayChannel weixinPayChannel = (WeixinPayChannel)ChannelFactory.createChannel(SDKChannelEnum.WEIXINAPPPAY);
                weixinPayChannel.weixinPayCallBack(WeixinPayEntryActivity.this, 0, resp.errStr);
            }

        }

        // Runs for every response type, so the activity never stays open after Weixin returns.
        finish();
    }
}
