package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

/**
 * Consume limit check for minors. An empty notice means the payment is allowed.
 */
public class ConsumeLimitEnvelope extends Envelope {
    @Expose
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @Expose
        @SerializedName("notice")
        private String notice;

        public String getNotice() {
            return notice;
        }
    }
}
