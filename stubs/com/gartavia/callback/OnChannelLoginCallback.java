/*
 * Stand-in, not product code: the aggregator host SDK's OnChannelLoginCallback (channel login
 * result, and a logout started inside the channel SDK).
 */
package com.gartavia.callback;

import com.gartavia.utils.ChannelUserInfo;

public interface OnChannelLoginCallback {
    void onLoginSuccess(ChannelUserInfo info);

    void onLoginFailed(String code, String msg, String channelCode);

    void onLogoutSuccess(String msg);
}
