/*
 * Turns an asynchronous web verification into a blocking call that returns an auth token. verify
 * posts WebVerifyRunnable to the activity's UI thread, which registers a callback with the handler
 * from MuMuApiImpl and opens the verify URL in MultiLaunchActivity. Meanwhile the calling thread
 * waits on mVerifyLock. onSuccess stores the token and wakes the waiter; onCancel wakes it with
 * the result still null.
 */
package com.obbedex.services.view.webview;

import android.app.Activity;

import com.obbedex.services.activity.MultiLaunchActivity;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.login.WebVerifyFragment;
import com.obbedex.services.util.DebugLog;

public class WebVerifier {
    public static String verify(Activity activity, String url, boolean cancelable) {
        return new WebVerifier(activity, url, cancelable).startVerify();
    }

    private Activity mActivity;
    private String mVerifyUrl;
    private boolean mCancelable;
    private final Object mVerifyLock = new Object();
    private String mVerifyResult = null;

    private WebVerifier(Activity activity, String url, boolean cancelable) {
        mActivity = activity;
        mVerifyUrl = url;
        mCancelable = cancelable;
    }

    /**
     * Blocks its thread until a callback calls notify, so it is meant for a worker thread rather
     * than the activity's UI thread. An interrupt is only logged, and the current result is
     * returned, which is null if none arrived.
     */
    private String startVerify() {
        mActivity.runOnUiThread(new WebVerifyRunnable());
        synchronized (mVerifyLock) {
            try {
                mVerifyLock.wait();
            } catch (InterruptedException e) {
                DebugLog.logException(e);
            }
        }
        return mVerifyResult;
    }

    private class WebVerifyRunnable implements Runnable {
        @Override
        public void run() {
            MuMuApiImpl.getInstance().getHandler().setVerifyCallback(new WebVerifyFragment.VerifyListener() {
                @Override
                public void onSuccess(String authToken) {
                    synchronized (mVerifyLock) {
                        mVerifyResult = authToken;
                        mVerifyLock.notify();
                    }
                }

                @Override
                public void onCancel() {
                    synchronized (mVerifyLock) {
                        mVerifyLock.notify();
                    }
                }
            });
            MultiLaunchActivity.startUrlCancelable(mActivity, mVerifyUrl, mCancelable);
        }
    }
}
