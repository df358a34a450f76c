package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

/**
 * A WeChat QR code image url and the ticket that is polled until the code is scanned.
 */
public class WechatQrcodeEnvelope extends Envelope {
    @Expose
    @SerializedName("qrcode_url")
    private String qrcodeUrl;

    /**
     * Keep this for polling. The verify answer brings its own ticket for the next step.
     */
    @Expose
    @SerializedName("ticket")
    private String wechatTicket;

    public String getQrcodeUrl() {
        return qrcodeUrl;
    }

    public String getWechatTicket() {
        return wechatTicket;
    }
}
