/*
 * Holds the reply for choosing a coupon against an order: the order's price figures with the
 * chosen coupon, plus a count of usable coupons. The outer class has only getters, while the
 * nested Order has getters and setters, so callers can change prices or swap the coupon on an
 * Order after parsing.
 */
package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

import java.io.Serializable;

public class CouponsChoiceEnvelope extends Envelope {
    @Expose
    @SerializedName("order_info")
    private Order orderInfo;

    /**
     * Kept apart from Order.hasUsableCoupon; nothing here derives that flag from this count.
     */
    @Expose
    @SerializedName("usable_coupon_cnt")
    private int usableCount;

    public Order getOrderInfo() {
        return orderInfo;
    }

    public int getUsableCount() {
        return usableCount;
    }

    public static class Order implements Serializable {
        @Expose
        @SerializedName("order_price")
        private int orderPrice;

        /**
         * Stored as deductPrice but tagged with the coupon_rebate key; getDeductPrice and
         * setDeductPrice read and write it.
         */
        @Expose
        @SerializedName("coupon_rebate")
        private int deductPrice;

        @Expose
        @SerializedName("should_pay")
        private int shouldPay;

        @Expose
        @SerializedName("user_coupon_id")
        private String couponId;

        @Expose
        @SerializedName("coupon_name")
        private String couponName;

        @Expose
        @SerializedName("coupon_par")
        private int couponPar;

        private boolean hasUsableCoupon = false;

        public int getOrderPrice() {
            return orderPrice;
        }

        public void setOrderPrice(int orderPrice) {
            this.orderPrice = orderPrice;
        }

        public String getCouponName() {
            return couponName;
        }

        public void setCouponName(String couponName) {
            this.couponName = couponName;
        }

        public void setDeductPrice(int deductPrice) {
            this.deductPrice = deductPrice;
        }

        public void setShouldPay(int shouldPay) {
            this.shouldPay = shouldPay;
        }

        public void setCouponId(String couponId) {
            this.couponId = couponId;
        }

        public void setHasUsableCoupon(boolean hasUsableCoupon) {
            this.hasUsableCoupon = hasUsableCoupon;
        }

        public void setCouponPar(int couponPar) {
            this.couponPar = couponPar;
        }

        public int getDeductPrice() {
            return deductPrice;
        }

        public int getShouldPay() {
            return shouldPay;
        }

        public String getCouponId() {
            return couponId;
        }

        public boolean hasUsableCoupon() {
            return hasUsableCoupon;
        }

        public int getCouponPar() {
            return couponPar;
        }
    }
}
