/*
 * Stand-in, not product code: the pay plugin host's action type (the host hands executors in).
 */
package com.netease.mpay.plugin;

public enum Action {
    PAY
}
