/*
 * Lists the payment methods that SDKApi.pay accepts. getName returns the constant's own name, e.g.
 * "EPAY".
 */
package com.netease.ntunisdk.matrixsdk.api;

/**
 * 支付渠道
 */
public enum SDKChannelEnum {
    ALIAPPPAY,
    ALISUPERQRPAY,
    WEIXINAPPPAY,
    WEIXINQRPAY,
    WEIXINH5PAY,
    EPAY,
    QQAPPPAY,
    QQQRPAY,
    SDKCOINPAY;

    public String getName() {
        return name();
    }
}
