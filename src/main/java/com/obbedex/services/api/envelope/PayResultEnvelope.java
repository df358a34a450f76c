/*
 * Reply to a payment query, carrying an integer result code and the order id it refers to.
 */
package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

public class PayResultEnvelope extends Envelope {

    @Expose
    @SerializedName("pay_result")
    public int payResult;

    @Expose
    @SerializedName("order_id")
    public String orderId;
}
