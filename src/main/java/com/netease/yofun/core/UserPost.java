/*
 * A Post of the user params that keeps the UserInfo and the callback as fields. The success and
 * fail handlers built in the constructor can then reach them through the post they are given.
 */
package com.netease.yofun.core;

import com.netease.yofun.external.data.UserInfo;
import com.netease.yofun.network.data.UserResponse;
import com.netease.yofun.network.request.Post;

import java.util.HashMap;

class UserPost extends Post<UserResponse> {

    final HashMap params;
    final UserInfo userInfo;
    final UserApi.UserInfoCallback callback;

    UserPost(
            String url,
            HashMap params,
            UserInfo userInfo,
            UserApi.UserInfoCallback callback
            ) {
        super(url);
        this.params = params;
        this.userInfo = userInfo;
        this.callback = callback;

        mContent = this.params;
        mSuccess = new UserPostSuccess(this);
        mFail = new UserPostFail(this);
    }
}
