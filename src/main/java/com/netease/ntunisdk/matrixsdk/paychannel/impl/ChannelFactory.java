/*
 * Maps each payment channel enum value to one shared channel object per provider, so several enum
 * values (for example the three Weixin values) share the same instance and its state. The static
 * fields are built when the class loads. clear() sets them to null, and the next createChannel
 * call for that provider builds a fresh instance. Values with no case, such as QQQRPAY, fall to
 * default and return null.
 */
package com.netease.ntunisdk.matrixsdk.paychannel.impl;

import com.netease.ntunisdk.matrixsdk.api.SDKChannelEnum;
import com.netease.ntunisdk.matrixsdk.paychannel.ChannelBase;
import com.netease.ntunisdk.matrixsdk.paychannel.impl.alipay.AlipayChannel;
import com.netease.ntunisdk.matrixsdk.paychannel.impl.epay.EpayPayChannel;
import com.netease.ntunisdk.matrixsdk.paychannel.impl.qq.QQPayChannel;
import com.netease.ntunisdk.matrixsdk.paychannel.impl.weixin.WeixinPayChannel;

public class ChannelFactory {

	private static ChannelBase aliPayChannel = new AlipayChannel();
	
	private static ChannelBase weixinPayChannel = new WeixinPayChannel();
	
	private static ChannelBase epayPayChannel = new EpayPayChannel();
	
	private static ChannelBase qqPayChannel = new QQPayChannel();

	/**
	 * Callers depend on getting back the same instance that started a payment.
	 * QQPayCallBackActivity relies on this, because per-payment state such as the stored pay
	 * callback lives in the channel object.
	 */
	public static ChannelBase createChannel(SDKChannelEnum channel) {
		
		ChannelBase channelBase = null;
		switch (channel) {

			case ALIAPPPAY:
			case ALISUPERQRPAY:
				if (aliPayChannel == null) {
					aliPayChannel = new AlipayChannel();
				}
				channelBase = aliPayChannel;
				break;
	
			case WEIXINAPPPAY:
			case WEIXINQRPAY:
			case WEIXINH5PAY:
				if (weixinPayChannel == null) {
					weixinPayChannel = new WeixinPayChannel();
				}
				channelBase = weixinPayChannel;
				break;
	
			case EPAY:
				if (epayPayChannel == null) {
					epayPayChannel = new EpayPayChannel();
				}
				channelBase = epayPayChannel;
				break;
				
			case QQAPPPAY:
				if (qqPayChannel == null) {
					qqPayChannel = new QQPayChannel();
				}
				channelBase = qqPayChannel;
				break;

			default:
				break;
		}
		
		return channelBase;
	}

	public static void clear() {
		aliPayChannel = null;
		weixinPayChannel = null;
		epayPayChannel = null;
		qqPayChannel = null;
	}
	
}
