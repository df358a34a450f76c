/*
 * Shared constants for the payment flow: the pay channel enum, payment states, the result enum
 * with numeric codes, and a one-method string callback. The two static converters map each
 * PayChannel except UNKNOWN to an SDKChannelEnum value and back. For those six channels they are
 * inverses, and any other value throws RuntimeException. PayChannel also yields string resource
 * ids for a full title and a short name.
 */
package com.obbedex.services.core;

import com.obbedex.services.util.ResourceHelper;
import com.netease.ntunisdk.matrixsdk.api.SDKChannelEnum;

public class Const {
    public static interface StringCallback {
        void onResult(String value);
    }

    /**
     * 如果增加类型，务必要加到SDKChannelEnum的映射（toSdkChannel 和 toPayChannel），不然支付一直报错
     */
    public enum PayChannel {
        UNKNOWN,
        ALIPAY,
        WEIXIN,
        ALIPAY_QR_CODE,
        WEIXIN_QR_CODE,
        WEIXIN_H5,
        SDK_COIN,
        ;

        /**
         * WEIXIN_H5 reuses the WEIXIN title resource, and SDK_COIN has no case, so it falls to
         * default and gets the unknown-payment title.
         */
        public int getTitleId() {
            switch (this) {
                case UNKNOWN:
                    return ResourceHelper.StringRes.payUnknown;
                case ALIPAY:
                    return ResourceHelper.StringRes.payAlipay;
                case ALIPAY_QR_CODE:
                    return ResourceHelper.StringRes.payAlipayQrcode;
                case WEIXIN:
                    return ResourceHelper.StringRes.payWeixin;
                case WEIXIN_QR_CODE:
                    return ResourceHelper.StringRes.payWeixinQrcode;
                case WEIXIN_H5:
                    return ResourceHelper.StringRes.payWeixin;
                default:
                    return ResourceHelper.StringRes.payUnknown;
            }
        }

        /**
         * 如果存在二维码、客户端支付，二维码支付的简称和客户端支付一致。作为支付渠道简写显示
         */
        public int getNameId() {
            // QR-code and H5 variants collapse to their app channel's short name; for example,
            // ALIPAY_QR_CODE gives the same id as ALIPAY. SDK_COIN falls to default and returns 0
            // rather than a resource id.
            switch (this) {
                case UNKNOWN:
                    return ResourceHelper.StringRes.payUnknown;
                case ALIPAY:
                case ALIPAY_QR_CODE:
                    return ResourceHelper.StringRes.payAlipay;
                case WEIXIN:
                case WEIXIN_QR_CODE:
                case WEIXIN_H5:
                    return ResourceHelper.StringRes.payWeixin;
                default:
                    return 0;
            }
        }
    }

    public enum PayStatus {
        IDLE,
        SUCCESS,
        FAILED,
        PAYING,
        CANCELED,
    }

    /**
     * Passing UNKNOWN or null matches no branch and throws RuntimeException.
     */
    public static SDKChannelEnum toSdkChannel(Const.PayChannel channel) {
        if (channel == Const.PayChannel.ALIPAY) {
            return SDKChannelEnum.ALIAPPPAY;
        }
        if (channel == Const.PayChannel.ALIPAY_QR_CODE) {
            return SDKChannelEnum.ALISUPERQRPAY;
        }
        if (channel == Const.PayChannel.WEIXIN) {
            return SDKChannelEnum.WEIXINAPPPAY;
        }
        if (channel == Const.PayChannel.WEIXIN_QR_CODE) {
            return SDKChannelEnum.WEIXINQRPAY;
        }
        if (channel == Const.PayChannel.WEIXIN_H5) {
            return SDKChannelEnum.WEIXINH5PAY;
        }
        if (channel == Const.PayChannel.SDK_COIN) {
            return SDKChannelEnum.SDKCOINPAY;
        }
        throw new RuntimeException("not valid pay channel");
    }

    /**
     * Inverse of toSdkChannel; any SDKChannelEnum value outside the six listed, including null,
     * throws.
     */
    public static Const.PayChannel toPayChannel(SDKChannelEnum channel) {
        if (channel == SDKChannelEnum.ALIAPPPAY) {
            return Const.PayChannel.ALIPAY;
        }
        if (channel == SDKChannelEnum.ALISUPERQRPAY) {
            return Const.PayChannel.ALIPAY_QR_CODE;
        }
        if (channel == SDKChannelEnum.WEIXINAPPPAY) {
            return Const.PayChannel.WEIXIN;
        }
        if (channel == SDKChannelEnum.WEIXINQRPAY) {
            return Const.PayChannel.WEIXIN_QR_CODE;
        }
        if (channel == SDKChannelEnum.WEIXINH5PAY) {
            return Const.PayChannel.WEIXIN_H5;
        }
        if (channel == SDKChannelEnum.SDKCOINPAY) {
            return Const.PayChannel.SDK_COIN;
        }
        throw new RuntimeException("not valid pay channel");
    }
    
    public enum PayResult {
        SUCCESS,
        FAILED,
        PAYING,
        CANCELED,
        CHARGE_SDK_COIN,
        ;

        /**
         * SUCCESS maps to 0, FAILED and CANCELED both map to 1, CHARGE_SDK_COIN maps to 4, and
         * PAYING reaches default and gets 2. A caller reading only the code cannot tell a failure
         * from a cancel.
         */
        public int getCode() {
            switch (this) {
                case SUCCESS:
                    return 0;
                case CANCELED:
                case FAILED:
                    return 1;
                case CHARGE_SDK_COIN:
                    return 4;
                default:
                    return 2;
            }
        }
    }
}
