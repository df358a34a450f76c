/*
 * Each channel reports its own init result through this interface.
 */
package com.netease.ntunisdk.matrixsdk.api;

/**
 * 初始化回调，code 1 成功；failChannels 为初始化失败的渠道
 */
public interface SDKInitCallBack {
    void initCallBack(int code, String msg, SDKChannelEnum[] failChannels);
}
