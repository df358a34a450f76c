package com.netease.ntunisdk.matrixsdk.api;

/**
 * 支付回调，code 0 失败，1 成功，2 结果未知，3 取消，4 二维码信息（other 为二维码内容）
 */
public interface SDKPayCallBack {
    /**
     * The unsupported-channel path uses code 0 with an empty other. Only code 4 carries QR
     * content.
     */
    void payCallBack(int code, String msg, String other);
}
