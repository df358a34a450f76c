/*
 * Binds only the "uid" key of the user post's answer.
 */
package com.netease.yofun.network.data;

import com.netease.yofun.network.annotation.Expose;
import com.netease.yofun.network.annotation.SerializedName;

public class UserResponse extends Response {

    // hub uid
    @Expose
    @SerializedName("uid")
    private String uid;

    public String getUid() {
        return uid;
    }
}
