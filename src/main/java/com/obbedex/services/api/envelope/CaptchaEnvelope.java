package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

/**
 * Ticket given for a checked SMS code or password, handed to the next step.
 */
public class CaptchaEnvelope extends Envelope {
    /**
     * Passed as the ticket argument of a following call, such as changeMobile or
     * changePasswordByTicket.
     */
    @Expose
    @SerializedName("ticket")
    public String ticket;
}
