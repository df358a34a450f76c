/*
 * Reads the info key of an exchange response into a CouponsEnvelope.Item, alongside the base code
 * and message.
 */
package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

/**
 * The coupon given for an exchange code.
 */
public class CouponsExchangeEnvelope extends Envelope {
    @Expose
    @SerializedName("info")
    private CouponsEnvelope.Item info;

    public CouponsEnvelope.Item getInfo() {
        return info;
    }
}
