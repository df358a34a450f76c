/*
 * Wraps one order under the data key: order id, price, product name, count and id, and a notify
 * url.
 */
package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

public class MixPayOrderEnvelope extends Envelope {

    @Expose
    @SerializedName("data")
    public OrderDetail data;

    public static class OrderDetail {
        @Expose
        @SerializedName("orderid")
        public String orderId;

        /**
         * Price is a double, while count and product id are ints.
         */
        @Expose
        @SerializedName("product_price")
        public double product_price;

        @Expose
        @SerializedName("product_name")
        public String productName;

        @Expose
        @SerializedName("product_count")
        public int productCount;

        @Expose
        @SerializedName("productid")
        public int productId;

        @Expose
        @SerializedName("notify_url")
        public String notifyUrl;
    }
}
