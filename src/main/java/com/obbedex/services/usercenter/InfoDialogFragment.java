/*
 * Shows a styled two-button prompt whose buttons either just close it or close it and run a single
 * confirm callback. The static show helper stores the callback before showing, and onViewCreated
 * wires the buttons.
 */
package com.obbedex.services.usercenter;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.view.MessageDialog;

/**
 * 类名：弹出提示对话框，需要用户确定行为。
 */
public class InfoDialogFragment extends DialogFragment {

    /**
     * Not restored when the dialog is recreated, so it is null-checked before use in the click handler below.
     */
    private DialogCallback callback;

    public interface DialogCallback {
        void onConfirm();
    }

    /**
     * Sets the callback before show, so it is in place when onViewCreated wires the buttons.
     */
    public static void show(FragmentActivity activity, DialogCallback callback) {
        InfoDialogFragment dialog = new InfoDialogFragment();
        dialog.setCallback(callback);
        dialog.show(activity.getSupportFragmentManager(), MessageDialog.class.getSimpleName());
        dialog.setCancelable(true);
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

        // Here inputButton1Id only dismisses, while inputButton2Id dismisses and then confirms.
        View dismissButton = view.findViewById(ResourceHelper.IdRes.inputButton1Id);
        View confirmButton = view.findViewById(ResourceHelper.IdRes.inputButton2Id);
        if (dismissButton != null) {
            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing before the callback runs lets the callback open other screens
                    // without this dialog staying on top.
                    dismiss();
                    if (callback != null) {
                        callback.onConfirm();
                    }
                }
            });
        }
    }

    private void setCallback(DialogCallback callback) {
        this.callback = callback;
    }
}
