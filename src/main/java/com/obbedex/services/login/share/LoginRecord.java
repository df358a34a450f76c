/*
 * A plain holder for one login row read back from the provider. gameUserId and timestamp can be
 * set but have no getters.
 */
package com.obbedex.services.login.share;

public class LoginRecord {
    private String gameUserId;
    /**
     * Zero when unset; the remove methods delete by id only when it is positive, and by mobile
     * otherwise.
     */
    private int userId;
    private String mobile;
    private String timestamp;
    private String platformToken;

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getPlatformToken() {
        return platformToken;
    }

    public void setPlatformToken(String platformToken) {
        this.platformToken = platformToken;
    }

}
