package com.netease.ntunisdk.matrixsdk.api;

/**
 * 二维码支付由应用展示时，返回 true 才继续轮询订单状态
 */
public interface SDKQrStatusCallBack {
    /**
     * Only the ten-argument pay passes this interface on. The nine-argument pay passes null.
     */
    boolean canQueryStatus();
}
