package com.obbedex.services.api.network;

import android.app.Activity;
import android.text.TextUtils;

import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.view.ToastHelper;

/**
 * Callback for requests whose answer goes straight to views, so the request runner calls it on
 * the main thread, through dispatch: code 0 goes to onSuccess (by default onResponse), 4001 to
 * handleSpecialError and other codes to onFailure; a request that got no answer goes to onFailure.
 */
public class ResponseCallback<T> implements NetworkCallback {
    private Activity activity;

    public ResponseCallback(Activity activity) {
        this.activity = activity;
    }

    /**
     * Called only by Observable, on the main thread, with a non-null Envelope.
     */
    void dispatch(Object result) {
        Envelope envelope = (Envelope) result;
        if (envelope.getCode() == 0) {
            onSuccess(result);
        } else if (envelope.getCode() == 4001) {
            handleSpecialError(envelope.getMsg());
        } else {
            onFailure(envelope.getMsg());
        }
    }

    @Override
    public void onSuccess(Object result) {
        // Unchecked. If T does not match the method's envelope type, the cast fails inside an
        // onResponse override.
        onResponse((T) result);
    }

    @Override
    public void onFailure(Exception e) {
        // The exception is dropped and a fixed connection message is shown. Without an activity
        // the message is null and onError shows nothing.
        onFailure(activity != null ? activity.getString(ResourceHelper.StringRes.loginErrorConnectServerFailed) : null);
    }

    public void onResponse(T data) {
    }

    public void onFailure(String message) {
        onError(message);
    }

    /**
     * Shows the reason as a toast while the activity is alive.
     */
    public void onError(String reason) {
        // A null or empty reason, or a finishing activity, shows nothing.
        if (activity != null && !activity.isFinishing() && !TextUtils.isEmpty(reason)) {
            ToastHelper.showToast(activity, reason);
        }
    }

    /**
     * Override to handle 4001. By default it only shows the message.
     */
    public void handleSpecialError(String msg) {
        onError(msg);
    }
}
