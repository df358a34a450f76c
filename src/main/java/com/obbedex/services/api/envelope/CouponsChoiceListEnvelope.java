/*
 * Pairs a list of coupon items, reusing CouponsEnvelope.Item, with a list of Reason entries. A
 * Reason and an Item share the user_coupon_id key, so a reason can be matched to its coupon by
 * comparing getCouponId with Item.getId.
 */
package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

import java.util.ArrayList;

public class CouponsChoiceListEnvelope extends Envelope {
    @Expose
    @SerializedName("coupons")
    private ArrayList<CouponsEnvelope.Item> coupons;

    @Expose
    @SerializedName("unusable_reasons")
    private ArrayList<Reason> reasons;

    /**
     * The setters and getters store and hand back the given list itself, not a copy, so changes
     * made through either side show on the other.
     */
    public void setCoupons(ArrayList<CouponsEnvelope.Item> coupons) {
        this.coupons = coupons;
    }

    public ArrayList<CouponsEnvelope.Item> getCoupons(){
        return coupons;
    }

    public void setReasons(ArrayList<Reason> reasons) {
        this.reasons = reasons;
    }

    public ArrayList<Reason> getReasons() {
        return reasons;
    }


    public static class Reason {
        @Expose
        @SerializedName("user_coupon_id")
        private String couponId;

        @Expose
        @SerializedName("reason")
        private String reason;

        public void setReason(String reason) {
            this.reason = reason;
        }

        public void setCouponId(String couponId) {
            this.couponId = couponId;
        }

        public String getCouponId() {
            return couponId;
        }

        public String getReason() {
            return reason;
        }
    }
}
