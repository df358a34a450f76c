/*
 * Shows a small styled dialog with a message and one or two buttons, opened through one of two
 * static helpers. Each helper sets the mode, the message resource and, in the two-button case, a
 * callback before show, and onViewCreated reads those fields to decide which buttons appear and
 * what they call. Both buttons dismiss the dialog before calling the callback.
 */
package com.obbedex.services.usercenter;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.view.MessageDialog;

/**
 * 类名：弹出界面，通常用于确认或取消某些东西
 */
public class ConfirmDialogFragment extends DialogFragment {

    private ConfirmCallback callback;

    /**
     * Any value other than TYPE_ONLY_CONFIRM, including this empty default, leaves the confirm
     * button shown and wired.
     */
    private String type = "";

    /**
     * -1 means no message was set, and the layout's own text is then left in place.
     */
    private int messageRes = -1;

    public interface ConfirmCallback {

        void onConfirm();

        void onCancel();
    }

    //只需要点击确定的场合
    private static final String TYPE_ONLY_CONFIRM = "type_only_confirm";

    //通常情况下，需要点击确定、取消的场合
    private static final String TYPE_CONFIRM_AND_CANCEL = "type_confirm_and_cancel";

    /**
     * 显示只需要点击确定的dialog
     */
    public static void showConfirm(FragmentActivity activity, int messageRes) {
        // No callback is set here, so the remaining button only dismisses the dialog.
        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
        confirmDialogFragment.setType(TYPE_ONLY_CONFIRM);
        confirmDialogFragment.setMessageRes(messageRes);
        // The tag reuses MessageDialog's simple name, so this dialog shares that tag in the
        // fragment manager.
        confirmDialogFragment.show(activity.getSupportFragmentManager(), MessageDialog.class.getSimpleName());
        confirmDialogFragment.setCancelable(true);
    }

    /**
     * 显示点击确定、取消的dialog
     */
    public static void showConfirmAndCancel(FragmentActivity activity, int messageRes, ConfirmCallback callback) {
        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
        confirmDialogFragment.setType(TYPE_CONFIRM_AND_CANCEL);
        confirmDialogFragment.setMessageRes(messageRes);
        confirmDialogFragment.setCallback(callback);
        confirmDialogFragment.show(activity.getSupportFragmentManager(), MessageDialog.class.getSimpleName());
        confirmDialogFragment.setCancelable(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置样式. dialog的特殊样式
        setStyle(STYLE_NORMAL, ResourceHelper.StyleRes.confirmDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getContext(), ResourceHelper.LayoutRes.confirmQuitLayout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView messageTextView = (TextView) view.findViewById(ResourceHelper.IdRes.subtitleId);
        View clickConfirm = view.findViewById(ResourceHelper.IdRes.inputButton1Id);
        View clickCancel = view.findViewById(ResourceHelper.IdRes.inputButton2Id);
        // Both a missing subtitle view and an unset message skip setText.
        if (messageTextView != null&&messageRes!=-1) {
            messageTextView.setText(messageRes);
        }
        if (clickConfirm != null) {
            // In confirm-only mode the inputButton1Id view is hidden. The dialog is then closed
            // through the inputButton2Id view or, since it is cancelable, by back or an outside
            // touch.
            if (type.equals(TYPE_ONLY_CONFIRM)) {
                clickConfirm.setVisibility(View.GONE);
            } else {
                clickConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing first means the callback runs after the dialog has been asked
                        // to close, so a callback that opens another dialog does not stack it
                        // under this one.
                        dismiss();
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                });
            }
        }
        if (clickCancel != null) {
            clickCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            });
        }
    }

    private void setCallback(ConfirmCallback callback) {
        this.callback = callback;
    }

    private void setType(String type) {
        this.type = type;
    }

    private void setMessageRes(int messageRes) {
        this.messageRes = messageRes;
    }
}
