package com.netease.yofun.core;

import com.netease.yofun.network.data.ConfigResponse;
import com.netease.yofun.network.request.Fail;
import com.netease.yofun.network.request.Post;

/**
 * Fetches the game config for the app id in the headers; a failure is reported with the cached
 * config.
 */
class ConfigPost extends Post<ConfigResponse> {

    final ConfigFetchCallback owner;

    ConfigPost(final ConfigFetchCallback owner, String url) {
        super(url);
        this.owner = owner;
        // ConfigPostSuccess receives this post so that it can reach owner.
        mSuccess = new ConfigPostSuccess(this);
        mFail = new Fail() {
            @Override
            public void onFail(int code, String message) {
                // With no callback, the failure is dropped. owner.cache is passed on as it is.
                if (owner.callback != null) {
                    owner.callback.onResult(code, message, owner.cache);
                }
            }
        };
    }
}
