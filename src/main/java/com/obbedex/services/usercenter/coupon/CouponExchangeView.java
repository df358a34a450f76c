/*
 * Shows a coupon-code field and a submit button, and redeems the entered code through the API. The
 * button is enabled only while the trimmed text is non-empty. A button tap, or an Enter key event
 * carrying the send or null IME action, sends the trimmed code to exchange. On success, the
 * redeemed item (if any) goes to the registered listener and a short toast is shown. The loading
 * dialog is dismissed on both success and failure. The view's context is cast to Activity for the
 * dialog and the callback.
 */
package com.obbedex.services.usercenter.coupon;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.CouponsEnvelope;
import com.obbedex.services.api.envelope.CouponsExchangeEnvelope;
import com.obbedex.services.api.network.ResponseCallback;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.view.LoadingDialog;
import com.obbedex.services.view.ToastHelper;

public class CouponExchangeView extends FrameLayout {

    private EditText codeInput;
    private TextView submitButton;

    private OnCouponExchangeListener listener;

    public CouponExchangeView(Context context) {
        this(context, null);
    }

    public CouponExchangeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CouponExchangeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View.inflate(context, ResourceHelper.LayoutRes.couponItemExchangeLayout, this);

        codeInput = findViewById(ResourceHelper.IdRes.ucCouponExchangeCodeId);
        submitButton = findViewById(ResourceHelper.IdRes.ucCouponExchangeBtnId);

        // Button state follows the input on every change. For example, "  " trims to length 0 and
        // disables the button, while " A1 " enables it.
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean hasContent = s != null && s.toString().trim().length() > 0;
                submitButton.setEnabled(hasContent);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Only real key events are handled. An IME action delivered with a null event does nothing
        // here. Returning false keeps the framework's default handling for the action.
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_NULL)) {
                        exchange(codeInput.getText().toString().trim());
                    }
                }
                return false;
            }
        });
        // Both send paths trim the text, so leading or trailing spaces never reach the API.
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exchange(codeInput.getText().toString().trim());
            }
        });
    }

    /**
     * The field is cleared before the request. Through the text watcher, this disables the button
     * again until new text is typed, so a second tap cannot resend the same code.
     */
    private void exchange(String code) {
        final LoadingDialog dialog = LoadingDialog.buildLoadingDialog(getActivity());
        codeInput.setText("");
        MumuApi.getInstance().exchangeCoupon(code, new ResponseCallback(getActivity()) {
            @Override
            public void onSuccess(Object response) {
                onExchangeSuccess((CouponsExchangeEnvelope) response);
            }

            // Not an override: it is reached only from onSuccess, which casts the untyped response
            // to the exchange envelope.
            public void onExchangeSuccess(CouponsExchangeEnvelope data) {
                dialog.dismiss();
                final CouponsEnvelope.Item item = data.getInfo();
                // A missing item or a missing listener still shows the success toast below.
                if (item != null && listener != null) {
                    listener.onExchanged(item);
                }
                ToastHelper.buildToast(
                        getContext(),
                        getContext().getString(ResourceHelper.StringRes.couponSuccessExchange),
                        Toast.LENGTH_SHORT
                ).show();
            }

            // The base callback's failure handling runs first, then the dialog is closed. The
            // field stays empty either way.
            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                dialog.dismiss();
            }
        });


    }

    /**
     * A context that is not an Activity fails the cast with ClassCastException. The null branch
     * only covers a missing context.
     */
    public Activity getActivity() {
        return getContext() != null ? (Activity) getContext() : null;
    }

    /**
     * Returns this for chaining. A later call replaces the earlier listener, and passing null
     * stops notifications.
     */
    public CouponExchangeView setOnCouponExchangeListener(OnCouponExchangeListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnCouponExchangeListener {
        void onExchanged(CouponsEnvelope.Item item);
    }

}
