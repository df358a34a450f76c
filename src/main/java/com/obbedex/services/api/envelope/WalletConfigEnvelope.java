/*
 * Wraps the wallet tab answer in a data object whose coin and coupon members share the Tab type,
 * so a field added to Tab is read for both tabs.
 */
package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

/**
 * Which wallet tabs (coin recharge, coupons) are on, their unread counts and the selected one.
 */
public class WalletConfigEnvelope extends Envelope {
    @Expose
    @SerializedName("data")
    public Data data;

    public static class Data {
        @Expose
        @SerializedName("coin")
        public Tab coin;

        @Expose
        @SerializedName("coupon")
        public Tab coupon;
    }

    public static class Tab {
        @Expose
        @SerializedName("enabled")
        public boolean enabled;

        @Expose
        @SerializedName("unread_count")
        public int unReadCount;

        /**
         * Each Tab holds its own selection flag, read from is_selected, separately for coin and
         * coupon.
         */
        @Expose
        @SerializedName("is_selected")
        public boolean isSelected;
    }
}
