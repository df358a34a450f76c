/*
 * UI helpers for input views: finding the Activity behind a Context, turning named dimension keys
 * into pixel sizes, sizing an input row and its captcha button, and wiring text-change and
 * debounced click callbacks. getDimenSize is the hub, and adjustEditTextLayout calls it for every
 * height, width and text size, always with the small variant. The only mutable state is the cached
 * screen width. It is filled on first use and never refreshed.
 */
package com.obbedex.services.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;

public class UiUtil {
    /**
     * Cached width in pixels; 0 means it has not been measured yet.
     */
    private static int screenWidth;

    /**
     * A nonzero result after masking means the FLAG_FULLSCREEN bit is set in the window's current
     * attributes.
     */
    public static boolean isFullScreen(Activity activity) {
        return ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)) > 0;
    }

    /**
     * Walks the wrapper chain recursively. A ContextWrapper around an Activity returns that
     * Activity. A chain that ends in a context that is neither, or in a null base, returns null.
     */
    public static Activity getActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext != null) {
                return getActivity(baseContext);
            }
        }
        return null;
    }

    /**
     * getDimenSize matches keys with equals, so only these exact values map to a resource.
     */
    public static String titleBackTextKey = "mumu_sdk_title_back_text";
    public static String titleBackToIconKey = "mumu_sdk_title_back_text_to_icon";
    public static String subtitleTextSizeKey = "mumu_sdk_subtitle_text_size";
    public static String subtitleMarginBottomKey = "mumu_sdk_subtitle_margin_bottom";
    public static String inputEdittextHeightKey = "mumu_sdk_input_edittext_height";
    public static String inputEdittextTextSizeKey = "mumu_sdk_input_edittext_text_size";
    public static String inputEdittextTextMarginKey = "mumu_sdk_input_edittext_text_margin";
    public static String inputEdittextRightButtonWidthKey = "mumu_sdk_input_edittext_right_button_width";
    public static String inputEdittextSpacingKey = "mumu_sdk_input_edittext_spacing";
    public static String inputSmsBtnWidthKey = "mumu_sdk_input_sms_btn_width";
    public static String inputButtonMarginKey = "mumu_sdk_input_button_margin";
    public static String inputBindStatusPaddingVerticalKey = "mumu_sdk_input_bind_status_padding_vertical";
    public static String inputBindStatusPaddingHorizontalKey = "mumu_sdk_input_bind_status_padding_horizontal";

    /**
     * Two parallel if-chains map the key to a resource: showSmalled true picks the *Large resource
     * and false picks the *Small one. A null dimenName throws NullPointerException at the first
     * equals call.
     */
    public static int getDimenSize(Context context, String dimenName, boolean showSmalled) {
        int dimenID = -1;
        if (showSmalled) {
            if (dimenName.equals(titleBackTextKey)) {
                dimenID = ResourceHelper.DimenRes.titleBackTextLarge;
            } else if (dimenName.equals(titleBackToIconKey)) {
                dimenID = ResourceHelper.DimenRes.titleBackTextToIconLarge;
            } else if (dimenName.equals(subtitleTextSizeKey)) {
                dimenID = ResourceHelper.DimenRes.subtitleTextLarge;
            } else if (dimenName.equals(subtitleMarginBottomKey)) {
                dimenID = ResourceHelper.DimenRes.subtitleMarginBottomLarge;
            } else if (dimenName.equals(inputEdittextHeightKey)) {
                dimenID = ResourceHelper.DimenRes.inputEdittextHeightLarge;
            } else if (dimenName.equals(inputEdittextTextSizeKey)) {
                dimenID = ResourceHelper.DimenRes.inputEdittextTextSizeLarge;
            } else if (dimenName.equals(inputEdittextTextMarginKey)) {
                dimenID = ResourceHelper.DimenRes.inputEdittextTextMarginLarge;
            } else if (dimenName.equals(inputEdittextRightButtonWidthKey)) {
                dimenID = ResourceHelper.DimenRes.inputEdittextRightButtonWidthLarge;
            } else if (dimenName.equals(inputEdittextSpacingKey)) {
                dimenID = ResourceHelper.DimenRes.inputEdittextSpacingLarge;
            } else if (dimenName.equals(inputSmsBtnWidthKey)) {
                dimenID = ResourceHelper.DimenRes.inputSmsBtnWidthLarge;
            } else if (dimenName.equals(inputButtonMarginKey)) {
                dimenID = ResourceHelper.DimenRes.inputButtonMarginLarge;
            } else if (dimenName.equals(inputBindStatusPaddingVerticalKey)) {
                dimenID = ResourceHelper.DimenRes.inputBindStatusPaddingVerticalLarge;
            } else if (dimenName.equals(inputBindStatusPaddingHorizontalKey)) {
                dimenID = ResourceHelper.DimenRes.inputBindStatusPaddingHorizontalLarge;
            }
        } else {
            if (dimenName.equals(titleBackTextKey)) {
                dimenID = ResourceHelper.DimenRes.titleBackTextSmall;
            } else if (dimenName.equals(titleBackToIconKey)) {
                dimenID = ResourceHelper.DimenRes.titleBackTextToIconSmall;
            } else if (dimenName.equals(subtitleTextSizeKey)) {
                dimenID = ResourceHelper.DimenRes.subtitleTextSmall;
            } else if (dimenName.equals(subtitleMarginBottomKey)) {
                dimenID = ResourceHelper.DimenRes.subtitleMarginBottomSmall;
            } else if (dimenName.equals(inputEdittextHeightKey)) {
                dimenID = ResourceHelper.DimenRes.inputEdittextHeightSmall;
            } else if (dimenName.equals(inputEdittextTextSizeKey)) {
                dimenID = ResourceHelper.DimenRes.inputEdittextTextSizeSmall;
            } else if (dimenName.equals(inputEdittextTextMarginKey)) {
                dimenID = ResourceHelper.DimenRes.inputEdittextTextMarginSmall;
            } else if (dimenName.equals(inputEdittextRightButtonWidthKey)) {
                dimenID = ResourceHelper.DimenRes.inputEdittextRightButtonWidthSmall;
            } else if (dimenName.equals(inputEdittextSpacingKey)) {
                dimenID = ResourceHelper.DimenRes.inputEdittextSpacingSmall;
            } else if (dimenName.equals(inputSmsBtnWidthKey)) {
                dimenID = ResourceHelper.DimenRes.inputSmsBtnWidthSmall;
            } else if (dimenName.equals(inputButtonMarginKey)) {
                dimenID = ResourceHelper.DimenRes.inputButtonMarginSmall;
            } else if (dimenName.equals(inputBindStatusPaddingVerticalKey)) {
                dimenID = ResourceHelper.DimenRes.inputBindStatusPaddingVerticalSmall;
            } else if (dimenName.equals(inputBindStatusPaddingHorizontalKey)) {
                dimenID = ResourceHelper.DimenRes.inputBindStatusPaddingHorizontalSmall;
            }
        }

        // An unknown key returns -1 without any resource lookup.
        if (dimenID == -1) {
            return -1;
        }
        // getDimension returns pixels for the current density, and the cast truncates, so 12.75 px
        // becomes 12.
        return (int) (context.getResources().getDimension(dimenID));
    }

    /**
     * 自适应处理输入框及输入框右边验证码按钮宽度
     */
    public static void adjustEditTextLayout(MuMuEditTextLayout layout, Context context, boolean isShowSmsBtn){
        // The layout must already have layout params, because this object is changed in place and
        // set back.
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        // Every size in this method passes showSmalled false, so all come from the *Small resource
        // set.
        layoutParams.height = UiUtil.getDimenSize(context, UiUtil.inputEdittextHeightKey, false);
        layout.setLayoutParams(layoutParams);
        // Each child is looked up by id, and its block is skipped when the view is absent.
        EditText editText = (EditText) layout.findViewById(ResourceHelper.IdRes.inputEdittextId);
        if (editText != null){
            layoutParams = editText.getLayoutParams();
            layoutParams.height = UiUtil.getDimenSize(context, UiUtil.inputEdittextHeightKey, false);
            editText.setLayoutParams(layoutParams);
            // The text size is set in raw pixels because getDimenSize already returns pixels;
            // setting it in SP would scale it a second time.
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.getDimenSize(context, UiUtil.inputEdittextTextSizeKey, false));
            editText.setHint(ResourceHelper.StringRes.loginCaptchaHint);

            // 输入框有验证码按钮时设置依赖验证码按钮的padding
            int paddingRight = 0;
            // The right padding is inputPaddingRightWithCaptcha when isShowSmsBtn is true and the
            // dp50 resource otherwise.
            if (isShowSmsBtn){
                paddingRight = (int) context.getResources().getDimension(ResourceHelper.DimenRes.inputPaddingRightWithCaptcha);
            }else{
                paddingRight = (int) context.getResources().getDimension(ResourceHelper.DimenRes.dp50);
            }

            // Only the right padding changes; the other three are read back so their current
            // values stay.
            editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), paddingRight, editText.getPaddingBottom());
        }

        // The cast throws ClassCastException if the view with this id is not a MuMuCaptchaButton.
        MuMuCaptchaButton smsBtn = (MuMuCaptchaButton) layout.findViewById(ResourceHelper.IdRes.inputSmsBtnId);
        if (smsBtn != null){
            layoutParams = smsBtn.getLayoutParams();
            layoutParams.width =  UiUtil.getDimenSize(context, UiUtil.inputSmsBtnWidthKey, false);
            smsBtn.setLayoutParams(layoutParams);
            // The button uses the same text size key as the input, so both get the same pixel
            // size.
            smsBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.getDimenSize(context, UiUtil.inputEdittextTextSizeKey, false));
        }
    }

    public interface TextChangeCallback {
        void onChanged();
    }

    /**
     * Each call adds another watcher, so calling this twice on one EditText fires the callback
     * twice per change.
     */
    public static void setOnTextChange(EditText editText, TextChangeCallback callback) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs once per edit, before afterTextChanged, and this includes programmatic
                // setText.
                callback.onChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * getLastTriggerTime is only read here, never written, so the global check relies on the
     * implementer to keep it current; 0 means nothing has triggered yet and skips that check.
     */
    public interface DebouncedClickListener {
        long getLastTriggerTime();

        void onTriggered();
    }

    /**
     * Replaces any click listener already on the view. A click is dropped if the listener's shared
     * trigger time is under 400 ms old, or if this view's last accepted click is. Both are
     * measured with elapsedRealtime.
     */
    public static void setOnDebouncedClickListener(View view, DebouncedClickListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            // Per-view state held inside the anonymous listener; 0 means no click has been
            // accepted yet, which turns off the local check.
            private long lastClickTime = 0L;

            @Override
            public void onClick(View v) {
                long currentTime = SystemClock.elapsedRealtime();
                long lastTriggerTime = listener.getLastTriggerTime();
                if (lastTriggerTime != 0L && currentTime - lastTriggerTime < 400) {
                    //全局两次点击间隔小于400毫秒，直接丢弃
                    return;
                }
                // Dropped clicks do not update lastClickTime. If a click is accepted at 1000 ms,
                // one at 1300 is dropped, and one at 1450 passes because its gap of 450 is
                // measured from 1000.
                if (lastClickTime != 0L && currentTime - lastClickTime < 400) {
                    //上次点击和本次点击间隔小于400毫秒，丢弃本次点击
                    return;
                }
                lastClickTime = currentTime;
                listener.onTriggered();
            }
        });
    }

    public static int getScreenWidth(Context context) {
        // Measured once. After the first nonzero result, later calls return the cached value for
        // any context, even if the display changes. A null context or a missing WindowManager
        // leaves it at 0, so the next call tries again.
        if (screenWidth == 0 && context != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            if (wm != null){
                wm.getDefaultDisplay().getMetrics(dm);
                screenWidth = dm.widthPixels;
            }
        }
        return screenWidth;
    }
}
