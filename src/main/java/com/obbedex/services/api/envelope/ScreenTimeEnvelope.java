package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

/**
 * Screen time answer for minors: the minutes left and the notice to show. The user token is not
 * from the response; the caller sets it to remember whose answer this is.
 */
public class ScreenTimeEnvelope extends Envelope {
    @Expose
    @SerializedName("screen_time_info")
    private ScreenTimeInfo screenTimeInfo;

    /**
     * Unlike the other fields it has no Expose or SerializedName, so it stays null until
     * setUserToken is called.
     */
    private String userToken;

    public ScreenTimeInfo getScreenTimeInfo() {
        return screenTimeInfo;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public static class ScreenTimeInfo {
        @Expose
        @SerializedName("remain_time")
        private long remainTime;

        @Expose
        @SerializedName("notice")
        private String notice;

        public long getRemainTime() {
            return remainTime;
        }

        public String getNotice() {
            return notice;
        }
    }
}
