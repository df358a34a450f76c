/*
 * Shows a title-less message dialog with up to two buttons, built from a custom layout found
 * through ResourceHelper. Builder collects settings into a Params object, and create builds a
 * MessageDialog and applies them in this order: message, negative button, positive button, cancel
 * flags and cancel listener. setButton is what reveals a button and wires its click. A click
 * always dismisses the dialog before the caller's listener, if any, is told which button was
 * pressed.
 */
package com.obbedex.services.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obbedex.services.util.ResourceHelper;

public class MessageDialog extends Dialog {
    /**
     * Settings holder filled by Builder; a button text left null means that button is not set up,
     * and cancelable starts as true.
     */
    public static class Params {
        public Context context;
        public CharSequence message;
        public CharSequence positiveText;
        public OnClickListener positiveListener;
        public CharSequence negativeText;
        public OnClickListener negativeListener;
        /**
         * Builder has no setter for this; create hands whatever it holds to setOnCancelListener.
         */
        public OnCancelListener cancelListener;
        public boolean cancelable = true;
    }

    public static class Builder {
        Params params;

        public Builder(Context context) {
            params = new Params();
            params.context = context;
        }

        /**
         * Resolves the resource id at once through the builder's context, so that context must be
         * non-null by now.
         */
        public Builder setMessage(int messageId) {
            params.message = params.context.getText(messageId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            params.message = message;
            return this;
        }

        /**
         * Text is resolved now; the listener may be null, and then a tap only dismisses the
         * dialog, because setButton skips a null listener.
         */
        public Builder setPositiveButton(int textId, OnClickListener listener) {
            params.positiveText = params.context.getText(textId);
            params.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, OnClickListener listener) {
            params.negativeText = params.context.getText(textId);
            params.negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        public MessageDialog create() {
            final MessageDialog dialog = new MessageDialog(params.context);
            dialog.setMessage(params.message);
            // A button is set up only when its text is non-empty (TextUtils.isEmpty treats null
            // and "" alike); otherwise it keeps the visibility the constructor gave it.
            if (!TextUtils.isEmpty(params.negativeText)) {
                dialog.setButton(BUTTON_NEGATIVE, params.negativeText, params.negativeListener);
            }
            if (!TextUtils.isEmpty(params.positiveText)) {
                dialog.setButton(BUTTON_POSITIVE, params.positiveText, params.positiveListener);
            }
            dialog.setCancelable(params.cancelable);
            // A cancelable dialog also closes on a touch outside its window; with cancelable false
            // this call is skipped.
            if (params.cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(params.cancelListener);
            return dialog;
        }

        /**
         * Same as create followed by show, returning the shown dialog so the caller can dismiss it
         * later.
         */
        public MessageDialog show() {
            final MessageDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }

    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;

    protected MessageDialog(Context context) {
        super(context);
        // requestWindowFeature must come before setContentView, because Android rejects feature
        // requests once content is set. The transparent window background leaves only the layout's
        // own drawing visible.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceHelper.LayoutRes.alertLayout);
        Window win = getWindow();
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        messageView = (TextView) findViewById(ResourceHelper.IdRes.alertTextId);

        // Defaults before Builder applies settings: the negative button stays hidden until
        // setButton reveals it, and the positive button is shown.
        negativeButton = (Button) findViewById(ResourceHelper.IdRes.alertCancelId);
        negativeButton.setVisibility(View.GONE);

        positiveButton = (Button) findViewById(ResourceHelper.IdRes.alertConfirmId);
        positiveButton.setVisibility(View.VISIBLE);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    /**
     * which must be BUTTON_NEGATIVE or BUTTON_POSITIVE; any other value matches no case and
     * changes nothing.
     */
    public void setButton(int which, CharSequence title, final OnClickListener clickListener) {
        switch (which) {
            case BUTTON_NEGATIVE:
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setText(title);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses before the listener runs, so the dialog closes even when no
                        // listener was given; the listener receives this dialog and
                        // BUTTON_NEGATIVE.
                        MessageDialog.this.dismiss();
                        if (clickListener != null) {
                            clickListener.onClick(MessageDialog.this, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });
                break;
            case BUTTON_POSITIVE:
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setText(title);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageDialog.this.dismiss();
                        if (clickListener != null) {
                            clickListener.onClick(MessageDialog.this, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
                break;
        }
    }
}
