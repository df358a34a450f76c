/*
 * Stand-in, not product code: the aggregator host SDK's OnInitCallBack (channel init result).
 */
package com.gartavia.callback;

public interface OnInitCallBack {
    void onInitSuccess(String msg);
}
