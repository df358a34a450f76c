package com.netease.yofun.core;

import com.netease.yofun.external.data.UserInfo;

import java.util.HashMap;

/**
 * Callback types of the config and user steps, and the user post that turns a channel login into
 * a hub uid.
 */
class UserApi {

    interface ResultCallback {
        void onDeviceResult(int result, String message);
    }

    interface UserInfoCallback {
        void onUserInfo(int result, String message, UserInfo userInfo);
    }

    /**
     * Posts the channel's uid and token; UserPostSuccess stores the hub uid from the answer.
     */
    static void postUser(UserInfo userInfo, UserInfoCallback callback) {
        // The server reads these exact keys, channel_uid and channel_token.
        HashMap<String, Object> params = new HashMap<>();
        params.put("channel_uid", userInfo.getUid());
        params.put("channel_token", userInfo.getToken());
        // send() returns at once. The result arrives later through UserPostSuccess or
        // UserPostFail.
        new UserPost("https://api.example/api/v1/user", params, userInfo, callback).send();
    }
}
