package com.netease.yofun.external;

import com.netease.yofun.core.ApiDelegate;

/**
 * Entry point of the hub: every caller shares the one ApiDelegate, which forwards to the plugin
 * and fans its results out to the registered HubAction listeners.
 */
public final class Api {

    /**
     * Created when Api loads, so every caller shares this one delegate.
     */
    private static final HubApi INSTANCE = new ApiDelegate();

    private Api() {
    }

    public static HubApi getInstance() {
        return INSTANCE;
    }
}
