package com.netease.yofun.network.request;

/**
 * Called on the main thread with a hub result code (9000, 9002, 9003, 9006).
 */
public interface Fail {
    /**
     * Branch on code. message is only a description.
     */
    void onFail(int code, String message);
}
