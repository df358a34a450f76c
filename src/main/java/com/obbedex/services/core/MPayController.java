/*
 * Wraps an optional payment plugin executor that must be set before payments can run. The static
 * helpers go through the instance that MPayBridge holds. setExecutor keeps only a non-null
 * executor whose action is PAY. The support check and executePay report false instead of letting
 * any Throwable from the plugin escape, and the game callback is wrapped in MPayBridge.NCallback.
 */
package com.obbedex.services.core;

import com.obbedex.services.external.MPayBridge;

public final class MPayController {
    public interface PayCallback {
        void onResult(int status, String data);
    }

    public static boolean isPaySupported() {
        return MPayBridge.getInstance().getImpl().isExecutorSupported();
    }

    public static boolean payWithCallback(String params, PayCallback callback) {
        return MPayBridge.getInstance().getImpl().executePay(params, callback);
    }

    private com.netease.mpay.plugin.MPayPluginExecutor executor = null;

    /**
     * 使用已设置的支付插件执行支付。
     * @return 不支持或执行出错时返回false。
     */
    public final boolean executePay(String session, final PayCallback callback) {
        // This support check runs through the bridge's instance via the static helper.
        if(!isPaySupported()) {
            return false;
        }
        try {
            // This only probes that the plugin's callback class loads; a failure is printed and
            // execution still goes ahead.
            Class.forName("com.netease.mpay.plugin.Callback");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            executor.execute(session, new MPayBridge.NCallback(callback));
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public final void setExecutor(com.netease.mpay.plugin.MPayPluginExecutor executor) {
        if(executor == null) return;
        // An executor with any other action leaves a previously set executor in place.
        if(executor.getAction() == com.netease.mpay.plugin.Action.PAY) {
            this.executor = executor;
        }
    }

    public final boolean isExecutorSupported() {
        if(executor == null) return false;
        try {
            return executor.isSupport();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}
