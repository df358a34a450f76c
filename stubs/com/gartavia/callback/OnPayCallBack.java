/*
 * Stand-in, not product code: the aggregator host SDK's OnPayCallBack (channel pay result).
 */
package com.gartavia.callback;

public interface OnPayCallBack {
    void onPaySuccess(String info);

    void onPayFailed(String code, String msg, String channelCode);
}
