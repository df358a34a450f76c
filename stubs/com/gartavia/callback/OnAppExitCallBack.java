/*
 * Stand-in, not product code: the aggregator host SDK's OnAppExitCallBack (the channel confirmed
 * the game exit).
 */
package com.gartavia.callback;

public interface OnAppExitCallBack {
    void ChannelSDKExit();
}
