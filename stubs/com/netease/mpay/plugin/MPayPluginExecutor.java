/*
 * Stand-in, not product code: the executor type the pay plugin host registers with the SDK.
 */
package com.netease.mpay.plugin;

public interface MPayPluginExecutor {
    Action getAction();

    boolean isSupport();

    void execute(String session, Callback callback);
}
