/*
 * Stand-in, not product code: the aggregator host SDK's OnLogoutCallBack (result of a logout or
 * account switch the aggregator asked for).
 */
package com.gartavia.callback;

public interface OnLogoutCallBack {
    void onLogoutSuccess(String msg);
}
