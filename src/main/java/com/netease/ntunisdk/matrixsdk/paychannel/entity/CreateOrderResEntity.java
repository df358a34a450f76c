/*
 * Parsed answer to an order-creation request. It adds the result code, payment parameters, times,
 * price and the payConfig used to the two order ids inherited from OrderResEntity.
 */
package com.netease.ntunisdk.matrixsdk.paychannel.entity;

import com.netease.ntunisdk.matrixsdk.api.SDKPayConfig;

/**
 * 创建订单的返回，orderInfo 为交给各支付渠道的支付参数
 */
public class CreateOrderResEntity extends OrderResEntity {
    public int code;
    public String msg;
    public String orderInfo;
    public int createTime;
    public int expiredTime;
    public double orderPrice;
    public String orderCurrency;
    public SDKPayConfig payConfig;
}
