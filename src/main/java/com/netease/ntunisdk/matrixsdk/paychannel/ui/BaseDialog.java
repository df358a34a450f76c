/*
 * Template for an Android dialog whose subclass supplies the Dialog, its content view and its
 * window size. The Dialog is built in the constructor. The content view is built on the first
 * show() and reused afterwards, so later calls only display it again.
 */
package com.netease.ntunisdk.matrixsdk.paychannel.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseDialog {
    protected Activity mActivity;
    protected Dialog mDialog;
    protected View mContentView;

    public BaseDialog(Activity activity) {
        this.mActivity = activity;
        // initDialog runs inside this constructor, before any subclass field initializer or
        // constructor body, so an override can rely only on mActivity.
        mDialog = initDialog();
    }

    public void show() {
        if (mContentView == null) {
            mContentView = initContentView();
            mDialog.setContentView(mContentView);
            setDialogWindowAttributes();
        }

        mDialog.show();
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void setDialogWindowAttributes() {
        Window window = mDialog.getWindow();

        WindowManager.LayoutParams params =  window.getAttributes();
        params.width = this.getDialogWidth();
        params.height = this.getDialogHeight();
        window.setAttributes(params);
    }

    protected abstract int getDialogWidth();

    protected abstract int getDialogHeight();

    protected abstract Dialog initDialog();

    protected abstract View initContentView();


    /**
     * Returns 0 when no resource with this name and type exists in the activity's package.
     */
    protected int getResId(String name, String type) {
        return mActivity.getResources().getIdentifier(name, type, mActivity.getPackageName());
    }
}
