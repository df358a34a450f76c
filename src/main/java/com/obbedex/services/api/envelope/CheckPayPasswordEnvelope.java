package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

/**
 * Pay password check. On code 2102 the password was wrong and the counts tell how many tries were
 * used and are left.
 */
public class CheckPayPasswordEnvelope extends Envelope {
    /**
     * These counts carry meaning with code 2102.
     */
    @Expose
    @SerializedName("error_count")
    public int errorCount;

    @Expose
    @SerializedName("remain_chance")
    public int remainChance;

    /**
     * A ticket for the next step, such as changePayPassword, after a correct password.
     */
    @Expose
    @SerializedName("ticket")
    public String ticket;
}
