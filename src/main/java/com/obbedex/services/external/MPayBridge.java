/*
 * Holds one MPayController for the whole process, created lazily by getInstance, and registers an
 * MPayPluginExecutor through it. NCallback adapts the plugin's Callback to a
 * MPayController.PayCallback and forwards a result at most once.
 */
package com.obbedex.services.external;

import com.obbedex.services.core.MPayController;
import com.netease.mpay.plugin.Callback;
import com.netease.mpay.plugin.MPayPluginExecutor;

public final class MPayBridge {

    public static MPayBridge getInstance() {
        if (sInstance == null) {
            synchronized (MPayController.class) {
                if (sInstance == null) {
                    sInstance = new MPayBridge();
                }
            }
        }
        return sInstance;
    }

    public void registerExecutor(MPayPluginExecutor executor) {
        getImpl().setExecutor(executor);
    }

    public final MPayController getImpl() {
        return impl;
    }

    private static MPayBridge sInstance;
    private final MPayController impl;

    /**
     * Each construction builds its own controller, while getInstance keeps a single shared bridge.
     */
    public MPayBridge() {
        impl = new MPayController();
    }

    public static final class NCallback implements Callback {
        public NCallback(MPayController.PayCallback callback) {
            mCallback = callback;
        }

        @Override
        public void invoke(int retCode, String args) {
            if (mCallback != null) {
                mCallback.onResult(retCode, args);
            }
            // Clearing the reference turns later invoke calls into no-ops, so the wrapped callback
            // sees only the first result.
            mCallback = null;
        }

        private MPayController.PayCallback mCallback;
    }

}
