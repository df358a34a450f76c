package com.obbedex.services.external;

/**
 * 支付回调，code 见 Const.PayResult
 */
public interface MuMuPayCallback {
    void onFinished(int code);
}
