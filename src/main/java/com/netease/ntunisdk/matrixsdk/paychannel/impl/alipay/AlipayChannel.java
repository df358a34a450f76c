/*
 * Runs Alipay app and QR payments once the base class has created an order. channelPay hands order
 * creation to createMatrixOrder. In its callback it picks app pay or one of two QR flows, based on
 * the channel value and on whether a QR status listener was given. Outcomes reach the caller
 * through the base class payCallBack as code 1, 2, 3 or 0, plus 4 when QR content is handed over.
 * The Context must be an Activity, since app pay casts it.
 */
package com.netease.ntunisdk.matrixsdk.paychannel.impl.alipay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.obbedex.services.core.MPayController;
import com.netease.ntunisdk.matrixsdk.api.SDKChannelEnum;
import com.netease.ntunisdk.matrixsdk.api.SDKInitCallBack;
import com.netease.ntunisdk.matrixsdk.api.SDKPayCallBack;
import com.netease.ntunisdk.matrixsdk.api.SDKPayConfig;
import com.netease.ntunisdk.matrixsdk.api.SDKQrStatusCallBack;
import com.netease.ntunisdk.matrixsdk.base.SdkLog;
import com.netease.ntunisdk.matrixsdk.base.utils.NetUtil;
import com.netease.ntunisdk.matrixsdk.paychannel.ChannelBase;
import com.netease.ntunisdk.matrixsdk.paychannel.ICreateOrderCallBack;
import com.netease.ntunisdk.matrixsdk.paychannel.entity.CreateOrderResEntity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public class AlipayChannel extends ChannelBase {

	/**
	 * Tracked per instance, and ChannelFactory keeps one shared instance, so init runs once until
	 * ChannelFactory.clear() replaces it. Repeated calls return without invoking initCallBack at
	 * all.
	 */
	private boolean hasInit = false;
	
	@Override
	public void channelInit(Context context, SDKInitCallBack initCallBack) {
		
		if (hasInit) {
			return;
		}
		
		SdkLog.d("alipay init callback, code:1");
		initCallBack(context, 1, "", null, initCallBack);
		
		hasInit = true;
	}

	@Override
	public void channelPay(final Context context, final SDKChannelEnum channel, final String orderId, final double price, final String currency, final String productId, 
			final String productName, final SDKPayConfig payConfig, final SDKPayCallBack payCallBack, final SDKQrStatusCallBack qrStatusCallBack) {
		
		createMatrixOrder(context, channel, orderId, price, currency, productId, productName, payConfig, payCallBack, new ICreateOrderCallBack() {

			@Override
			public void callBack(CreateOrderResEntity orderResEntity) {
				switch (channel) {
				case ALIAPPPAY:
					aliAppPay(context, orderResEntity, payCallBack);
					break;
					
				case ALISUPERQRPAY:
					
					// With no status listener, the SDK fetches the QR image itself and shows its
					// own dialog. With a listener, the caller receives the QR string and the order
					// status is queried.
					if (qrStatusCallBack == null) {
						SdkLog.d("aliQrPay...");
						aliQrPay(context, orderResEntity, payCallBack);
					} else {
						SdkLog.d("aliQrPayByCall...");
						aliQrPayByCall(context, orderResEntity, payCallBack, qrStatusCallBack);
					}
					
					break;

				default:
					break;
				}
			}
		});
		
	}
	
	/**
	 * 支付宝sdk支付
	 */
	private void aliAppPay(final Context payActivity, final CreateOrderResEntity orderResEntity, final SDKPayCallBack payCallBack) {
		// If payWithCallback returns true, the result arrives through onResult and the method
		// returns. If it returns false or throws, control falls through to the Alipay SDK path
		// below.
		if (MPayController.isPaySupported()) {
			try {
				JSONObject payTypeJSON = new JSONObject();
				payTypeJSON.put("m", "payAli");
				payTypeJSON.put("order", orderResEntity.orderInfo);
				if (MPayController.payWithCallback(payTypeJSON.toString(), new MPayController.PayCallback() {

					@Override
					public void onResult(final int resultCode, final String resultMsg) {
						
						((Activity)payActivity).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// 将 MuMu 支付结果码转换为回调码
								int code;
								// resultCode 0 becomes 1, 10 becomes 2, 12 becomes 3 and anything
								// else becomes 0. For example, resultCode 12 yields code 3, the
								// same code the SDK path gives for status 6001.
								switch (resultCode) {
									case 0:
										code = 1;
										break;
									case 10:
										code = 2;
										break;
									case 12:
										code = 3;
										break;
									default:
										code = 0;
										break;
								}
								
								payCallBack(payActivity, code, resultMsg, payCallBack);
							}
						});
						
					}
				})) {
					return;
				}
				
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		// MuMu 支付不可用或未接管时，使用支付宝 SDK 支付
		new Thread(new Runnable() {
			@Override
			public void run() {
				// payV2 blocks until the payment ends, which is why it runs on this worker thread.
				// The result map is then posted to the UI thread by aliAppPayCalback.
				final PayTask payTask = new PayTask((Activity) payActivity);
				
				SdkLog.d("orderResEntity.orderInfo:" + orderResEntity.orderInfo);
				final Map<String, String> result = payTask.payV2(orderResEntity.orderInfo, true);
				SdkLog.d("alipay.pay:" + result.toString());
				aliAppPayCalback(payActivity, payCallBack, result);
			}
		}).start();
	}
	
	private void aliAppPayCalback(final Context payActivity, final SDKPayCallBack payCallBack, final Map<String, String> result) {
		final Activity activity = (Activity)payActivity;
		 
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				PayResult payResult = new PayResult(result);
		            
		        payResult.getResult();

		        // Status 9000 maps to code 1, 8000 to 2, 6001 to 3, and anything else, including
		        // null, to 0. These match the codes the MPayController path produces.
		        String resultStatus = payResult.getResultStatus();
		        // 判断resultStatus 为9000则代表支付成功
		        if (TextUtils.equals(resultStatus, "9000")) {
		        	payCallBack(activity, 1, payResult.toString(), "", payCallBack);
		        } else if (TextUtils.equals(resultStatus, "8000")) {
		        	payCallBack(activity, 2, payResult.toString(), "", payCallBack);
		        } else if (TextUtils.equals(resultStatus, "6001")) {
		        	payCallBack(activity, 3, payResult.toString(), "", payCallBack);
		        } else {
		        	payCallBack(activity, 0, payResult.toString(), "", payCallBack);
		        }
			}
		});
	}

	/**
	 * 生成二维码
	 */
	private void aliQrPay(final Context payActivity, final CreateOrderResEntity orderResEntity, final SDKPayCallBack payCallBack) {
		
		// Empty orderInfo fails at once with code 0, before any thread or network work starts.
		if (TextUtils.isEmpty(orderResEntity.orderInfo)) {
			SdkLog.e("生成二维码失败");
			payCallBack(payActivity, 0, "生成二维码失败", "", payCallBack);
			return;
		}
		
		new Thread(new Runnable() {
			@Override public void run() {
				String orderInfo = orderResEntity.orderInfo;
				
				// When at least one character follows "picSize=", that text plus the next
				// character is replaced with the configured size. For example, "...&picSize=2"
				// with getQrPicSize() of 5 becomes "...&picSize=5". String.replace changes every
				// occurrence of that nine-character text.
				if (orderInfo.contains("picSize=")) {
					if (orderInfo.lastIndexOf("picSize=") + 8 + 1 <= orderInfo.length()) {
						String picSizeStr = orderInfo.substring(orderInfo.lastIndexOf("picSize="), orderInfo.lastIndexOf("picSize=") + 8 + 1);
						orderInfo = orderInfo.replace(picSizeStr, "picSize=" + orderResEntity.payConfig.getQrPicSize());
						SdkLog.d("orderInfo:" + orderInfo);
					}
					
				}
				HttpURLConnection conn = null;
				try {
					// orderInfo is opened as an image URL. A null bitmap (an undecodable body) and
					// any exception, including timeouts from NetUtil's limits, both report code 0.
					// The connection is disconnected in finally either way.
					conn = (HttpURLConnection) new URL(orderInfo).openConnection();

					conn.setConnectTimeout(NetUtil.CONNECTION_TIMEOUT);
					conn.setReadTimeout(NetUtil.SO_TIMEOUT);
					
					Bitmap bitMap = BitmapFactory.decodeStream(conn.getInputStream());  
					if (bitMap != null) {
						showQrDialog(payActivity, bitMap, orderResEntity, payCallBack);
						
					} else {
						SdkLog.e("获取数据，生成二维码图片失败");
						payCallBack(payActivity, 0, "获取数据，生成二维码图片失败", "", payCallBack); 
					}
				} catch (Exception e) {
					SdkLog.e("获取二维码图片失败：" + e.getMessage());
					payCallBack(payActivity, 0, "获取二维码图片失败", "", payCallBack); 
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				
			}
		}).start();
	}
	
	private void aliQrPayByCall(final Context payActivity, final CreateOrderResEntity orderResEntity, final SDKPayCallBack payCallBack, final SDKQrStatusCallBack qrStatusCallBack) {
		
		if (TextUtils.isEmpty(orderResEntity.orderInfo)) {
			SdkLog.e("生成二维码失败");
			payCallBack(payActivity, 0, "生成二维码失败", "", payCallBack);
			return;
		}
		
		String orderInfo = orderResEntity.orderInfo;
		
		if (orderInfo.contains("picSize=")) {
			if (orderInfo.lastIndexOf("picSize=") + 8 + 1 <= orderInfo.length()) {
				String picSizeStr = orderInfo.substring(orderInfo.lastIndexOf("picSize="), orderInfo.lastIndexOf("picSize=") + 8 + 1);
				orderInfo = orderInfo.replace(picSizeStr, "picSize=" + orderResEntity.payConfig.getQrPicSize());
				SdkLog.d("orderInfo:" + orderInfo);
			}
			
		}
		
		// Code 4 hands the QR content to the caller, which renders it. The status query then
		// starts through the base class with both callbacks.
		payCallBack(payActivity, 4, "获取二维码信息成功", orderInfo, payCallBack);
		
		queryMatrixOrderStatusByCall(payActivity, orderResEntity, payCallBack, qrStatusCallBack);

	}
	
}
