package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

/**
 * Order paid with SDK coins. On code 2102 the pay password was wrong, with the counts of tries.
 */
public class SdkCoinPayOrderEnvelope extends Envelope {
    /**
     * Read together with remainChance, and only when the code is 2102.
     */
    @Expose
    @SerializedName("error_count")
    public int errorCount;

    @Expose
    @SerializedName("remain_chance")
    public int remainChance;

    /**
     * An order id is mapped both here and inside data, so check both places.
     */
    @Expose
    @SerializedName("order_id")
    public String orderId;

    @Expose
    @SerializedName("data")
    public Data data;

    public static class Data {
        @Expose
        @SerializedName("order_id")
        public String orderId;
    }
}
