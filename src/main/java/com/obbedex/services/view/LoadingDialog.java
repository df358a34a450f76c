package com.obbedex.services.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.obbedex.services.util.ResourceHelper;

/**
 * 功能: 加载对话框
 */
public class LoadingDialog extends Dialog {
    private TextView messageView;

    /**
     * Show the loading dialog.
     */
    public static LoadingDialog buildLoadingDialog(Activity activity) {
        return buildLoadingDialog(activity, null);
    }

    /**
     * Show the loading dialog.
     *
     * @param message extra message to show in dialog
     */
    public static LoadingDialog buildLoadingDialog(Activity activity, String message) {
        // Every builder shows the dialog immediately. A null or empty message falls back to the
        // ResourceHelper.StringRes.loading text.
        return new LoadingDialog(activity, ResourceHelper.StyleRes.progressDialogNoBackgroundDimStyle)
                .setMessage(TextUtils.isEmpty(message) ? activity.getResources().getString(ResourceHelper.StringRes.loading) : message)
                .showDialog();
    }

    /**
     * Show the loading dialog.
     *
     * @param messageKey message key in string resource file.
     */
    public static LoadingDialog buildLoadingDialog(Activity activity, int messageKey) {
        // The int overload has no fallback. messageKey must be a valid string resource.
        return new LoadingDialog(activity, ResourceHelper.StyleRes.progressDialogNoBackgroundDimStyle)
                .setMessage(messageKey)
                .showDialog();
    }

    private LoadingDialog(Context context, int theme) {
        super(context, theme);
        // messageView can be looked up only after setContentView.
        setContentView(ResourceHelper.LayoutRes.progressDialogLayout);
        // Not cancelable, so back and outside taps do not close it. Callers must dismiss it.
        setCancelable(false);
        messageView = (TextView) findViewById(ResourceHelper.IdRes.alertTextId);
    }

    public LoadingDialog setMessage(int messageKey) {
        messageView.setText(messageKey);
        return this;
    }

    public LoadingDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    private LoadingDialog showDialog() {
        show();
        return this;
    }
}
