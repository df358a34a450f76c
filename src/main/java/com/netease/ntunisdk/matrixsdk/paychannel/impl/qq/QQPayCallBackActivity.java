/*
 * Receives the result that the QQ app sends back after a QQ wallet payment and forwards it to the
 * shared QQPayChannel. openApi parses the launching or newly delivered intent and calls
 * onOpenResponse. That method maps success to code 1, retCode -1 to 3 and anything else to 0, then
 * finishes the activity.
 */
package com.netease.ntunisdk.matrixsdk.paychannel.impl.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.ntunisdk.matrixsdk.api.SDKChannelEnum;
import com.netease.ntunisdk.matrixsdk.base.SdkLog;
import com.netease.ntunisdk.matrixsdk.paychannel.impl.ChannelFactory;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class QQPayCallBackActivity extends Activity implements IOpenApiListener {

    private String appId = "YOUR_QQ_APP_ID";
	private IOpenApi openApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        openApi = OpenApiFactory.getInstance(QQPayCallBackActivity.this, appId); // 创建openApi实例
        openApi.handleIntent(getIntent(), this);  // 解析intent，处理第三方向手Q请求的结果
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() matching the newest intent when this activity is reused
        // instead of recreated.
        setIntent(intent);
        openApi.handleIntent(intent, this); // 解析intent，处理第三方向手Q请求的结果
    }

    @Override
	public void onOpenResponse(BaseResponse response) {

		// 手Q向第三方应用回传请求处理结果的入口
		if (response != null && response instanceof PayResponse) {
			// Results are forwarded through ChannelFactory.createChannel(QQAPPPAY), which returns
			// the cached instance whose payCallBack field was set when the payment started. After
			// ChannelFactory.clear(), a new instance without that callback would be returned
			// instead.
			PayResponse payResponse = (PayResponse) response;
			int retCode = payResponse.retCode;

			SdkLog.d("payResponse retCode:" + retCode);
			
			// 支付成功
			if (payResponse.isSuccess()) {
				String message = " transactionId:" + payResponse.transactionId
						      + " payTime:" + payResponse.payTime
						      + " callbackUrl:" + payResponse.callbackUrl
						      + " totalFee:" + payResponse.totalFee
						      + " spData:" + payResponse.spData;
				SdkLog.d("payResponse message:" + message);
				
                ((QQPayChannel)ChannelFactory.createChannel(SDKChannelEnum.QQAPPPAY)).qqPayCallBack(QQPayCallBackActivity.this,
                		1, "支付成功");

			} else {
				// 支付取消
				if ((-1) == retCode) {

					((QQPayChannel)ChannelFactory.createChannel(SDKChannelEnum.QQAPPPAY)).qqPayCallBack(QQPayCallBackActivity.this,
							3, "用户取消支付");

				} else {
					// 支付失败
					((QQPayChannel)ChannelFactory.createChannel(SDKChannelEnum.QQAPPPAY)).qqPayCallBack(QQPayCallBackActivity.this,
							0, "支付失败");
				}
			}
		}
        // Runs for every response, including ones that are not a PayResponse, so the activity
        // closes in every case.
        finish();
	}

}
