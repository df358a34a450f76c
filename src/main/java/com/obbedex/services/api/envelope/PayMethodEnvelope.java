/*
 * Lists the payment methods offered for a purchase, together with the default method's key, a
 * recharge activity flag and a coin balance. Each PayMethod has a key that can be checked against
 * the KEY constants and SUPPORTED_PAY_METHOD, plus an enabled flag and a reason text.
 */
package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PayMethodEnvelope extends Envelope {

    @Expose
    @SerializedName("default_method_key")
    public String defaultChoice;

    @Expose
    @SerializedName("items")
    public ArrayList<PayMethod> items;

    @Expose
    @SerializedName("has_recharge_activity")
    public boolean hasRechargeActivity;

    @Expose
    @SerializedName("coin_balance")
    public int coinBalance;

    public static class PayMethod {
        public static final String KEY_ALIPAY_APP = "payment_alipay_app";
        public static final String KEY_WEIXIN_QR_CODE = "payment_weixin_qrcode";
        public static final String KEY_WEIXIN_H5 = "payment_weixin_h5";
        public static final String KEY_QQ_QR_CODE = "payment_qq_qrcoe";
        public static final String KEY_QQ_APP = "payment_qq_app";
        public static final String KEY_ALIPAY_QRCODE = "payment_alipay_qrcode";
        public static final String KEY_SDK_COIN = "payment_sdk_coin";

        /**
         * Holds five of the seven keys and leaves out both QQ keys, so a contains check rejects QQ
         * methods. Arrays.asList gives a fixed-size list: add or remove throws
         * UnsupportedOperationException, though set can still change an entry that every user of
         * this static field shares.
         */
        public static final List<String> SUPPORTED_PAY_METHOD = Arrays.asList(KEY_ALIPAY_APP, KEY_ALIPAY_QRCODE, KEY_WEIXIN_QR_CODE, KEY_WEIXIN_H5, KEY_SDK_COIN);

        @Expose
        @SerializedName("name")
        public String name;

        /*
            The key used to identify payment method.
         */
        @Expose
        @SerializedName("key")
        public String key;

        /*
              Display text for the payment method.
        */
        @Expose
        @SerializedName("label")
        public String label;

        /*
            Tells the payment method is available or not.
         */
        @Expose
        @SerializedName("enabled")
        public boolean enabled;

        /*
            Why the payment method is not available.
         */
        @Expose
        @SerializedName("reason")
        public String reason;
    }
}
