/*
 * Receives the user's choice in the exit dialog, either confirm or cancel.
 */
package com.obbedex.services.external;

/**
 * 退出弹窗回调
 */
public interface MuMuQuitCallback {
    void onConfirm();

    void onCancel();
}
