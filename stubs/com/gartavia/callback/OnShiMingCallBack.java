/*
 * Stand-in, not product code: the aggregator host SDK's OnShiMingCallBack (real-name check
 * result; no member is called).
 */
package com.gartavia.callback;

public interface OnShiMingCallBack {
}
