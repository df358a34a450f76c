/*
 * Hosts the SDK's pages as fragments in one full-screen, untitled activity, swapping them into a
 * single container under one shared tag so that back handling and activity results can find the
 * current page. Subclasses read the launch intent and any later intent in handleIntent. onCreate
 * then slides and fades the content in, and finish plays the reverse before the activity really
 * closes. Login and payment outcomes are queued as runnables and posted to the root view only once
 * the exit animation ends, just before closing. setActivityResult maps resultMode and the pay
 * order to the result code handed back to the caller. The activity also registers itself with
 * ActivityCollector, can shift content above the soft keyboard, and releases the floating ball
 * when that ball belongs to it.
 */
package com.obbedex.services.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.obbedex.services.core.Availability;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.pay.PayContext;
import com.obbedex.services.util.AnalyticsReporter;
import com.obbedex.services.util.DebugLog;
import com.obbedex.services.util.DeviceCompat;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.util.UiUtil;
import com.obbedex.services.view.KeyboardHeightPopup;
import com.obbedex.services.view.MuMuBallView;
import com.obbedex.services.view.MuMuFloatingManager;

import java.util.ArrayList;

public abstract class BaseSdkActivity extends FragmentActivity {
    /**
     * Result codes passed to setResult; resultMode is compared against them to pick which one, if
     * any, is returned.
     */
    public static int RESULT_PAY_ORDER = 0X01;
    public static int RESULT_LOGIN = 0X02;
    public static int RESULT_CANCEL = 0X03;

    /**
     * Root of the launch layout; its background carries the dim tint, and its message queue runs
     * the deferred tasks and animation end callbacks.
     */
    private View rootView;
    private View containerView;
    /**
     * Set once the entry animation has started; finish animates out only when this is true, so a
     * page that closes before animating closes at once.
     */
    protected boolean enterAnimated = false;
    private AnimatorSet animatorSet;
    public PayContext payOrder = null;
    /**
     * Guards finish so the exit animation and pending tasks run only once, even if finish is
     * called again.
     */
    private boolean finishing = false;
    /**
     * Callbacks to the host app, created lazily by addPendingTask and posted to rootView just
     * before the activity closes, then cleared.
     */
    private ArrayList<Runnable> pendingRunnables;
    private KeyboardHeightPopup keyboardHelper;
    /**
     * IDLE means dispatchPendingPayStatus has nothing to report.
     */
    private Const.PayStatus payStatus = Const.PayStatus.IDLE;
    private int pageMode = 1;
    /**
     * 0 means no result code has been chosen; setActivityResult resets it to 0 after each use.
     */
    public int resultMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the intent check, so the removal in onDestroy still has a matching
        // entry when the activity closes straight away.
        ActivityCollector.addActivity(this);

        Intent intent = getIntent();
        if (intent == null) {
            // No intent: close without animation and without touching views, which are not
            // inflated yet.
            finishActivity();
            return;
        }

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(ResourceHelper.LayoutRes.activityLaunchLayout);
        rootView = findViewById(ResourceHelper.IdRes.rootViewId);
        containerView = findViewById(ResourceHelper.IdRes.fragmentContainerId);

        // Views are looked up first because handleIntent may show fragments or call finish.
        handleIntent(intent);

        // handleIntent may already have called finish, in which case the entry animation is
        // skipped.
        if (!finishing) {
            if (!enterAnimated) {
                animateContent(true, 300);
                enterAnimated = true;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls see it instead of the launch intent.
        setIntent(intent);
        if (intent != null) {
            handleIntent(intent);
        }
    }

    public abstract void handleIntent(Intent intent);

    /**
     * Calls super.finish directly to bypass the overridden finish, and disables the system
     * transition; used after the custom exit animation or when no animation is wanted.
     */
    protected void finishActivity() {
        DebugLog.innerDebug("finish BaseActivity");
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void finish() {
        // Runs before the guard on every call. When finishWithResult or closeActivity has already
        // set the result, resultMode is 0 and no branch in setActivityResult matches, so the
        // earlier result stands.
        setActivityResult(null);

        if (finishing) {
            return;
        }
        finishing = true;

        Runnable realFinishRunnable = new Runnable() {
            @Override
            public void run() {
                if (pendingRunnables != null) {
                    for (Runnable target : pendingRunnables) {
                        if (target != null) {
                            // Posted rather than run, so each host callback runs on a later pass
                            // of the main loop, after finishActivity below has been called.
                            rootView.post(target);
                        }
                    }
                    pendingRunnables.clear();
                }
                finishActivity();
            }
        };

        // Example: a subclass that calls finish inside handleIntent during onCreate still has
        // enterAnimated false, so it closes at once; after the entry animation, the page fades out
        // over 300 ms first.
        if (!enterAnimated) {
            realFinishRunnable.run();
        } else {
            animateContentWithEnd(false, 300, realFinishRunnable);
        }
    }

    @Override
    public void onBackPressed() {
        // The tag matches the one every showFragment variant uses, so this finds the page
        // currently in the container.
        Fragment currentFragment = getSupportFragmentManager()
                .findFragmentByTag("mumu_sdk_fragment");

        // 当前 Fragment 自己处理了返回键
        if (currentFragment instanceof Availability && ((Availability) currentFragment).isAvailable()) {
            return;
        }

        super.onBackPressed();
    }

    /**
     * Null tasks are ignored. Once finish has run its final runnable, tasks added later are never
     * posted, because the finishing guard stops that runnable from running again.
     */
    public void addPendingTask(Runnable task) {
        if (task == null) {
            return;
        }
        if (pendingRunnables == null) {
            pendingRunnables = new ArrayList<>();
        }
        pendingRunnables.add(task);
    }

    /**
     * Replaces whatever is in the container, with no animation and no back stack entry; the commit
     * is applied asynchronously.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(ResourceHelper.IdRes.fragmentContainerId, fragment,
                "mumu_sdk_fragment");
        transaction.commit();
    }

    public void showFragmentWithAnim(Fragment fragment, int enterAnim, int exitAnim,
            boolean addToBackStack) {
        showFragmentWithAnimAndBackStack(fragment, enterAnim, exitAnim, addToBackStack, null);
    }

    /**
     * Only with addToBackStack set can goBack or the back key return to the replaced page;
     * backStackName lets popBackStackTo and popBackStackInclusive find this entry later.
     */
    public void showFragmentWithAnimAndBackStack(Fragment fragment, int enterAnim, int exitAnim,
            boolean addToBackStack, String backStackName) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(enterAnim, exitAnim);
        transaction.replace(ResourceHelper.IdRes.fragmentContainerId, fragment,
                "mumu_sdk_fragment");
        if (addToBackStack) {
            transaction.addToBackStack(backStackName);
        }
        transaction.commit();
    }

    public void animateContent(boolean in, int duration) {
        animateContentWithEnd(in, duration, null);
    }

    public void animateContentWithEnd(boolean in, int duration, final Runnable end) {
        // A running set is cancelled first, so two sets never drive the same views at once.
        if (this.animatorSet != null && this.animatorSet.isRunning()) {
            this.animatorSet.cancel();
        }

        int transparentColor = Color.parseColor("#00000000");
        int blackColor = Color.parseColor("#33000000");
        // Entering fades the backdrop from transparent to the translucent tint; leaving reverses
        // it.
        int startColor = in ? transparentColor : blackColor;
        int endColor = in ? blackColor : transparentColor;

        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rootView.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        animator.setDuration(duration);

        // Entering, the container starts 100 px below its place at alpha 0 and ends at 0 px and
        // alpha 1; leaving runs the same values backwards.
        float translateStart = in ? 100f : 0f;
        float translateEnd = in ? 0f : 100f;
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(containerView,
                View.TRANSLATION_Y,
                translateStart,
                translateEnd);
        translateAnimator.setDuration(duration);

        float alphaStart = in ? 0f : 1.0F;
        float alphaEnd = in ? 1F : 0F;
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(containerView,
                View.ALPHA,
                alphaStart, alphaEnd);
        alphaAnimator.setDuration(duration);

        this.animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator, translateAnimator, alphaAnimator);

        if (end != null) {
            this.animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Posted to the root view so the end task runs after the animation callback
                    // returns, not inside it.
                    rootView.post(end);
                }
            });
        }
        animatorSet.start();
    }

    public void showFragmentNoBackStack(Fragment fragment) {
        showFragmentWithAnim(fragment,
                ResourceHelper.AnimRes.slideInRightAnim,
                ResourceHelper.AnimRes.slideOutLeftAnim, false);
    }

    public void showFragmentOptBackStack(Fragment fragment, boolean isBack) {
        showFragmentWithAnim(fragment,
                ResourceHelper.AnimRes.slideInRightAnim,
                ResourceHelper.AnimRes.slideOutLeftAnim, isBack);
    }

    public void showFragmentToStack(Fragment fragment, boolean isBack, String backStackName) {
        showFragmentWithAnimAndBackStack(fragment,
                ResourceHelper.AnimRes.slideInRightAnim,
                ResourceHelper.AnimRes.slideOutLeftAnim, isBack, backStackName);
    }

    /**
     * 弹出到指定 Fragment 并移除该 Fragment（inclusive = true）
     * 
     * @param targetFragmentName 回退栈条目的名字
     */
    public void popBackStackInclusive(String targetFragmentName) {
        getSupportFragmentManager().popBackStack(targetFragmentName,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * 弹出到指定 Fragment，保留该 Fragment（inclusive = false）
     * 
     * @param targetFragmentName 回退栈条目的名字
     */
    public void popBackStackTo(String targetFragmentName) {
        // Entries above the named one are popped, and the named entry stays on top.
        getSupportFragmentManager().popBackStack(targetFragmentName, 0);
    }

    /**
     * 返回上一页 - 统一入口
     * 优先使用 FragmentManager 的 BackStack，回退到 closeActivity
     */
    public void goBack() {
        // No entries means the current page is the first one shown, so the whole activity closes
        // with the exit animation.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            closeActivity();
        } else {
            // 默认返回上一级
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * 关闭当前 Activity
     */
    public void closeActivity() {
        // Uses the current resultMode; with a null result, only the bare result code is returned
        // and never the order extras.
        setActivityResult(null);
        finish();
    }

    /**
     * 带支付结果关闭 Activity
     * 
     * @param result 支付结果
     */
    public void finishWithResult(Const.PayResult result) {
        setActivityResult(result);
        finish();
    }

    /**
     * The order id and PayResult extras are added only when a result is given, resultMode is
     * RESULT_PAY_ORDER and the order's customData equals from_web. Every other non-zero resultMode
     * returns just its code with an empty intent, and resultMode 0 sets no result at all.
     */
    private void setActivityResult(Const.PayResult result) {
        Intent intent = new Intent();

        // Example: resultMode RESULT_PAY_ORDER with a non-empty orderId and customData from_web
        // puts app_order_id and the result code into the intent; the same mode with any other
        // customData returns code 1 alone.
        if (null != payOrder && null != payOrder.getParams() && null != result) {
            if (resultMode == RESULT_PAY_ORDER && !TextUtils.isEmpty(payOrder.getParams().orderId)
                    && !TextUtils.isEmpty(payOrder.getParams().customData)
                    && "from_web".equals(payOrder.getParams().customData)) {
                intent.putExtra("app_order_id", payOrder.getParams().orderId);
                intent.putExtra("PayResult", result.getCode());
                setResult(RESULT_PAY_ORDER, intent);
            } else if (resultMode == RESULT_PAY_ORDER) {
                setResult(RESULT_PAY_ORDER, intent);
            } else if (resultMode == RESULT_LOGIN) {
                setResult(RESULT_LOGIN, intent);
            } else if (resultMode == RESULT_CANCEL) {
                setResult(RESULT_CANCEL, intent);
            }
        } else if (resultMode == RESULT_PAY_ORDER) {
            setResult(RESULT_PAY_ORDER, intent);
        } else if (resultMode == RESULT_LOGIN) {
            setResult(RESULT_LOGIN, intent);
        } else if (resultMode == RESULT_CANCEL) {
            setResult(RESULT_CANCEL, intent);
        }
        // Reset so that the null-result call inside finish does not overwrite the result just set.
        resultMode = 0;
    }

    /**
     * 通知支付结果并关闭 Activity
     * 
     * @param result 支付结果
     */
    public void notifyPayResult(Const.PayResult result) {
        dispatchPayResult(result, true);
    }

    /**
     * 上报并通知支付结果，可选择是否关闭 Activity
     */
    public void dispatchPayResult(final Const.PayResult result, boolean finishWithResult) {
        // Expects a non-null result, since its code is read here; the outcome is tracked whether
        // or not a callback is queued.
        AnalyticsReporter.trackPaymentResult(result.getCode(), this.payOrder);
        // The host's onPay callback is queued only when resultMode is 0; when a result mode is
        // set, the outcome goes out only through setActivityResult.
        if (resultMode == 0) {
            addPendingTask(new Runnable() {
                @Override
                public void run() {
                    MuMuApiImpl.getInstance().getHandler().onPay(result.getCode());
                }
            });
        }
        if (finishWithResult) {
            finishWithResult(result);
        }
    }

    /**
     * Assumes the container sits in a RelativeLayout; the params are reapplied only when the size
     * changes, which avoids an extra layout request.
     */
    public void setContentSize(int width, int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) containerView
                .getLayoutParams();
        if (params.width != width || params.height != height) {
            params.width = width;
            params.height = height;
            containerView.setLayoutParams(params);
        }
    }

    public void notifyLoginSuccess(final MuMuLoginInfo loginInfo) {
        DebugLog.outerDebug("[app <-- sdk] gameInfo success");
        // The login callback runs only after the exit animation ends, as the activity starts
        // closing.
        addPendingTask(new Runnable() {
            @Override
            public void run() {
                MuMuApiImpl.getInstance().getHandler().onLogin(loginInfo);
            }
        });
        closeActivity();
    }

    public void notifyLoginCancel(String message) {
        final MuMuLoginInfo loginInfo = new MuMuLoginInfo();
        // Code 1 is what this cancel path reports to onLogin, unlike notifyLoginSuccess, which
        // passes the caller's info through; the message is passed unchanged.
        loginInfo.setCode(1);
        loginInfo.setMsg(message);
        DebugLog.outerDebug("[app <-- sdk] gameInfo cancel");
        addPendingTask(new Runnable() {
            @Override
            public void run() {
                MuMuApiImpl.getInstance().getHandler().onLogin(loginInfo);
            }
        });
        closeActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("mumu_sdk_fragment");
        // A request that a fragment started (widened code) was already routed to it by super.
        if (fragment != null && (requestCode >> 16) == 0) {
            // Masked to the low 16 bits for the fragment; for example, code 5 passes the shift
            // test and is forwarded as 5.
            fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
        }
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * 清理不再属于此 Activity 的悬浮球引用
     */
    private void cleanupBallReferenceIfDiscarded() {
        // The ball is released only if its context resolves to this activity, so a ball hosted by
        // another activity is left alone.
        MuMuFloatingManager.MuMuFloating floating = MuMuFloatingManager.getInstance().getFloating();
        if (floating != null) {
            MuMuBallView ball = floating.getBall();
            if (ball != null && UiUtil.getActivity(ball.getContext()) == this) {
                floating.release();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Done before super.onDestroy, while this activity is still the ball's host.
        cleanupBallReferenceIfDiscarded();
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    public void setPayStatus(Const.PayStatus payStatus) {
        this.payStatus = payStatus;
    }

    public void setPageMode(int pageMode) {
        this.pageMode = pageMode;
    }

    /**
     * Returns false and reports nothing while IDLE; otherwise it reports through notifyPayResult,
     * which also closes the activity.
     */
    public boolean dispatchPendingPayStatus() {
        if (this.payStatus == Const.PayStatus.IDLE) {
            return false;
        }
        // CANCELED and PAYING both report CANCELED, SUCCESS reports SUCCESS, and any other status
        // reports FAILED.
        notifyPayResult(this.payStatus == Const.PayStatus.CANCELED ? Const.PayResult.CANCELED
                : this.payStatus == Const.PayStatus.PAYING ? Const.PayResult.CANCELED
                        : this.payStatus == Const.PayStatus.SUCCESS ? Const.PayResult.SUCCESS
                                : Const.PayResult.FAILED);
        return true;
    }

    /**
     * 调整Activity以适配键盘显示/隐藏
     * 
     * @param isShow true=开始监听键盘, false=停止监听
     */
    public void adjustForKeyboard(boolean isShow) {
        // Without a window or an inflated root there is nothing to adjust, so this is a no-op
        // before setContentView.
        if (getWindow() == null || rootView == null) {
            return;
        }
        if (DeviceCompat.isTargetDevice()) {
            return;
        }

        // Also a no-op on API 23 and lower, leaving the window's soft input mode untouched.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return;
        }

        try {
            if (isShow) {
                // A second show call while a helper exists does nothing, so the listener is never
                // registered twice.
                if (keyboardHelper == null) {
                    // Stops the window from resizing or panning, so the popup can measure the
                    // keyboard and the container is moved by hand below.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

                    keyboardHelper = new KeyboardHeightPopup(this);
                    keyboardHelper.setKeyboardListener(new KeyboardHeightPopup.KeyboardListener() {
                        @Override
                        public void onKeyboardChanged(int keyboardHeight, int visibleHeight) {
                            if (BaseSdkActivity.this.containerView == null) {
                                return;
                            }

                            try {
                                int currentTranslationY = (int) BaseSdkActivity.this.containerView
                                        .getTranslationY();

                                int targetTranslationY = 0;

                                if (keyboardHeight > 0) {
                                    View focusedInput = BaseSdkActivity.this.containerView
                                            .findFocus();
                                    if (focusedInput instanceof EditText) {
                                        int[] location = new int[2];
                                        focusedInput.getLocationInWindow(location);
                                        // The current shift is subtracted, so the target is
                                        // computed from the unshifted layout. Example: visible
                                        // height 1000, a field at top 900 with height 150 and no
                                        // shift gives a bottom of 1050 and a target of -50.
                                        int inputBottom = location[1] + focusedInput.getHeight()
                                                - currentTranslationY;

                                        if (inputBottom > visibleHeight) {
                                            targetTranslationY = visibleHeight - inputBottom;
                                            // Keeps the field's top on screen: if lifting by the
                                            // target would push the top above 0, no shift is
                                            // applied.
                                            if (location[1] - currentTranslationY
                                                    + targetTranslationY < 0) {
                                                targetTranslationY = 0;
                                            }
                                        }
                                    }
                                }

                                // In the same example, once shifted to -50 the field reports a top
                                // of 850, the unshifted bottom is again 1050, the target stays -50
                                // and no animation starts.
                                if (targetTranslationY != currentTranslationY) {
                                    BaseSdkActivity.this.containerView.animate()
                                            .setDuration(120)
                                            .translationY(targetTranslationY)
                                            .start();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // Posted so the popup is shown on a later pass of the main loop; the helper
                    // may have been cleared by then, hence the null check.
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (keyboardHelper != null) {
                                    keyboardHelper.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);
                                    keyboardHelper.setListening(true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else {
                // Clearing the helper lets the next show call create a fresh popup and listener.
                if (keyboardHelper != null) {
                    keyboardHelper.setListening(false);
                    keyboardHelper.dismiss();
                    keyboardHelper = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
