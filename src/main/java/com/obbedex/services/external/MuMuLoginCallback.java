package com.obbedex.services.external;

/**
 * 登录回调，code 0 成功，1 取消
 */
public interface MuMuLoginCallback {
    /**
     * Called for both success and cancel, so check info.getCode() first.
     */
    void onEvent(MuMuLoginInfo info);
}
