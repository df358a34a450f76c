/*
 * Turns a TextView into the send-code button of an input form. A click first requires the optional
 * protocol checkbox to be checked. It then reads the account from the bound EditText, sends the
 * SMS code request, disables the button and starts a 120-second countdown that controls the
 * enabled state until it stops. While no countdown runs, the button is enabled only when the bound
 * input has text. requestSmsCode makes sure a device id is stored before sendSmsRequest chooses a
 * phone-based or scene-only request, and results are reported through SendResultListener.
 */
package com.obbedex.services.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.DeviceEnvelope;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.login.LoginHelper;
import com.obbedex.services.util.AnalyticsReporter;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.CaptchaCountdown;
import com.obbedex.services.util.ResourceHelper.ColorRes;
import com.obbedex.services.util.ResourceHelper.StringRes;
import com.obbedex.services.util.SimpleTextWatcher;
import com.obbedex.services.util.UiUtil;
import com.obbedex.services.util.analytics.SensorsTracker;

/**
 * 登录界面验证码按钮
 */
public class MuMuCaptchaButton extends TextView {
    /**
     * Null until the first send, and each send replaces it with a new countdown; the text watcher
     * and the detach handling check it for null.
     */
    private CaptchaCountdown countDownHelper;
    /**
     * Set only by enableLoginMode; its only effect is one extra analytics event after a successful
     * send.
     */
    private boolean fromLogin = false;
    private EditText editText;
    /**
     * Paint for the thin divider bar drawn at the left edge, in the globalWhite color.
     */
    private final Paint paint = new Paint();
    private SendResultListener sendListener;
    private final int countDownColor;
    private final int enabledColor;
    private final int disabledColor;
    private String scene;
    ProtocolCheckBoxView protocolCheckBox;
    /**
     * True only after setScene, which lets sendSmsRequest send a scene-only request when there is
     * no phone number.
     */
    private boolean sceneOnly;
    private boolean stateEnabled = true;

    public MuMuCaptchaButton(Context context) {
        this(context, null);
    }

    public MuMuCaptchaButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MuMuCaptchaButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);//抗锯齿
        paint.setStyle(Paint.Style.FILL);  //绘图样式，对于设实心圆
        paint.setDither(true); //设置防抖动
        paint.setColor(context.getResources().getColor(ColorRes.globalWhite)); //设置画笔颜色
        countDownColor = getResources().getColor(ColorRes.globalDisEnable);
        enabledColor = getResources().getColor(ColorRes.globalBrand1);
        disabledColor = getResources().getColor(ColorRes.globalBrand4);
        super.setTextColor(enabledColor);
        super.setText(StringRes.loginButtonCaptcha);
        super.setGravity(Gravity.CENTER);
        // The listener is set through super because this class's own setOnClickListener throws. A
        // bound but unchecked protocol checkbox stops the send and shows a toast.
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断协议
                if (null != protocolCheckBox) {
                    if (!protocolCheckBox.isChecked()) {
                        ToastHelper.showToast(protocolCheckBox.getContext().getString(StringRes.loginProtocolToast));
                        return;
                    }
                }

                onSendClick();
            }
        });
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paint != null) {
            float height = getHeight();
            // Draws a 2-pixel-wide bar over the middle half of the height; for example, a height
            // of 40 gives a bar from y 10 to y 30 between x 0 and x 2.
            canvas.drawRect(0, height * 0.25f, 2, height * 0.75f, paint);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Blocks outside click listeners so the protocol check and send flow cannot be replaced;
        // callers get results through setSendListener instead.
        throw new IllegalAccessError("This method is not allow for user!");
    }

    public void setSendListener(SendResultListener listener) {
        sendListener = listener;
    }

    public void bindInput(EditText input, String bizScene) {
        scene = bizScene;

        editText = input;
        // The button starts enabled only if the input already holds text.
        setEnabledAndColor(!TextUtils.isEmpty(editText.getText()));

        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While a countdown runs it controls the enabled state, so typing cannot re-enable
                // the button early.
                if (countDownHelper == null || !countDownHelper.isRunning()) {
                    setEnabledAndColor(!TextUtils.isEmpty(s));
                }
                // Passes true when the text is empty, so the button stays disabled when the
                // countdown ends.
                updateSendState(TextUtils.isEmpty(s));
            }
        });

    }

    /**
     * Does nothing before the first send. A running countdown is told whether the input is empty,
     * and a stopped one has the label reset to the send-code text.
     */
    private void updateSendState(boolean inputEmpty) {
        if (countDownHelper != null) {
            if (countDownHelper.isRunning()) {
                countDownHelper.onInputChanged(inputEmpty);
            } else {
                setText(StringRes.loginButtonCaptcha);
            }
        }
    }

    public void enableLoginMode() {
        fromLogin = true;
    }

    public void setEnabledAndColor(boolean enable) {
        setEnabled(enable);
        if (enable) {
            super.setTextColor(enabledColor);
        } else {
            super.setTextColor(disabledColor);
        }
    }

    //倒计时结束
    public void setCountDownEnd(boolean enable) {
        // Reports a verification refresh to analytics only if the button is enabled when the
        // countdown ends.
        if (isEnabled()) {
            SensorsTracker.trackVerificationFlush(scene);
        }
    }

    /**
     * For flows with no bound input: the button is enabled at once, and sceneOnly allows a request
     * without a phone number.
     */
    public void setScene(String bizScene) {
        scene = bizScene;
        sceneOnly = true;
        setEnabledAndColor(true);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the countdown so it does not keep ticking against a detached view.
        if (countDownHelper != null) countDownHelper.cancel();
    }


    public void onSendClick() {
        AnalyticsReporter.trackEvent("login_sms_send");
        sendVerificationCode();
    }

    private Activity getActivity() {
        return UiUtil.getActivity(getContext());
    }

    private void sendVerificationCode() {
        // account stays null when no input is bound. A bound but empty input fails at once through
        // the listener and sends nothing.
        String account = editText != null ? editText.getText().toString() : null;
        if (editText != null && TextUtils.isEmpty(account)) {
            if (sendListener != null) {
                sendListener.onSendResult(false, getContext().getString(StringRes.loginErrorAccountNull));
            }
            return;
        }

        // The countdown is created after this call returns, so the callbacks use whatever
        // countDownHelper holds when they run.
        requestSmsCode(account, new ApiCallback<Envelope>(getActivity()) {
            @Override
            public void onError(int errCode, String errMsg) {
                // On failure the countdown is stopped and the button goes back to its enabled
                // send-code state so the user can retry.
                countDownHelper.cancel();
                if (sendListener != null) {
                    sendListener.onSendResult(false, errMsg);
                }

                setEnabledAndColor(true);
                setText(getContext().getString(StringRes.loginButtonCaptcha));

                ToastHelper.showToast(errMsg);
            }

            @Override
            public void onData(Envelope data) {
                if (fromLogin) {
                    AnalyticsReporter.trackEvent("login_sms_send_by_login");
                }
                if (sendListener != null) {
                    sendListener.onSendResult(true, "");
                }
            }

            @Override
            public void onRelogin() {
                // Fetches a device id, then reruns the whole send, which creates a new countdown;
                // a fetch error is only passed to the listener.
                LoginHelper.fetchDeviceId(MuMuCaptchaButton.this.getActivity(), new LoginHelper.DeviceIdCallback() {
                    @Override
                    public void onSuccess(String deviceId) {
                        sendVerificationCode();
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        if (sendListener != null) {
                            sendListener.onSendResult(false, errMsg);
                        }
                    }
                });
            }
        });

        // Disables the button and starts counting for 120000 ms in 1000 ms ticks, which is 120
        // ticks, shown in the grey countdown color.
        setEnabledAndColor(false);
        countDownHelper = new CaptchaCountdown(120000L,
                1000L, this);
        setTextColor(countDownColor);
        countDownHelper.setColors(enabledColor, disabledColor);

    }


    public void requestSmsCode(final String phone, final ApiCallback<Envelope> callback) {
        // When no device id is stored, initDevice runs first and the id and key are saved before
        // the SMS request. An initDevice error goes straight to the caller's onError and no SMS
        // request is sent.
        if (TextUtils.isEmpty(DataManager.getInstance().getDeviceId())) {
            // Device identifier not success, just fetch it.
            // 请求发送验证码，发现当前的设备ID未成功获取，所以重新去获取一次，这种情况可以尽量保证发送验证码成功。
            MumuApi.getInstance().initDevice(new ApiCallback<DeviceEnvelope>(getActivity()) {
                @Override
                public void onData(DeviceEnvelope data) {
                    DataManager.getInstance().saveDeviceInfo(data.getDeviceId(), data.getDeviceKey());
                    sendSmsRequest(phone, callback);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    callback.onError(errCode, errMsg);
                }
            });
        } else {
            sendSmsRequest(phone, callback);
        }
    }

    public void sendSmsRequest(String phone, ApiCallback<Envelope> callback) {
        // A non-empty phone gets a phone code unless the scene is pay_psw_change. Otherwise a
        // scene-only request is sent, but only when sceneOnly is set. If neither holds, no request
        // goes out and the callback is not called.
        if (!TextUtils.isEmpty(phone) && !scene.equals("pay_psw_change")) {
            MumuApi.getInstance().requestPhoneCaptcha(phone, scene, callback);
        } else if (sceneOnly) {
            //无手机号时仅按场景请求
            MumuApi.getInstance().requestCaptchaByToken(scene, callback);
        }
    }

    public void setProtocolCheckboxListener(ProtocolCheckBoxView checkBoxView) {
        this.protocolCheckBox = checkBoxView;
    }

    /**
     * Success is reported as true with an empty message; failures carry the error text.
     */
    public interface SendResultListener {
        void onSendResult(boolean sendSuccess, String errMsg);
    }

}
