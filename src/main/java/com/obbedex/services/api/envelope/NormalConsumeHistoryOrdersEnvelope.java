/*
 * Holds one page of ordinary consume orders parsed from a JSON answer. Each Order keeps its price,
 * time, id, pay method and product name as the strings the server sends, and only its status as a
 * number.
 */
package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

import java.util.ArrayList;

/**
 * A page of ordinary consume orders. status 0 is unfinished, 1 is paid.
 */
public class NormalConsumeHistoryOrdersEnvelope extends Envelope {
    @Expose
    @SerializedName("items")
    public ArrayList<Order> items;

    public static class Order {
        @Expose
        @SerializedName("order_price")
        public String orderPrice;

        @Expose
        @SerializedName("occurred_time")
        public String occurredTime;

        @Expose
        @SerializedName("order_id")
        public String orderId;

        /**
         * Keeps the snake_case key as its field name, unlike the fields around it.
         */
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
