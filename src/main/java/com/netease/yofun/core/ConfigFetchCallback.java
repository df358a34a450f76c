/*
 * Links device init to the config request. When device init succeeds it sends a ConfigPost, which
 * reads cache and callback back from this object. When it fails, it reports the device-init code
 * together with the cache as it was loaded from preferences.
 */
package com.netease.yofun.core;

class ConfigFetchCallback implements UserApi.ResultCallback {

    final ConfigLoader.ConfigCache cache;
    final ConfigLoader.ConfigCallback callback;
    final boolean forceRefresh;

    ConfigFetchCallback(
            ConfigLoader.ConfigCache cache,
            ConfigLoader.ConfigCallback callback,
            boolean forceRefresh
    ) {
        this.cache = cache;
        this.callback = callback;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public void onDeviceResult(int result, String message) {
        if (result == 0) {
            new ConfigPost(this, "https://api.example/api/v1/game/config").send();
        } else {
            if (callback != null) {
                callback.onResult(result, message, cache);
            }
        }
    }
}
