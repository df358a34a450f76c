/*
 * Runs QQ wallet app payments. channelInit builds the IOpenApi client. channelPay checks that the
 * installed QQ supports pay, creates the server order, and for QQAPPPAY turns the order's
 * query-string orderInfo into a PayApi request. The result does not come back here directly:
 * QQPayCallBackActivity receives it and calls qqPayCallBack, which uses the callback saved by the
 * latest channelPay. channelInit must run before channelPay, because openApi is null until then.
 */
package com.netease.ntunisdk.matrixsdk.paychannel.impl.qq;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.matrixsdk.api.SDKChannelEnum;
import com.netease.ntunisdk.matrixsdk.api.SDKInitCallBack;
import com.netease.ntunisdk.matrixsdk.api.SDKPayCallBack;
import com.netease.ntunisdk.matrixsdk.api.SDKPayConfig;
import com.netease.ntunisdk.matrixsdk.api.SDKQrStatusCallBack;
import com.netease.ntunisdk.matrixsdk.base.SdkLog;
import com.netease.ntunisdk.matrixsdk.paychannel.ChannelBase;
import com.netease.ntunisdk.matrixsdk.paychannel.ICreateOrderCallBack;
import com.netease.ntunisdk.matrixsdk.paychannel.entity.CreateOrderResEntity;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

public class QQPayChannel extends ChannelBase {
	
	private boolean hasInit = false;
	
	private String appId = "";
	
    private IOpenApi openApi;
	
	/**
	 * Holds only the most recent payment's callback. A second channelPay made before the first
	 * result arrives overwrites it.
	 */
	private SDKPayCallBack payCallBack;

	@Override
	public void channelInit(Context context, SDKInitCallBack initCallBack) {
		if (hasInit) {
			return;
		}
		
		openApi = OpenApiFactory.getInstance(context, appId);
		
		SdkLog.d("weixin pay init callback, code:1");
		initCallBack(context, 1, "", null, initCallBack);
		
		hasInit = true;
	}

	
	/**
	 * Entry point for QQPayCallBackActivity, which passes 1 for success, 3 for cancel and 0 for
	 * failure.
	 */
	public void qqPayCallBack(Context context, int code, String msg) {
		payCallBack(context, code, msg, payCallBack);
	}

	@Override
	public void channelPay(final Context context, final SDKChannelEnum channel, final String orderId, final double price, final String currency, final String productId, 
			final String productName, final SDKPayConfig payConfig, final SDKPayCallBack payCallBack, final SDKQrStatusCallBack qrStatusCallBack) {

		if (openApi.isMobileQQSupportApi("pay")) {
			SdkLog.d("support pay");
			
			createMatrixOrder(context, channel, orderId, price, currency, productId, productName, payConfig, payCallBack, new ICreateOrderCallBack() {
	
				@Override
				public void callBack(CreateOrderResEntity orderResEntity) {
					
					// Saved here so that the result, which arrives later through the activity,
					// reaches this payment's caller.
					QQPayChannel.this.payCallBack  = payCallBack;
					
					switch (channel) {
					case QQAPPPAY:
						qqAppPay(context, orderResEntity, payCallBack);
						break;
						
					case QQQRPAY:
						qqQrPay(context, orderResEntity, payCallBack);
						break;
						
					default:
						break;
					}
				}
				
			});
			
		} else {
			SdkLog.d("不支持QQ钱包，请更新QQ");
			payCallBack(context, 0, "不支持QQ钱包，请更新QQ", payCallBack);

		}
		
	}
	
	private void qqAppPay(Context context, CreateOrderResEntity orderResEntity, SDKPayCallBack payCallBack) {
		if (TextUtils.isEmpty(orderResEntity.orderInfo)) {
			payCallBack(context, 0, "支付参数错误", "", payCallBack);
			return;
		}
		
		PayApi api = new PayApi();
		
		SdkLog.d("orderResEntity.orderInfo:" + orderResEntity.orderInfo);
		
		// Splits on '&' and cuts each pair at its first '='. For example,
		// "appId=abc&nonce=xyz&timeStamp=42" sets appId to "abc", nonce to "xyz" and timeStamp to
		// 42. Pairs without '=' and unknown keys are skipped, and a repeated key keeps its last
		// value. A non-numeric timeStamp makes Long.parseLong throw NumberFormatException out of
		// this method.
		String [] params = orderResEntity.orderInfo.split("&");
		String key = "";
		String value = "";
		
		for (String pair : params) {
			
			if (pair.contains("=")) {
				key = pair.substring(0, pair.indexOf("="));
				value = pair.substring(pair.indexOf("=") + 1);
				
				if ("appId".equals(key)) {
					api.appId = value;
				} else if ("serialNumber".equals(key)) {
					api.serialNumber = value;
				} else if ("callbackScheme".equals(key)) {
					api.callbackScheme = value;
				} else if ("tokenId".equals(key)) {
					api.tokenId = value;
				} else if ("pubAcc".equals(key)) {
					api.pubAcc = value;
				} else if ("pubAccHint".equals(key)) {
			    	api.pubAccHint = value;
				} else if ("nonce".equals(key)) {
			    	api.nonce = value;
			    } else if ("timeStamp".equals(key)) {
			    	api.timeStamp = Long.parseLong(value);
			    } else if ("bargainorId".equals(key)) {
			    	api.bargainorId = value;
			    } else if ("sig".equals(key)) {
			    	api.sig = value;
			    } else if ("sigType".equals(key)) {
			    	api.sigType = value;
			    }
			}
		}
		
		// Only a request that passes checkParams is sent. execApi hands off to QQ, whose answer
		// arrives later in QQPayCallBackActivity, so nothing is reported here on that path.
		boolean paramsValid = api.checkParams();
		if(paramsValid) {
			openApi.execApi(api);
		} else {
			SdkLog.d("api.checkParams() false");
			payCallBack(context, 0, "支付参数检查没通过", "", payCallBack);
		}
	}
	
	private void qqQrPay(Context context, CreateOrderResEntity orderResEntity, SDKPayCallBack payCallBack) {
		// QQ二维码支付暂未实现
	}

}
