package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

/**
 * State of an SDK coin order: 4 paid, 2 and 3 failed, anything else still pending.
 */
public class SdkCoinPayOrderResultEnvelope extends Envelope {
    @Expose
    @SerializedName("data")
    public Data data;

    public static class Data {
        /**
         * 4 is paid, 2 and 3 failed. Any other value, including a missing one read as 0, is still
         * pending.
         */
        @Expose
        @SerializedName("status")
        public int status;
    }
}
