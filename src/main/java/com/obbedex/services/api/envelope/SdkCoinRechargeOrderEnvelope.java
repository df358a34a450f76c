/*
 * Carries the recharge order the server created, read from the data object of the answer: its id,
 * the product and its price, and the notify address.
 */
package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

/**
 * Coin recharge order, paid next through the pay page.
 */
public class SdkCoinRechargeOrderEnvelope extends Envelope {
    @Expose
    @SerializedName("data")
    public Data data;

    public static class Data {
        @Expose
        @SerializedName("order_id")
        public String orderId;

        @Expose
        @SerializedName("product_id")
        public int productId;

        @Expose
        @SerializedName("product_name")
        public String productName;

        /**
         * A double, so the price may carry a fractional part.
         */
        @Expose
        @SerializedName("product_price")
        public double productPrice;

        @Expose
        @SerializedName("notify_url")
        public String notify_url;
    }
}
