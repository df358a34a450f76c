/*
 * Base fragment for user-center screens that builds the root view and lays out its title bars and
 * input rows. onCreateView calls createRootView, which inflates a layout and, from the "theme"
 * argument, shows one of two title bars and hides the other. Later calls such as
 * applyCaptchaLayout, setupNonFocusableInput, the notice and tip setters and adjustLayoutSizes all
 * look up views in the stored rootView, so they need onCreateView to have run first. The theme is
 * kept in a field and turned into the theme == 0 flag passed to UiUtil.getDimenSize when inputs
 * are sized. A countdown timer, when set, is cancelled as the view is destroyed.
 */
package com.obbedex.services.usercenter;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.core.FormFragment;
import com.obbedex.services.util.CaptchaCountdown;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.util.TextViewAlphaUtil;
import com.obbedex.services.util.UiUtil;
import com.obbedex.services.view.BackTitleView;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;

public class BaseUserCenterFragment extends FormFragment {

    private static long lastTime = -1;
    /**
     * Countdown for the captcha button; onDestroyView cancels it when it is non-null.
     */
    private CaptchaCountdown timer; // 验证码倒计时

    /**
     * Layout theme from the "theme" argument: 1 shows the primary title bar, 2 the centered title
     * bar with a back button, and 0 or any other value the back/close title bar; 0 is also the
     * only value for which input sizes are requested with the true flag.
     */
    protected int theme = 0;
    /**
     * Root of the inflated layout, set in onCreateView; every lookup in the helper methods below
     * starts from it, so they throw a NullPointerException if called before the view is created.
     */
    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in the field before returning so later helpers can find child views.
        rootView = createRootView(container);

        return rootView;
    }

    /**
     * The default layout is the input layout; subclasses can override this to inflate a different
     * layout through inflateRootView and still get the theme-based title bar setup.
     */
    protected View createRootView(ViewGroup container) {
        return inflateRootView(container, ResourceHelper.LayoutRes.inputLayout);
    }

    /**
     * The theme is read first so the switch below and later sizing calls see it; with no arguments
     * the theme keeps its current value, which starts at 0.
     */
    protected View inflateRootView(ViewGroup container, int layoutId) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            theme = bundle.getInt("theme");
        }

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = LayoutInflater.from(getContext()).inflate(layoutId, container, false);

        switch (theme) {
            case 1:
                this.setupPrimaryTitleBar(rootView);
                break;
            case 2:
                // -1 marks a missing title; setupCenterTitleBarWithListener then shows an empty
                // string instead of calling getString.
                int titleStringRes = -1;
                if (bundle != null) {
                    titleStringRes = bundle.getInt("center_title_id", -1);
                }
                this.setupCenterTitleBar(rootView, titleStringRes);
                break;
            // Unknown theme values take the same back-title setup as 0, so theme 5 behaves like
            // theme 0.
            case 0:
            default:
                this.setupBackTitleBar(rootView);
                break;
        }

        return rootView;
    }

    /**
     * Shows the TitleBarView with the signInOrSignUp string and hides the BackTitleView; no click
     * listeners are attached here, so callers that need close behaviour use setupCloseTitleBar.
     */
    protected void setupPrimaryTitleBar(View rootView) {
        TitleBarView titleBarView = (TitleBarView) rootView.findViewById(ResourceHelper.IdRes.feedbackTitleBarViewId);
        titleBarView.setVisibility(View.VISIBLE);
        titleBarView.showTitle(getString(ResourceHelper.StringRes.signInOrSignUp));

        // 隐藏BackTitleView
        (rootView.findViewById(ResourceHelper.IdRes.titleBarViewId)).setVisibility(View.GONE);
    }

    /**
     * Reverse of the other two setups: the TitleBarView is hidden and the BackTitleView shown.
     * Back calls the activity's onBackPressed, while close first lets dispatchPendingPayStatus
     * handle the click and finishes the activity only when that returns false.
     */
    protected void setupBackTitleBar(View rootView) {
        // 隐藏TitleBarView
        rootView.findViewById(ResourceHelper.IdRes.feedbackTitleBarViewId).setVisibility(View.GONE);

        // 显示BackTitleView
        BackTitleView titleBarView = (BackTitleView) rootView.findViewById(ResourceHelper.IdRes.titleBarViewId);
        titleBarView.setVisibility(View.VISIBLE);
        titleBarView.setAttrs(true);

        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        };
        rootView.findViewById(ResourceHelper.IdRes.layoutBackId).setOnClickListener(backListener);

        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.dispatchPendingPayStatus()) {
                    return;
                }

                activity.finish();
            }
        };
        rootView.findViewById(ResourceHelper.IdRes.closeBtnId).setOnClickListener(closeListener);
    }

    /**
     * The back button here calls activity.goBack rather than onBackPressed as setupBackTitleBar
     * does.
     */
    protected void setupCenterTitleBar(View rootView, int titleStringRes) {
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.goBack();
            }
        };
        setupCenterTitleBarWithListener(rootView, titleStringRes, listener);
    }

    /**
     * The caller supplies the left-button listener, so subclasses can change what back does while
     * keeping the same title bar layout.
     */
    protected void setupCenterTitleBarWithListener(View rootView, int titleStringRes,
                                                   View.OnClickListener listener) {
        TitleBarView titleBarView = (TitleBarView) rootView.findViewById(ResourceHelper.IdRes.feedbackTitleBarViewId);
        titleBarView.setVisibility(View.VISIBLE);
        titleBarView.showLeftButton(listener, titleStringRes != -1 ? getString(titleStringRes) : "");

        // TitleBarView高度改为自适应内容
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) titleBarView.getLayoutParams();
        // The cast above requires the title bar's parent to be a FrameLayout; WRAP_CONTENT is the
        // same -2 value in every LayoutParams class, so the LinearLayout constant works here.
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        titleBarView.setLayoutParams(params);

        // 隐藏BackTitleBarView
        rootView.findViewById(ResourceHelper.IdRes.titleBarViewId).setVisibility(View.GONE);
    }

    /**
     * Returns quietly on a null root. The close listener matches the one in setupBackTitleBar: a
     * true result from dispatchPendingPayStatus keeps the activity open.
     */
    protected void setupCloseTitleBar(View rootView) {
        if (rootView == null) {
            return;
        }

        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.dispatchPendingPayStatus()) {
                    return;
                }
                activity.finish();
            }
        };
        bindTitleBarListeners(rootView, closeListener);
    }

    /**
     * Attaches the same close listener to both title bars, so closing works whichever one the
     * theme made visible; the close button is looked up inside the BackTitleView rather than
     * across the whole root.
     */
    protected void bindTitleBarListeners(View rootView, View.OnClickListener closeListener) {
        if (rootView == null) {
            return;
        }

        TitleBarView titleBarView = (TitleBarView) rootView.findViewById(ResourceHelper.IdRes.feedbackTitleBarViewId);
        titleBarView.setCloseListener(closeListener);

        View backTitleView = rootView.findViewById(ResourceHelper.IdRes.titleBarViewId);
        backTitleView.findViewById(ResourceHelper.IdRes.closeBtnId).setOnClickListener(closeListener);
    }

    /**
     * Only the TitleBarView is updated; when the BackTitleView is the visible one, the new title
     * goes to a hidden view.
     */
    protected void setTitleBarText(int titleBarTextResId) {
        TitleBarView titleBarView = (TitleBarView) rootView.findViewById(ResourceHelper.IdRes.feedbackTitleBarViewId);
        if (titleBarView != null) {
            titleBarView.showTitle(getString(titleBarTextResId));
        }
    }

    /**
     * 展开两个输入框并按验证码模式设置布局
     * <p>
     * 0 不显示验证码按钮
     * 1 第一个输入框显示验证码按钮
     * 2 第二个输入框显示验证码按钮
     *
     * @param captchaMode 验证码模式
     */
    public void applyCaptchaLayout(int captchaMode) {
        // 展开两个输入框的ViewStub
        ViewStub vs = (ViewStub) rootView.findViewById(ResourceHelper.IdRes.twoEdittextStubId);
        // ViewStub.inflate works only once per stub, so this method, and setupNonFocusableInput
        // which calls it, should run once per root view.
        vs.inflate();

        // 第一个输入框
        View v1 = rootView.findViewById(ResourceHelper.IdRes.edittextLayout1Id);
        LinearLayout.LayoutParams v1Params = (LinearLayout.LayoutParams) v1.getLayoutParams();
        // Sizes for both rows pass theme == 0 as the flag, so theme 0 and the other themes can get
        // different heights, widths, text sizes and margins from UiUtil.
        v1Params.height = UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextHeightKey, theme == 0);
        v1.setLayoutParams(v1Params);

        MuMuCaptchaButton btn1 = (MuMuCaptchaButton) v1.findViewById(ResourceHelper.IdRes.inputSmsBtnId);
        ViewGroup.LayoutParams btnParams = btn1.getLayoutParams();
        btnParams.width = UiUtil.getDimenSize(getContext(), UiUtil.inputSmsBtnWidthKey, theme == 0);
        btn1.setLayoutParams(btnParams);
        btn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextTextSizeKey, theme == 0));

        EditText tv1 = (EditText) v1.findViewById(ResourceHelper.IdRes.inputEdittextId);
        ViewGroup.LayoutParams tvParams1 = tv1.getLayoutParams();
        tvParams1.height = UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextHeightKey, theme == 0);
        tv1.setLayoutParams(tvParams1);
        // Right padding is 0 for now; the captchaMode switch below replaces it for modes 0, 1 and
        // 2.
        tv1.setPadding(UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextTextMarginKey, theme == 0), 0, 0, 0);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextTextSizeKey, theme == 0));

        // 第二个输入框
        View v2 = rootView.findViewById(ResourceHelper.IdRes.edittextLayout2Id);
        LinearLayout.LayoutParams v2Params = (LinearLayout.LayoutParams) v2.getLayoutParams();
        v2Params.height = UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextHeightKey, theme == 0);
        // Only the second row gets a top margin, which spaces it below the first.
        v2Params.topMargin = UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextSpacingKey, theme == 0);
        v2.setLayoutParams(v2Params);

        MuMuCaptchaButton btn2 = (MuMuCaptchaButton) v2.findViewById(ResourceHelper.IdRes.inputSmsBtnId);
        ViewGroup.LayoutParams btnParams2 = btn2.getLayoutParams();
        btnParams2.width = UiUtil.getDimenSize(getContext(), UiUtil.inputSmsBtnWidthKey, theme == 0);
        btn2.setLayoutParams(btnParams2);
        btn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextTextSizeKey, theme == 0));

        EditText tv2 = (EditText) v2.findViewById(ResourceHelper.IdRes.inputEdittextId);
        ViewGroup.LayoutParams tvParams2 = tv2.getLayoutParams();
        tvParams2.height = UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextHeightKey, theme == 0);
        tv2.setLayoutParams(tvParams2);
        // Right padding starts at dp50; as with the first row, the switch below sets it again for
        // modes 0, 1 and 2.
        tv2.setPadding(UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextTextMarginKey, theme == 0), 0, (int) (activity.getResources().getDimension(ResourceHelper.DimenRes.dp50)), 0);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextTextSizeKey, theme == 0));

        // button
        View layout = rootView.findViewById(ResourceHelper.IdRes.inputButtonLayoutId);
        // The login button row always uses the false flag, so its top padding and height do not
        // follow the theme.
        layout.setPadding(0, UiUtil.getDimenSize(getContext(), UiUtil.inputButtonMarginKey, false), 0, 0);
        MuMuLoadingButton btnLogin = (MuMuLoadingButton) layout.findViewById(ResourceHelper.IdRes.inputButtonId);
        ViewGroup.LayoutParams btnLoginParams2 = btnLogin.getLayoutParams();
        btnLoginParams2.height = UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextHeightKey, false);
        btnLogin.setLayoutParams(btnLoginParams2);

        // Trace for mode 1: the first row shows its captcha button and gets the
        // inputPaddingRightWithCaptcha right padding, while the second hides its button and gets
        // dp50. Any value other than 0, 1 or 2 matches no case, leaving the buttons as inflated
        // and the right paddings at 0 and dp50.
        switch (captchaMode) {
            case 1:
                btn1.setVisibility(View.VISIBLE);
                btn2.setVisibility(View.GONE);

                applyLargeTextPadding(tv1);
                applySmallTextPadding(tv2);
                break;
            case 2:
                btn1.setVisibility(View.GONE);
                btn2.setVisibility(View.VISIBLE);

                applySmallTextPadding(tv1);
                applyLargeTextPadding(tv2);
                break;
            case 0:
                btn1.setVisibility(View.GONE);
                btn2.setVisibility(View.GONE);

                applySmallTextPadding(tv1);
                applySmallTextPadding(tv2);
                break;
        }

    }

    /**
     * 输入框不显示验证码按钮时，调整输入内容距离右侧边界的距离
     */
    protected void applySmallTextPadding(EditText editText) {
        // getDimensionPixelSize rounds the dp50 dimension to whole pixels; only the right padding
        // changes, so the left padding set from inputEdittextTextMarginKey is kept.
        final int padding = getResources().getDimensionPixelSize(ResourceHelper.DimenRes.dp50);
        editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), padding, editText.getPaddingBottom());
    }

    /**
     * 输入框存在验证码按钮，调整输入内容距离右侧边界的距离
     */
    protected void applyLargeTextPadding(EditText editText) {
        // Unlike the small variant, the int cast truncates the fractional pixel value instead of
        // rounding it; left, top and bottom padding are kept.
        int paddingRight = (int) getResources().getDimension(ResourceHelper.DimenRes.inputPaddingRightWithCaptcha);
        editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), paddingRight,
                editText.getPaddingBottom());
    }

    /**
     * 展开输入框，并把第一个输入框设为不可编辑的展示样式
     */
    public void setupNonFocusableInput() {
        // Mode 0 hides both captcha buttons before the first row is restyled.
        applyCaptchaLayout(0);

        View v1 = rootView.findViewById(ResourceHelper.IdRes.edittextLayout1Id);

        EditText tv1 = (EditText) v1.findViewById(ResourceHelper.IdRes.inputEdittextId);
        ViewGroup.LayoutParams tvParams1 = tv1.getLayoutParams();
        tvParams1.height = UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextHeightKey, theme == 0);
        tv1.setLayoutParams(tvParams1);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextTextSizeKey, theme == 0));
        // Not focusable and with no background or horizontal padding, the first input shows its
        // text flush with the row edges and cannot take keyboard focus; the second input stays
        // editable.
        tv1.setFocusable(false);
        tv1.setPadding(0, tv1.getPaddingTop(), 0, tv1.getPaddingBottom());
        tv1.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * 显示提示文本
     *
     * @param resId 提示内容资源id
     */
    public void showNoticeText(int resId) {
        // Returns without change when the layout has no subtitle view; otherwise the view goes
        // through TextViewAlphaUtil.dim before the text is set. This method does not set
        // visibility itself, unlike showTipRes.
        TextView noticeText = (TextView) rootView.findViewById(ResourceHelper.IdRes.subtitleId);
        if (noticeText == null) {
            return;
        }
        TextViewAlphaUtil.dim(noticeText);
        noticeText.setText(resId);
    }

    /**
     * 隐藏提示文本
     */
    public void hideNoticeText() {
        // Hides the same subtitle view that showNoticeText writes to; a layout without it is left
        // alone.
        TextView noticeText = (TextView) rootView.findViewById(ResourceHelper.IdRes.subtitleId);
        if (noticeText == null) {
            return;
        }
        noticeText.setVisibility(View.GONE);
    }

    /**
     * 显示提示文本
     *
     * @param resId 提示内容资源id
     */
    public void showTipRes(int resId) {
        TextView tvHint = (TextView) rootView.findViewById(ResourceHelper.IdRes.subtitleHintId);
        if (tvHint == null) {
            return;
        }

        // -1 is the sentinel for no tip: the hint view is hidden and its old text kept; any other
        // value is treated as a string resource and shown.
        if (resId == -1) {
            tvHint.setVisibility(View.GONE);
        } else {
            tvHint.setVisibility(View.VISIBLE);
            tvHint.setText(resId);
        }

    }

    /**
     * 显示提示文本
     *
     * @param hint 提示内容
     */
    public void showTipText(String hint) {
        TextView tvHint = (TextView) rootView.findViewById(ResourceHelper.IdRes.subtitleHintId);
        if (tvHint == null) {
            return;
        }

        // An empty string hides the hint but is still set as its text, so the view is blank if
        // later made visible; hint must not be null because isEmpty is called on it.
        if (hint.isEmpty()) {
            tvHint.setVisibility(View.GONE);
        } else {
            tvHint.setVisibility(View.VISIBLE);
        }
        tvHint.setText(hint);
    }

    /**
     * 按默认尺寸重设两个输入框及其验证码按钮
     */
    public void adjustLayoutSizes() {
        // 第一个输入框
        MuMuEditTextLayout v1 = (MuMuEditTextLayout) rootView.findViewById(ResourceHelper.IdRes.edittextLayout1Id);
        // Each lookup below returns at the first view not found, so later views keep their sizes;
        // a layout without the second row still gets the first row resized.
        if (v1 == null) {
            return;
        }

        ViewGroup.LayoutParams v1Params = v1.getLayoutParams();
        // Always uses the false flag, so unlike applyCaptchaLayout the result does not depend on
        // theme; right paddings and captcha visibility are left as they were.
        v1Params.height = UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextHeightKey, false);
        v1.setLayoutParams(v1Params);

        EditText tv1 = (EditText) v1.findViewById(ResourceHelper.IdRes.inputEdittextId);
        if (tv1 == null) {
            return;
        }

        ViewGroup.LayoutParams tvParams1 = tv1.getLayoutParams();
        tvParams1.height = UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextHeightKey, false);
        tv1.setLayoutParams(tvParams1);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextTextSizeKey, false));

        MuMuCaptchaButton btn1 = (MuMuCaptchaButton) v1.findViewById(ResourceHelper.IdRes.inputSmsBtnId);
        if (btn1 == null) {
            return;
        }

        ViewGroup.LayoutParams btn1Params = btn1.getLayoutParams();
        btn1Params.width = UiUtil.getDimenSize(getContext(), UiUtil.inputSmsBtnWidthKey, false);
        btn1.setLayoutParams(btn1Params);
        btn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextTextSizeKey, false));

        // 第二个输入框
        MuMuEditTextLayout v2 = (MuMuEditTextLayout) rootView.findViewById(ResourceHelper.IdRes.edittextLayout2Id);
        if (v2 == null) {
            return;
        }

        ViewGroup.LayoutParams v2Params = v2.getLayoutParams();
        v2Params.height = UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextHeightKey, false);
        v2.setLayoutParams(v2Params);

        EditText tv2 = (EditText) v2.findViewById(ResourceHelper.IdRes.inputEdittextId);
        if (tv2 == null) {
            return;
        }

        ViewGroup.LayoutParams tvParams2 = tv2.getLayoutParams();
        tvParams2.height = UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextHeightKey, false);
        tv2.setLayoutParams(tvParams2);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextTextSizeKey, false));

        MuMuCaptchaButton btn2 = (MuMuCaptchaButton) v2.findViewById(ResourceHelper.IdRes.inputSmsBtnId);
        if (btn2 == null) {
            return;
        }

        ViewGroup.LayoutParams btn2Params = btn2.getLayoutParams();
        btn2Params.width = UiUtil.getDimenSize(getContext(), UiUtil.inputSmsBtnWidthKey, false);
        btn2.setLayoutParams(btn2Params);
        btn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextTextSizeKey, false));
    }

    @Override
    public void onDestroyView() {
        // The super call runs first, then the countdown, if any, is cancelled so it does not keep
        // running after the view is gone.
        super.onDestroyView();

        if (timer != null) {
            timer.cancel();
        }
    }
}
