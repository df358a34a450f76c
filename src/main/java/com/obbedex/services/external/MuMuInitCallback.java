/*
 * Game-side callback for SDK setup: success, failure and the answer to the privacy prompt.
 */
package com.obbedex.services.external;

/**
 * 初始化回调
 */
public interface MuMuInitCallback {
    void onSuccess();

    void onFailed();

    /**
     * 隐私协议弹窗的结果，agree为false时初始化不会继续
     */
    void onPrivacyResult(boolean agree);
}
