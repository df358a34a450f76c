/*
 * Parses a user's coupons grouped into three lists keyed UNUSED, EXPIRED and USED, held in
 * CouponMaps. getCoupons flattens the groups into one new list in that fixed order, so callers get
 * a single list without handling each group or any null. Item describes one coupon, and two of its
 * getters turn raw values into easier forms.
 */
package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

import java.util.ArrayList;

public class CouponsEnvelope extends Envelope {
    @Expose
    @SerializedName("coupons")
    public CouponMaps coupons;

    public void setCoupons(CouponMaps coupons) {
        this.coupons = coupons;
    }

    /**
     * Builds a fresh list on every call, adding unused, then expired, then used coupons, and skips
     * any group that is null; if coupons itself is null the result is empty, never null. Example:
     * 2 unused, EXPIRED missing, 1 used gives 3 items with the two unused first. Since the list is
     * new, adding or removing entries leaves the groups untouched.
     */
    public ArrayList<Item> getCoupons() {
        ArrayList<Item> lists = new ArrayList<>();
        if (coupons != null) {
            if (coupons.getUnused() != null) {
                lists.addAll(coupons.getUnused());
            }

            if (coupons.getExpired() != null) {
                lists.addAll(coupons.getExpired());
            }

            if (coupons.getUsed() != null) {
                lists.addAll(coupons.getUsed());
            }
        }
        return lists;
    }

    /**
     * Any of the three groups may be null, which is why getCoupons checks each getter result
     * before adding it.
     */
    public static class CouponMaps {
        @Expose
        @SerializedName("UNUSED")
        public ArrayList<Item> unused;

        @Expose
        @SerializedName("EXPIRED")
        public ArrayList<Item> expired;

        @Expose
        @SerializedName("USED")
        public ArrayList<Item> used;

        public ArrayList<Item> getUnused() {
            return unused;
        }

        public ArrayList<Item> getExpired() {
            return expired;
        }

        public ArrayList<Item> getUsed() {
            return used;
        }

        public void setUnused(ArrayList<Item> unused) {
            this.unused = unused;
        }

        public void setExpired(ArrayList<Item> expired) {
            this.expired = expired;
        }

        public void setUsed(ArrayList<Item> used) {
            this.used = used;
        }
    }

    /**
     * Has only getters, no setters; times are held as long and amounts as int, in units not stated
     * here.
     */
    public static class Item {
        @Expose
        @SerializedName("user_coupon_id")
        private String id;

        @Expose
        @SerializedName("issue_name")
        private String title;

        @Expose
        @SerializedName("par_value")
        private int value;

        @Expose
        @SerializedName("minimum_charges")
        private int minimumCharges;

        @Expose
        @SerializedName("begin_use_time")
        private long beginUseTime;

        @Expose
        @SerializedName("expired_time")
        private long expiredTime;

        @Expose
        @SerializedName("mobile_only")
        private int mobileOnly;

        @Expose
        @SerializedName("usable_channel")
        private String usableChannel;

        @Expose
        @SerializedName("use_time")
        private long useTime;

        @Expose
        @SerializedName("usable_game")
        private String usableGame;

        @Expose
        @SerializedName("coupon_type_desc")
        private String typeDesc;

        @Expose
        @SerializedName("show_redot")
        private int showRedot;

        @Expose
        @SerializedName("discount")
        private int discount;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getValue() {
            return value;
        }

        public int getMinimumCharges() {
            return minimumCharges;
        }

        public long getBeginUseTime() {
            return beginUseTime;
        }

        public long getExpiredTime() {
            return expiredTime;
        }

        public String getUsableGame() {
            return usableGame;
        }

        /**
         * Only the value 1 counts as mobile-only; 0, 2 or any other value returns false.
         */
        public boolean isMobileOnly() {
            return mobileOnly == 1;
        }

        /**
         * Returns an empty string in place of null, so callers can compare or display it without a
         * null check.
         */
        public String getUsableChannel() {
            return usableChannel == null ? "" : usableChannel;
        }

        public String getTypeDesc() {
            return typeDesc;
        }

        public int getShowRedot() {
            return showRedot;
        }

        public long getUseTime() {
            return useTime;
        }

        public int getDiscount() {
            return discount;
        }
    }
}
