/*
 * Shows a cancellable confirmation dialog with a fixed alert message and calls a listener when the
 * confirm button is pressed. The static show() builds the fragment, stores the listener in a plain
 * field and shows it under a tag taken from MessageDialog's simple name. After that, onCreate
 * applies the dialog style, onCreateView inflates the layout, and onViewCreated wires the two
 * buttons. The listener is not put into the fragment arguments, so a dialog recreated by the
 * system has no listener.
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

public class ConfirmDialogFragment2 extends DialogFragment {

    private OnConfirmListener listener;

    public static void show(FragmentActivity host, OnConfirmListener listener){
        ConfirmDialogFragment2 dialog = new ConfirmDialogFragment2();
        dialog.setListener(listener);
        dialog.show(host.getSupportFragmentManager(), MessageDialog.class.getSimpleName());
        // setCancelable is called after show() has only queued the fragment transaction, so it is
        // set on the fragment before its dialog is created.
        dialog.setCancelable(true);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, ResourceHelper.StyleRes.confirmDialogStyle);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the root's layout parameters are not resolved
        // against the container.
        return View.inflate(getContext(), ResourceHelper.LayoutRes.confirmQuitLayout, null);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }
    /**
     * Each view lookup is null-checked, so a layout that lacks one of these ids simply skips that
     * step instead of crashing.
     */
    private void initView(View rootView){
        TextView contentTextView = rootView.findViewById(ResourceHelper.IdRes.subtitleId);
        View cancelButton = rootView.findViewById(ResourceHelper.IdRes.inputButton1Id);
        View confirmButton = rootView.findViewById(ResourceHelper.IdRes.inputButton2Id);
        if (contentTextView != null) {
            contentTextView.setText(ResourceHelper.StringRes.unbindWechatAlert);
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only closes the dialog; the listener is never called on this path.
                    dismiss();
                }
            });
        }
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Runs after dismiss(); the listener is not restored when the dialog is
                    // recreated, so it is null-checked.
                    if (listener != null) {
                        listener.onConfirm();
                    }

                }
            });
        }

    }

    private void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
