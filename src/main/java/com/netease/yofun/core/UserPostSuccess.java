package com.netease.yofun.core;

import android.support.annotation.NonNull;

import com.netease.yofun.external.Api;
import com.netease.yofun.network.data.UserResponse;
import com.netease.yofun.network.request.Success;

/**
 * Stores the hub uid in both the global ApiInfo and the posted UserInfo, keeps the channel's uid
 * and token that the hub accepted for the order request, then reports success with code 0.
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
        Api.getInstance().getInfo().setChannelUid(post.userInfo.getUid());
        Api.getInstance().getInfo().setChannelToken(post.userInfo.getToken());
        post.userInfo.setUid(hubUid);
        if (post.callback != null) {
            post.callback.onUserInfo(0, "", post.userInfo);
        }
    }
}
