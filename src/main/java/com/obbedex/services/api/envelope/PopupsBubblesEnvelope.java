/*
 * Holds a red-dot flag, a popup url and a list of bubble entries, each with text, a link and an
 * integer type.
 */
package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

import java.util.ArrayList;

public class PopupsBubblesEnvelope extends Envelope {
    @Expose
    @SerializedName("show_reddot")
    public int showRedDot;

    @Expose
    @SerializedName("popup_url")
    public String popupUrl;

    /**
     * Starts as an empty list instead of null, so code that reads it before or without a parsed
     * value can iterate without a null check.
     */
    @Expose
    @SerializedName("bubbles_info")
    public ArrayList<BubblesInfo> items = new ArrayList<BubblesInfo>();

    /**
     * The BUBBLES_TYPE constants name the values 1 to 7 for bubbleType.
     */
    public static class BubblesInfo {
        public static final int BUBBLES_TYPE_COUPON_GET = 1;
        public static final int BUBBLES_TYPE_GIFT = 2;
        public static final int BUBBLES_TYPE_COUPON_TO_GET = 3;
        public static final int BUBBLES_TYPE_VIP_COUPON_TO_UP = 4;
        public static final int BUBBLES_TYPE_VIP_COUPON_TO_BIRTHDAY = 5;
        public static final int BUBBLES_TYPE_COUPON_EXPIRE = 6;
        public static final int BUBBLES_TYPE_NOTIFY = 7;

        @Expose
        @SerializedName("text")
        public String tips;

        @Expose
        @SerializedName("url")
        public String url;

        @Expose
        @SerializedName("bubble_type")
        public int bubbleType;
    }
}
