/*
 * Stand-in, not product code: the pay plugin host's result callback.
 */
package com.netease.mpay.plugin;

public interface Callback {
    void invoke(int retCode, String args);
}
