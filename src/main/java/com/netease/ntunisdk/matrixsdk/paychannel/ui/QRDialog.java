/*
 * Builds the QR dialog on top of BaseDialog. The constructor stores the bitmap and connects
 * cancellation, and the overridden hooks supply a themed Dialog sized to its content plus a plain
 * ImageView showing the bitmap. The constructor uses mDialog right after super returns, so
 * BaseDialog must have created it by then.
 */
package com.netease.ntunisdk.matrixsdk.paychannel.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * 展示支付二维码的对话框，用户取消（返回键等）时通知 QRDialogOnCancelListener
 */
public class QRDialog extends BaseDialog {
    private Bitmap mBitmap;

    public interface QRDialogOnCancelListener {
        void onCancel(DialogInterface dialog);
    }

    public QRDialog(Activity activity, Bitmap bitmap, final QRDialogOnCancelListener listener) {
        super(activity);
        this.mBitmap = bitmap;
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A null listener is allowed, and cancelling then only closes the dialog.
                if (listener != null) {
                    listener.onCancel(dialog);
                }
            }
        });
    }

    @Override
    protected int getDialogWidth() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected int getDialogHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected Dialog initDialog() {
        // The style is looked up by name at runtime through getResId, so it must exist in the
        // app's style resources.
        return new Dialog(mActivity, getResId("UniSDKMatrixSDK_QrDialog", "style"));
    }

    @Override
    protected View initContentView() {
        ImageView imageView = new ImageView(mActivity);
        imageView.setBackgroundColor(Color.WHITE);
        imageView.setImageBitmap(mBitmap);
        return imageView;
    }
}
