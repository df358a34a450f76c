package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

/**
 * WeChat verification result; code 1302 means the code is not scanned yet. The ticket goes on to
 * the next step.
 */
public class WechatVerifyEnvelope extends Envelope {
    /**
     * Read it only after a success, since on 1302 the QR code is still waiting for a scan.
     */
    @Expose
    @SerializedName("ticket")
    public String wechatTicket;
}
