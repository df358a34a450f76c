/*
 * Passes a failed user post to its callback with the hub code, together with the request's
 * userInfo, so the caller still knows which user failed.
 */
package com.netease.yofun.core;

import com.netease.yofun.network.request.Fail;

class UserPostFail implements Fail {

    final UserPost post;

    UserPostFail(UserPost post) {
        this.post = post;
    }

    @Override
    public void onFail(int code, String message) {
        if (post.callback != null) {
            post.callback.onUserInfo(code, message, post.userInfo);
        }
    }
}
