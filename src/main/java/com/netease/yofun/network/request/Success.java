package com.netease.yofun.network.request;

/**
 * Called on the main thread with the bound response.
 */
public interface Success<T> {
    /**
     * response is the bound subclass, e.g. a ConfigResponse for ConfigPost.
     */
    void onSuccess(T response);
}
