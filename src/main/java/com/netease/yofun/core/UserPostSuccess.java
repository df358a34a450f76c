package com.netease.yofun.core;

import android.support.annotation.NonNull;

import com.netease.yofun.external.Api;
import com.netease.yofun.network.data.UserResponse;
import com.netease.yofun.network.request.Success;

/**
 * Stores the hub uid in both the global ApiInfo and the posted UserInfo, then reports success with
 * code 0.
 */
class UserPostSuccess implements Success<UserResponse> {

    final UserPost post;

    UserPostSuccess(UserPost post) {
        this.post = post;
    }

    @Override
    public void onSuccess(@NonNull UserResponse response) {
        String hubUid = response.getUid();
        Api.getInstance().getInfo().setHubUid(hubUid);
        post.userInfo.setUid(hubUid);
        if (post.callback != null) {
            post.callback.onUserInfo(0, "", post.userInfo);
        }
    }
}
