/*
 * Holds one page of SDK coin orders parsed from a JSON answer. Each Order carries the coin amount,
 * an orderType that tells coin purchases from recharges and a status code, with its time, id, pay
 * method and product name kept as strings.
 */
package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

import java.util.ArrayList;

/**
 * A page of SDK coin orders. order_type 0 is goods paid with coins, other values are recharges.
 */
public class SdkCoinHistoryOrdersEnvelope extends Envelope {
    @Expose
    @SerializedName("items")
    public ArrayList<Order> items;

    public static class Order {
        /**
         * Counted in whole coins as an int, while ordinary orders keep their price as a string.
         */
        @Expose
        @SerializedName("coin")
        public int coin;

        @Expose
        @SerializedName("occurred_time")
        public String occurredTime;

        @Expose
        @SerializedName("order_id")
        public String orderId;

        @Expose
        @SerializedName("order_type")
        public int orderType;

        @Expose
        @SerializedName("pay_method")
        public String pay_method;

        @Expose
        @SerializedName("product_name")
        public String productName;

        @Expose
        @SerializedName("status")
        public int status;
    }
}
