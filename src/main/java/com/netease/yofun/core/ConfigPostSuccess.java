/*
 * Handles a config response. When the response carries a forbidden block, it is stored in the
 * shared cache and in preferences, and an empty appId turns the result into 9100 even though it is
 * still saved. Without that block, the cache is left as loaded and reported as success.
 */
package com.netease.yofun.core;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.yofun.external.Lgs;
import com.netease.yofun.network.data.ConfigResponse;
import com.netease.yofun.network.request.Success;

class ConfigPostSuccess implements Success<ConfigResponse> {

    final ConfigPost post;

    ConfigPostSuccess(ConfigPost post) {
        this.post = post;
    }

    @Override
    public void onSuccess(@NonNull ConfigResponse response) {
        if (response.getForbidden() != null) {
            int code = 0;
            post.owner.cache.saveResponse(response);
            if (TextUtils.isEmpty(response.getAppId())) {
                code = 9100;
                Lgs.e("Please check your AppId!");
            }
            if (post.owner.callback != null) {
                post.owner.callback.onResult(code, "", post.owner.cache);
            }
        } else {
            if (post.owner.callback != null) {
                post.owner.callback.onResult(0, "", post.owner.cache);
            }
        }
    }
}
