/*
 * Keeps one draggable floating ball window over whichever activity last called show, and starts
 * the network calls that decorate it. Application lifecycle callbacks follow the owning activity:
 * its pause and resume state is tracked, the ball is torn down when it is destroyed, and the ball
 * comes back after a saved-state restore. Each show starts a chain in which web tokens are fetched
 * and synced as cookies, and only when tokens come back are popup bubbles, the red dot and popup
 * pages requested. The nested controller owns the window views and a small state machine (idle,
 * moving, snapping to an edge, tucked away) plus a lock mode toggled by a one-second press.
 * Dropping the ball on a hide target that appears during a drag hides it, and on devices that
 * allow it a shake toggles it.
 */
package com.obbedex.services.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.activity.MultiLaunchActivity;
import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.PopupsBubblesEnvelope;
import com.obbedex.services.api.envelope.PopupsInfoEnvelope;
import com.obbedex.services.api.envelope.UserCenterEnvelope;
import com.obbedex.services.api.envelope.WebTokenListEnvelope;
import com.obbedex.services.api.network.ResponseCallback;
import com.obbedex.services.childdefend.ChildDefendManager;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.ServiceData;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.floating.FloatingGuideDialog;
import com.obbedex.services.floating.FloatingHideLayout;
import com.obbedex.services.floating.ShakeDetector;
import com.obbedex.services.util.AnalyticsReporter;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.DeviceCompat;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.util.UiUtil;
import com.obbedex.services.util.event.EventBusProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Process-wide entry point that holds the application and the single current ball controller.
 */
public class MuMuFloatingManager {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static MuMuFloatingManager instance = new MuMuFloatingManager();

    /**
     * Set by registerLifecycle. show registers the callbacks only while this is null, and the
     * popup URL path is skipped while it is null.
     */
    private Application application = null;
    /**
     * Controller bound to one activity at a time. releaseFloating clears it when that activity is
     * destroyed, and show builds a new one lazily.
     */
    private MuMuFloating floating = null;

    public static MuMuFloatingManager getInstance() {
        return instance;
    }

    /**
     * Routes every activity's lifecycle into the ball: create may restore it, resume and pause
     * feed the shake gate, save records a restore flag, and destroy releases it.
     */
    public void registerLifecycle(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                restoreState(activity, savedInstanceState);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (floating != null) {
                    // Runs for every activity, but setResumed changes the flag only for the owner,
                    // and shakes are ignored while it is false.
                    floating.setResumed(activity, true);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (floating != null) {
                    floating.setResumed(activity, false);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                saveState(activity, outState);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The ball is dropped only when the destroyed activity owns it, so finishing some
                // other activity leaves it in place.
                releaseFloating(activity);
            }
        });
    }

    /**
     * Shows the ball on the given activity and registers the lifecycle callbacks on first use. A
     * controller owned by another activity is released first, which detaches its window and shake
     * listener from the old activity before it reattaches.
     */
    public void show(Activity activity) {
        if (this.application == null) {
            registerLifecycle(activity.getApplication());
        }
        MuMuFloating floating = this.floating;
        if (floating == null) {
            floating = new MuMuFloating();
            floating.show(activity);
            this.floating = floating;
        } else {
            if (!floating.isOwner(activity)) {
                floating.release();
            }
            // For the same owner this returns at once while the ball is already showing, because
            // the controller checks its showing flag.
            floating.show(activity);
        }
        // Runs on every call, so each show fetches the tokens again and, through them, the popups.
        fetchWebTokens(activity);
    }

    /**
     * Needs a stored login with a non-empty token, otherwise neither tokens nor popups are
     * requested. Errors are ignored.
     */
    private void fetchWebTokens(final Activity activity) {
        LoginInfo login = DataManager.getInstance().getCurrentLogin();
        if (login == null || TextUtils.isEmpty(login.getToken())) {
            return;
        }
        String deviceId = DataManager.getInstance().getDeviceId();
        MumuApi.getInstance().fetchWebTokens(
                deviceId,
                login.getToken(),
                new ApiCallback<WebTokenListEnvelope>(activity) {
                    @Override
                    public void onData(WebTokenListEnvelope data) {
                        if (data == null) {
                            return;
                        }
                        if (data.web_tokens != null && data.web_tokens.size() > 0) {
                            for (int i = 0; i < data.web_tokens.size(); i++) {
                                // A new one-element list for each token, because syncCookies takes
                                // a list but each token carries one combined string.
                                ArrayList<String> cookies = new ArrayList<>();
                                WebTokenListEnvelope.WebTokenEnvelope token = data.web_tokens.get(i);
                                cookies.add(token.all);
                                // Tokens with a blank domain are skipped, and nothing is synced
                                // while the API implementation singleton is absent.
                                if (!TextUtils.isEmpty(token.domain) && MuMuApiImpl.getInstance() != null) {
                                    MuMuApiImpl.getInstance().syncCookies(application, token.domain, cookies);
                                }
                            }
                            // Runs once, after every token has been synced, and only when the
                            // answer held at least one token.
                            fetchPopups(activity);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {

                    }
                }
        );
    }

    /**
     * Sends two independent requests with the same device id and token, so their answers can
     * arrive in either order. Errors from both are ignored.
     */
    private void fetchPopups(final Activity activity) {
        LoginInfo info = DataManager.getInstance().getCurrentLogin();
        if (info == null || TextUtils.isEmpty(info.getToken())) {
            return;
        }
        String deviceId = DataManager.getInstance().getDeviceId();
        MumuApi.getInstance().fetchPopups(
                deviceId,
                info.getToken(),
                new ApiCallback<PopupsBubblesEnvelope>(activity) {
                    @Override
                    public void onData(PopupsBubblesEnvelope data) {
                        // Bubbles and the badge go to whichever controller is current when the
                        // answer arrives.
                        if (floating != null) {
                            floating.applyPopups(data);
                            // The badge is forced only when showRedDot equals 2. Any other value,
                            // such as 0 or 1, passes false.
                            floating.setRedDot(2 == data.showRedDot);
                        }
                        // A non-empty popupUrl opens an H5 page over the activity that made the
                        // request.
                        if (!TextUtils.isEmpty(data.popupUrl) && application != null) {
                            H5LaunchActivity.startUrl(activity, data.popupUrl);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {

                    }
                }
        );
        // The popup page of the account opens when the answer has content.
        MumuApi.getInstance().fetchPopupInfo(
                deviceId,
                info.getToken(),
                new ApiCallback<PopupsInfoEnvelope>(activity) {
                    @Override
                    public void onData(PopupsInfoEnvelope data) {
                        if (!TextUtils.isEmpty(data.getContent())) {
                            MultiLaunchActivity.startPopup(activity, data.getContent(), data.getId());
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {

                    }
                }
        );
    }

    /**
     * Hides without releasing. Views and the shake listener stay, so showOnCurrent or a shake can
     * bring the ball back.
     */
    public void hideFloating() {
        if (floating != null) {
            floating.hide();
        }
    }

    /**
     * Releases and forgets the controller only for its owner, and the next show builds a fresh
     * one.
     */
    private void releaseFloating(Activity activity) {
        if (floating != null && floating.isOwner(activity)) {
            floating.release();
            floating = null;
        }
    }

    /**
     * The bundle is marked only when the saving activity owns the ball, so only that activity
     * brings it back after being recreated.
     */
    private void saveState(Activity activity, Bundle outState) {
        if (floating != null && floating.isOwner(activity)) {
            outState.putBoolean("NEED_RESTORE", true);
        }
    }

    /**
     * Shows the ball again once a recreated activity's state carries the restore flag. The show
     * waits 400 ms, the 200 ms ticks do nothing, and the show is skipped if the activity is
     * finishing by then.
     */
    private void restoreState(final Activity activity, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            boolean needRestore = savedInstanceState.getBoolean("NEED_RESTORE", false);
            if (needRestore) {
                final long delay = 400;
                new CountDownTimer(delay, delay / 2) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        if (!activity.isFinishing()) {
                            show(activity);
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Refreshes the user-center data only when a controller exists, the lifecycle is registered
     * and a valid login is stored.
     */
    public void refreshUserInfo(Activity activity) {
        if (application == null || floating == null) {
            return;
        }
        if (DataManager.getInstance().getValidLogin() == null) {
            return;
        }
        // A live activity argument falls through this empty branch unchanged. A null or finishing
        // one is replaced by the ball's context when that is an activity, and otherwise nothing
        // happens.
        if (activity != null && !activity.isFinishing()) {
        } else if (floating.ball != null) {
            if (!(floating.ball.getContext() instanceof Activity)) {
                return;
            }
            activity = (Activity) floating.ball.getContext();
        } else {
            return;
        }

        if (activity.isFinishing()) {
            return;
        }

        // The answer arrives as an Object and is cast to UserCenterEnvelope before it is handled.
        MumuApi.getInstance().fetchUserCenter(1, new ResponseCallback(activity) {
            @Override
            public void onResponse(Object data) {
                handleUserCenter((UserCenterEnvelope) data);
            }

            private void handleUserCenter(UserCenterEnvelope userCenter) {
                // Only a successful answer enables child defence and stores the converted
                // user-center info. A failure leaves both untouched.
                if (userCenter.isSuccess()) {
                    ChildDefendManager.instance.setEnabled(true);

                    UserCenterInfo userCenterInfo = UserCenterInfo.convert(userCenter);
                    DataManager.getInstance().saveUserCenterInfo(userCenterInfo);
                }
            }
        });
    }

    public MuMuFloating getFloating() {
        return floating;
    }

    /**
     * Controller for one ball window on one activity. attach builds the views, layout params and
     * timers; show adds the window and snaps it to an edge; onTouch drives drag, tap and
     * long-press locking; release tears it all down so a new attach can follow.
     */
    public static class MuMuFloating implements View.OnTouchListener {
        private static final String TAG = "MuMuFloatingManager";

        // 悬浮气泡
        private MuMuBallView ball = null;

        /**
         * Tip bubbles inside the ball view. When the left one is visible, its width is added to
         * ballParams.x in every position test so that the ball itself, not the window's left edge,
         * is measured.
         */
        private MuMuBallTipsViewLeft leftTips = null;
        private MuMuBallTipsViewRight rightTips = null;

        private View tipsView = null;

        /**
         * Hide target window that exists only while a drag is in progress. guideDialog is the
         * confirmation shown when the ball is dropped on it.
         */
        private FloatingHideLayout hideLayout = null;
        private FloatingGuideDialog guideDialog = null;
        private WindowManager windowManager = null;
        private WindowManager.LayoutParams ballParams = null, // 需要显示的悬浮球布局参数
                hideParams = null; // 隐藏按钮的布局参数

        /**
         * Held weakly so the controller does not keep the activity alive. It is used to show the
         * ball again and to parent the guide dialog.
         */
        private WeakReference<Activity> activityRef = null;
        /**
         * Pending auto-hide posted on the ball. It is replaced on each schedule and removed by
         * hide.
         */
        private Runnable hideRunnable = null;

        /**
         * IDLE, MOVING during a drag, ANIM while snapping, HIDE once tucked at an edge. Every
         * touch is swallowed while ANIM.
         */
        private BallStatus ballStatus = BallStatus.IDLE;

        /**
         * Toggled by a one-second press. While LOCK, drags are swallowed, taps do nothing and
         * release does not snap. hide resets it to UNLOCK.
         */
        private BallLockStatus lockStatus = BallLockStatus.UNLOCK;

        /**
         * Pixels a finger may travel before a press counts as a drag. It is read from the
         * activity's configuration in attach.
         */
        private int touchSlop = 0;

        /**
         * True from ACTION_DOWN until UP or CANCEL. Later events that arrive while it is false are
         * swallowed.
         */
        private boolean pressed = false;

        /**
         * Stops show from adding the window twice. It is set before the add and reset when the add
         * fails or hide runs.
         */
        private boolean showing = false;

        /**
         * Owner identity as recorded in attach, compared by hashCode.
         */
        private int activityHash = 0;


        /**
         * Main-looper handler that runs the one-second lock and unlock timers.
         */
        private Handler handler = null;

        private Runnable lockRunnable = null;
        private Runnable unlockRunnable = null;

        /**
         * Cleared when a press wakes a tucked ball or unlocks it, so the release of that press
         * does not count as a tap.
         */
        private boolean tapEnabled = true;
        /**
         * Set when the ball ends a drag over the hide target, or by a shake. tryShowGuide consumes
         * it.
         */
        private boolean nearHideIcon = false;

        /**
         * Copy of the stored skip-guide preference. When true, the ball hides at once without the
         * dialog.
         */
        private boolean hideByPref = false;

        /**
         * Window position used by the next attach. hide copies the last press-start position here,
         * so the ball reappears there.
         */
        private int lastX = 0;
        private int lastY = 0;

        private int downX = 0;
        private int downY = 0;
        /**
         * The owner's resumed state. Shakes act only while it is true.
         */
        private boolean resumed = true;

        /**
         * Reused for tip bounds so that no Rect is allocated on each move event.
         */
        private Rect tmpRect = new Rect();

        /**
         * Survives attach calls and is created only when absent. release stops it and drops it.
         */
        private ShakeDetector shakeDetector = null;

        /**
         * Builds a fresh ball view, layout params and timers for the activity and records it as
         * owner. It does not add the window, which show does right after. The position comes from
         * lastX and lastY.
         */
        public void attach(Activity context) {
            activityHash = context.hashCode();
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            final ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();

            ball = new MuMuBallView(context);
            rightTips = (MuMuBallTipsViewRight) ball.findViewById(ResourceHelper.IdRes.ballTipsViewRightId);
            leftTips = (MuMuBallTipsViewLeft) ball.findViewById(ResourceHelper.IdRes.ballTipsViewLeftId);
            tipsView = ball.findViewById(ResourceHelper.IdRes.ballViewContainerId);
            ball.setOnTouchListener(this);

            // Panel window over the activity, not focusable, so keys stay with the activity.
            // Gravity.START has no vertical part, so the window is centred vertically and y acts
            // as an offset from the middle of the screen.
            ballParams = new WindowManager.LayoutParams();
            ballParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            ballParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            ballParams.format = PixelFormat.RGBA_8888;
            ballParams.gravity = Gravity.START;
            ballParams.x = lastX;
            ballParams.y = lastY;
            ballParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            ballParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

            handler = new Handler(Looper.getMainLooper());
            // Fires after a one-second hold without dragging while unlocked. It toasts, may queue
            // a bubble tip, vibrates, locks, expands the ball and snaps it to the nearest edge.
            lockRunnable = new Runnable() {
                @Override
                public void run() {
                    if (ball == null) {
                        return;
                    }
                    Toast.makeText(
                            ball.getContext(),
                            ball.getContext().getString(ResourceHelper.StringRes.ballViewTipsToastLock),
                            Toast.LENGTH_SHORT
                    ).show();

                    if (ServiceData.AccountState.isBubbleTipsEnabled()) {
                        if (!ball.hasVisibleTips()) {
                            // A ball near the left edge picks true and one near the right edge
                            // false. Anywhere in between falls back to true.
                            if (isOnLeft()) {
                                ball.switchBubbleTips(true);
                            } else if (isOnRight()) {
                                ball.switchBubbleTips(false);
                            } else {
                                ball.switchBubbleTips(true);
                            }
                        }
                        ball.enqueueBubble(false);
                    }

                    ball.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    lockStatus = BallLockStatus.LOCK;
                    setBallLocked(true);
                    snapToEdge();
                }
            };
            // Fires after a one-second hold while locked. tapEnabled is cleared first, even if the
            // ball is gone, so the release that follows is not treated as a tap.
            unlockRunnable = new Runnable() {
                @Override
                public void run() {
                    tapEnabled = false;
                    if (ball == null) {
                        return;
                    }
                    Toast.makeText(
                            ball.getContext(),
                            ball.getContext().getString(ResourceHelper.StringRes.ballViewTipsToastUnlock),
                            Toast.LENGTH_SHORT
                    ).show();
                    lockStatus = BallLockStatus.UNLOCK;
                    ball.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    setBallLocked(false);
                }
            };

            // Restores the tip state stored for the account.
            if (ServiceData.AccountState.isBubbleTipsShown()) {
                ball.switchBubbleTips(true);
            }
            // The previous reference is cleared before the new owner replaces it.
            if (this.activityRef != null) {
                this.activityRef.clear();
            }
            activityRef = new WeakReference<>(context);

            // Must come after the window manager is set, because getScreenHeight returns 0 without
            // it.
            hideParams = FloatingHideLayout.createLayoutParams(context, getScreenHeight());

            // Both are only forgotten here, not removed. show calls release beforehand whenever a
            // ball exists.
            hideLayout = null;
            guideDialog = null;

            nearHideIcon = false;

            hideByPref = ServiceData.AccountState.getSkipHideGuide();

            // Shake support is skipped on target devices. Because the detector survives attach,
            // only an attach with no detector left starts one.
            if (!DeviceCompat.isTargetDevice() && shakeDetector == null) {
                shakeDetector = new ShakeDetector(new ShakeDetector.ShakeListener() {
                    @Override
                    public void onShake() {
                        // Ignored while the owner is paused or the guide is up. A showing ball is
                        // treated as if dropped on the hide target at its current spot; a hidden
                        // one is shown again.
                        if (resumed && (guideDialog == null || !guideDialog.isShowing())) {
                            if (showing) {
                                nearHideIcon = true;
                                if (ballParams != null) {
                                    downX = ballParams.x;
                                    downY = ballParams.y;
                                }
                                tryShowGuide();
                            } else {
                                showOnCurrent();
                            }
                        }
                    }
                });

                shakeDetector.setListening(context, true);
            }
        }

        /**
         * Cancels the timers, hides the ball, removes the hide target and the guide dialog, and
         * stops shake listening. Errors inside the try are caught, so the field resets at the end
         * still run.
         */
        public void release() {
            if (handler != null) {
                handler.removeCallbacks(lockRunnable);
                handler.removeCallbacks(unlockRunnable);
            }
            hide();
            try {
                if (windowManager != null && hideLayout != null) {
                    windowManager.removeView(hideLayout);
                }
                if (guideDialog != null && guideDialog.isShowing()) {
                    try {
                        guideDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Also cancels the slide-in animator and clears hideLayout.
                setHideLayoutShown(false);

                if (activityRef != null) {
                    final Activity activity = activityRef.get();
                    // Stopping needs the activity, so the detector is dropped only when the weak
                    // reference still resolves.
                    if (shakeDetector != null && activity != null) {
                        shakeDetector.setListening(activity, false);
                        shakeDetector = null;
                    }
                    activityRef.clear();
                    activityRef = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ball = null;
            windowManager = null;
            nearHideIcon = false;
        }

        /**
         * Matches the owner by the hash code recorded in attach.
         */
        private boolean isOwner(Activity activity) {
            return activityHash == activity.hashCode();
        }

        /**
         * Shows the ball again on the last owner if it is alive and not finishing. Shakes and a
         * cancelled guide use it.
         */
        public void showOnCurrent() {
            if (activityRef != null) {
                try {
                    Activity activity = activityRef.get();
                    if (activity != null && !activity.isFinishing()) {
                        show(activity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Does nothing while already showing. Otherwise it drops any previous views, re-attaches
         * to the activity, adds the ball window and snaps it to an edge after the first layout
         * pass.
         */
        public void show(Activity context) {
            Log.d(TAG, "show: mShowing = " + showing);
            if (showing) {
                return;
            }
            showing = true;
            // release does not touch showing, so the flag set above survives it.
            if (this.ball != null) {
                release();
            }

            attach(context);

            try {
                if (windowManager != null) {
                    windowManager.addView(ball, ballParams);
                }

                ballStatus = BallStatus.IDLE;
                // Posted so that the snap runs after the new window has been laid out.
                ball.post(new Runnable() {
                    @Override
                    public void run() {
                        snapToEdge();
                    }
                });
            } catch (WindowManager.BadTokenException e) {
                // A bad window token leaves showing false and the views dropped, so a later show
                // can try again.
                Log.e(TAG, "show: add ball crash");
                showing = false;
                windowManager = null;
                ball = null;
                e.printStackTrace();
                return;
            }

            // Unregistering before registering keeps repeated shows from stacking registrations of
            // this instance.
            EventBusProvider.global.unregister(this);
            EventBusProvider.global.register(this);

        }

        /**
         * Removes the ball window but keeps the views and timers for a later show. It acts only
         * when the ball is attached and showing, but the lock is cleared in every case.
         */
        private void hide() {
            Log.d(TAG, "hide: mShowing = " + showing);
            lockStatus = BallLockStatus.UNLOCK;
            if (ball == null || !ViewCompat.isAttachedToWindow(ball)) {
                return;
            }
            if (!showing) {
                return;
            }
            showing = false;
            if (windowManager != null) {
                windowManager.removeView(ball);
            }
            if (hideRunnable != null && ball != null) {
                ball.removeCallbacks(hideRunnable);
            }
            EventBusProvider.global.unregister(this);
            // Stores where the last press or shake started, which attach reuses on the next show.
            // For a ball dropped on the hide target, this is its spot before the drag.
            if (ballParams != null) {
                lastX = downX;
                lastY = downY;
            }
        }

        private void setRedDot(boolean redDot) {
            if (ball != null) {
                ball.setForceBadge(redDot);
            }
        }

        private void applyPopups(PopupsBubblesEnvelope data) {
            if (ball != null) {
                ball.showBubbles(data);
            }
        }

        private void setBallLocked(boolean locked) {
            if (ball != null) {
                ball.setExpanded(locked);
            }
        }

        /**
         * Deltas are cast to int toward zero, so dx 2.7 moves 2 pixels.
         */
        private void moveBy(float dx, float dy) {
            if (ballParams == null) {
                return;
            }
            moveTo(ballParams.x + (int) dx, ballParams.y + (int) dy);
        }

        /**
         * Moves are ignored while the ball is not in a window, for example after hide.
         */
        private void moveTo(int x, int y) {
            if (ball == null || !ViewCompat.isAttachedToWindow(ball)) {
                return;
            }
            if (ballParams != null && windowManager != null) {
                ballParams.x = x;
                ballParams.y = y;
                windowManager.updateViewLayout(ball, ballParams);
            }
        }

        /**
         * Handles drag, tap and long press in raw screen coordinates. DOWN arms a one-second lock
         * or unlock timer. A MOVE past touchSlop cancels the timer and starts dragging. UP or
         * CANCEL ends the gesture, clicks on a plain tap, snaps to an edge and checks the hide
         * target.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (ball == null) {
                return false;
            }
            final int action = event.getAction();

            float rawX = event.getRawX();
            float rawY = event.getRawY();

            // A snap animation is running, so each event is consumed and cannot fight the
            // animator.
            if (BallStatus.ANIM.equals(ballStatus)) {
                return true;
            }

            // Only a press that began with DOWN is tracked. Stray events fall through to the final
            // return true.
            if (action == MotionEvent.ACTION_DOWN || pressed) {
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        if (ballParams != null) {
                            // Start position kept for hide and for putting the ball back if the
                            // guide is cancelled.
                            downX = ballParams.x;
                            downY = ballParams.y;
                        }
                        lastRawX = rawX;
                        lastRawY = rawY;
                        pressed = true;
                        tapEnabled = true;
                        ball.setPressed(true);

                        // A one-second hold toggles the lock. MOVE, UP and CANCEL remove both
                        // runnables.
                        if (handler != null) {
                            if (lockStatus == BallLockStatus.UNLOCK) {
                                handler.postDelayed(lockRunnable, 1000L);
                            } else {
                                handler.postDelayed(unlockRunnable, 1000L);
                            }
                        }

                        // Touching a tucked ball while unlocked only brings it back. The press is
                        // consumed and will not click.
                        if (BallStatus.HIDE.equals(ballStatus)) {
                            if (lockStatus == BallLockStatus.UNLOCK) {
                                wakeBall();
                                tapEnabled = false;
                                return true;
                            }
                        }

                        return false;
                    case MotionEvent.ACTION_MOVE:
                        // Once MOVING, every MOVE is handled even inside the slop. The first one
                        // must exceed touchSlop on either axis: with a slop of 16, a 20 px move to
                        // the right starts the drag.
                        if (BallStatus.MOVING.equals(ballStatus)
                                || Math.abs(rawX - lastRawX) > touchSlop
                                || Math.abs(rawY - lastRawY) > touchSlop) {

                            if (handler != null) {
                                handler.removeCallbacks(lockRunnable);
                                handler.removeCallbacks(unlockRunnable);
                            }

                            // A locked ball cannot be dragged, but the timers are already
                            // cancelled, so hold-then-move does not toggle the lock.
                            if (lockStatus == BallLockStatus.LOCK) {
                                return true;
                            }

                            // First drag event only: vibrate, centre the ball content and switch
                            // to MOVING.
                            if (!BallStatus.MOVING.equals(ballStatus)) {
                                ball.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                                ball.setPosition(Gravity.CENTER);
                                ballStatus = BallStatus.MOVING;
                            }

                            moveBy(rawX - lastRawX, rawY - lastRawY);
                            // Tips may change side as the ball nears a screen edge.
                            adjustTips(ballParams.x, ballParams.y);

                            lastRawX = rawX;
                            lastRawY = rawY;

                            // The first drag event creates the hide target. Later ones update
                            // whether the ball is over it.
                            setHideLayoutShown(true);
                            return true;
                        }
                        return false;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (handler != null) {
                            handler.removeCallbacks(lockRunnable);
                            handler.removeCallbacks(unlockRunnable);
                        }
                        lastRawX = rawX;
                        lastRawY = rawY;

                        pressed = false;
                        ball.setPressed(false);

                        // Ending a drag returns to IDLE without a click. Otherwise an unlocked
                        // plain tap calls onBallClick, unless wake or unlock cleared tapEnabled.
                        if (BallStatus.MOVING.equals(ballStatus)) {
                            ballStatus = BallStatus.IDLE;
                        } else if (lockStatus == BallLockStatus.UNLOCK && tapEnabled) {
                            ball.onBallClick();
                        }

                        // An unlocked ball snaps back. snapToEdge sets ANIM, which blocks touches
                        // until the animation ends.
                        if (lockStatus == BallLockStatus.UNLOCK) {
                            snapToEdge();
                        }

                        // Uses nearHideIcon from the last MOVE, so a drop on the hide target hides
                        // the ball here.
                        tryShowGuide();
                        setHideLayoutShown(false);
                        return true;
                    default:
                        return false;
                }
            }
            return true;
        }

        /**
         * Raw coordinates of the previous event, used for the move deltas and the slop test.
         */
        private float lastRawX = 0.0f;
        private float lastRawY = 0.0f;

        /**
         * Moves visible tips to the other side when they would run off screen or crowd the left
         * edge. left is the window's x.
         */
        private void adjustTips(float left, float top) {
            if (ball == null || leftTips == null || rightTips == null) {
                return;
            }
            if (leftTips.getVisibility() != View.VISIBLE && rightTips.getVisibility() != View.VISIBLE) {
                return;
            }
            if (rightTips.getVisibility() == View.VISIBLE) {
                rightTips.getGlobalVisibleRect(tmpRect);
                // Example: tips 300 px wide, ball 100 px, screen 1080. The offset is 300 + 250 =
                // 550, so any x of 530 or more flips them. Visible left tips flip back once x is
                // at most one ball width.
                float finalOffset = (tmpRect.right - tmpRect.left) + ball.getViewWidth() * 2.5f;
                if (left + finalOffset >= UiUtil.getScreenWidth(ball.getContext())) {
                    ball.switchBubbleTips(false);
                }
            } else if (leftTips.getVisibility() == View.VISIBLE) {
                leftTips.getGlobalVisibleRect(tmpRect);
                if (left <= ball.getViewWidth()) {
                    ball.switchBubbleTips(true);
                }
            }
        }

        /**
         * Animates the ball sideways to x 0 or to the screen width over 300 ms, then schedules
         * auto-hide. A tucked ball is not moved, though its tips may still change side.
         */
        private void snapToEdge() {
            if (ball == null) {
                return;
            }

            final boolean hasTips = ball.hasVisibleTips();
            final int targetX;
            // The centre is x plus the left tip width plus half the ball. With a 1080 screen, a
            // 100 px ball and x 600, that gives 650, past 540, so the ball goes right. A centre of
            // exactly 540 counts as left because this test runs first.
            if (isInLeftHalf() || isOnLeft()) {
                targetX = getLeftEdgeX();
                if (hasTips) {
                    ball.switchTipSide(true);
                }
            } else if (isInRightHalf() || isOnRight()) {
                targetX = getRightEdgeX();
                if (hasTips) {
                    ball.switchTipSide(false);
                }
            } else {
                return;
            }

            if (this.ballStatus == BallStatus.HIDE) {
                return;
            }

            this.ballStatus = BallStatus.ANIM;

            if (ballParams == null) {
                return;
            }

            ValueAnimator animator = ValueAnimator.ofFloat(ballParams.x, targetX);
            animator.setDuration(300);
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Auto-hide is scheduled only if the state is still ANIM when the animation
                    // ends.
                    if (BallStatus.ANIM.equals(ballStatus)) {
                        ballStatus = BallStatus.IDLE;
                        scheduleAutoHide();
                    }
                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Object value = animation.getAnimatedValue();
                    if (value instanceof Float) {
                        // Each frame truncates the animated x and reads the current y.
                        moveTo(((Float) value).intValue(), ballParams.y);
                    }
                }
            });

            animator.start();
        }

        /**
         * Replaces any pending auto-hide with a new one 3 seconds out. It fires only if the ball
         * is idle and still exactly at x 0 or the screen width; the content then moves toward that
         * edge and the status becomes HIDE.
         */
        private void scheduleAutoHide() {
            if (ball == null) {
                return;
            }
            if (hideRunnable != null) {
                ball.removeCallbacks(hideRunnable);
            }
            hideRunnable = new Runnable() {
                @Override
                public void run() {
                    if (ballParams == null || ball == null) {
                        return;
                    }
                    if (BallStatus.IDLE.equals(ballStatus)) {
                        if (ballParams.x == getLeftEdgeX() || ballParams.x == getRightEdgeX()) {

                            ball.setPosition(isOnLeft() ? Gravity.START : Gravity.END);

                            // At the right edge, x is set again from UiUtil's screen width and
                            // pushed to the window after the content has moved.
                            if (isOnRight() && windowManager != null) {
                                ballParams.x = UiUtil.getScreenWidth(ball.getContext());
                                moveTo(ballParams.x, ballParams.y);
                            }

                            ballStatus = BallStatus.HIDE;
                        }
                    }
                }
            };
            long delay = 3 * 1000L;
            ball.postDelayed(hideRunnable, delay);
        }

        /**
         * Gives a tucked ball centred content and IDLE again without changing x. The next release
         * snaps it and arms auto-hide again.
         */
        private void wakeBall() {
            if (ball == null) {
                return;
            }
            ball.setPosition(Gravity.CENTER);
            ballStatus = BallStatus.IDLE;
        }

        /**
         * true creates the hide target and slides it in on the first call, and on later calls
         * updates its highlight. false cancels the slide-in and removes it. Errors are caught so a
         * drag is not broken.
         */
        private void setHideLayoutShown(boolean shown) {
            try {
                if (shown) {
                    if (hideLayout != null && ball != null) {
                        updateHideLayoutState();
                    } else if (hideLayout == null && ball != null) {
                        // A stale flag from a shake or an earlier drag is cleared when the target
                        // first appears.
                        if (nearHideIcon) {
                            nearHideIcon = false;
                        }
                        Context context = ball.getContext();

                        if (context != null && windowManager != null) {
                            hideLayout = new FloatingHideLayout(context);
                            windowManager.addView(hideLayout, hideParams);
                            animateHideLayoutIn();
                        }
                    }
                } else {
                    if (hideAnimator != null) {
                        if (hideAnimator.isRunning()) {
                            hideAnimator.cancel();
                        }
                        hideAnimator = null;
                    }
                    if (windowManager != null && hideLayout != null) {
                        windowManager.removeView(hideLayout);
                    }
                    if (hideLayout != null) {
                        hideLayout = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Slide-in animator for the hide target, kept so that removal can cancel it.
         */
        private ObjectAnimator hideAnimator = null;

        /**
         * The target starts invisible and, after layout, is placed one full height lower and
         * slides up to rest in 300 ms. The post is needed because getHeight is 0 before layout. If
         * the animator fails, the target is shown in place.
         */
        private void animateHideLayoutIn() {
            if (hideLayout == null) {
                return;
            }
            hideLayout.setVisibility(View.INVISIBLE);
            hideLayout.setBackgroundResource(ResourceHelper.DrawableRes.floatingHideBg);
            hideLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (hideLayout != null) {
                        try {
                            hideLayout.setVisibility(View.VISIBLE);
                            final float start = hideLayout.getHeight();
                            hideLayout.setTranslationY(start);
                            ObjectAnimator animator = new ObjectAnimator();
                            animator.setTarget(hideLayout);
                            animator.setPropertyName("translationY");
                            animator.setFloatValues(0.0f);
                            animator.setInterpolator(new AccelerateInterpolator());
                            animator.setDuration(300);
                            animator.start();
                            hideAnimator = animator;
                        } catch (Exception e) {
                            e.printStackTrace();
                            hideLayout.setVisibility(View.VISIBLE);
                            hideLayout.setTranslationY(0.0f);
                            hideAnimator = null;
                        }
                    }
                }
            });
        }

        // 判断悬浮球中心是否落在隐藏图标的圆形范围内
        private void updateHideLayoutState() {
            // Compares squared distances, so no square root is needed. Distances use the frame of
            // ballParams.y, an offset from the vertical middle, which is why the icon's y starts
            // from half the screen height.
            if (ball == null || ballParams == null || hideLayout == null || hideParams == null) {
                return;
            }

            int screenHeight = getScreenHeight();
            float margin = 0.5f;
            float hideX = hideLayout.getHideIconCenterX() + margin;
            float hideY = (screenHeight * 0.5f) - hideLayout.getHeight() + hideLayout.getHideIconCenterY() + margin;

            int iconX = (int) hideX;
            int iconY = (int) hideY;

            int leftWidth = 0;

            if (leftTips != null && leftTips.getVisibility() == View.VISIBLE) {
                leftWidth = leftTips.getWidth();
            }

            int halfBallWidth = ball.getViewWidth() / 2;
            int ballYOffset = (int) (margin);

            // The ball's centre x is the window x, plus visible left tips, plus half the ball.
            // ballYOffset is the int cast of 0.5, which is 0.
            int ballX = ballParams.x + leftWidth + halfBallWidth;
            int ballY = ballParams.y + ballYOffset;

            // Example: icon radius 60 and half ball 50 give a limit of 111 and a square of 12321.
            // Centres 80 px apart in x and 70 px in y give 6400 + 4900 = 11300, so the ball counts
            // as over the target.
            int thresholdSq = hideLayout.getHideIconRadius() + halfBallWidth + 1;

            thresholdSq *= thresholdSq;

            int distSq = (ballX - iconX) * (ballX - iconX) + (ballY - iconY) * (ballY - iconY);

            nearHideIcon = distSq <= thresholdSq;

            hideLayout.setIconState(nearHideIcon);
        }

        /**
         * Acts only after a drop on the hide target or a shake, and consumes that flag. With the
         * skip preference set, it reports and hides at once. Otherwise it hides and asks through
         * the guide dialog, unless one is already up.
         */
        private void tryShowGuide() {
            if (!nearHideIcon) {
                return;
            }
            nearHideIcon = false;

            if (ball == null || ball.getContext() == null) {
                return;
            }
            try {
                if (hideByPref) {
                    reportState();

                    hide();
                } else if (activityRef != null && (guideDialog == null || !guideDialog.isShowing())) {
                    // The ball is hidden before the dialog opens. Confirming reports the hide;
                    // cancelling puts the ball back at its spot before the drag.
                    hide();
                    guideDialog = FloatingGuideDialog.showDialog(activityRef.get(), new FloatingGuideDialog.DialogListener() {
                        @Override
                        public void onConfirm() {
                            reportState();

                            hide();
                        }

                        @Override
                        public void onDismissed(boolean dontShowAgain) {
                            guideDialog = null;
                            // The preference is written only when the dialog's choice differs from
                            // the current setting.
                            if (dontShowAgain != hideByPref) {
                                hideByPref = dontShowAgain;
                                try {
                                    ServiceData.AccountState.setSkipHideGuide(hideByPref);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onCancel() {
                            lastX = downX;
                            lastY = downY;
                            showOnCurrent();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Called for every activity by the lifecycle callbacks, but only the owner's pause and
         * resume change the flag.
         */
        public void setResumed(Activity activity, boolean resumed) {
            if (activityHash == activity.hashCode()) {
                this.resumed = resumed;
            }
        }

        /**
         * Example: with a 100 px ball and no left tips, x 120 is within 150, so the ball counts as
         * on the left.
         */
        public boolean isOnLeft() {
            if (ballParams == null || ball == null) {
                return false;
            }
            int leftWidth = 0;
            if (leftTips != null && leftTips.getVisibility() == View.VISIBLE) {
                leftWidth = leftTips.getWidth();
            }
            return ballParams.x + leftWidth <= (1.5 * ball.getViewWidth());
        }

        /**
         * Centre in the left half, inclusive. Any error counts as false.
         */
        private boolean isInLeftHalf() {
            if (ballParams == null || ball == null) {
                return false;
            }
            try {
                int left = 0;
                if (leftTips != null && leftTips.getVisibility() == View.VISIBLE) {
                    left = leftTips.getWidth();
                }
                return (ballParams.x + left + ball.getViewWidth() / 2) <= (getScreenWidth() / 2);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        /**
         * Example: with a 1080 screen and a 100 px ball, this is true once x plus the left tip
         * width reaches 830.
         */
        public boolean isOnRight() {
            if (ballParams == null || ball == null) {
                return false;
            }
            int leftWidth = 0;
            if (leftTips != null && leftTips.getVisibility() == View.VISIBLE) {
                leftWidth = leftTips.getWidth();
            }
            return ballParams.x + leftWidth >= (getScreenWidth() - (2.5 * ball.getViewWidth()));
        }

        /**
         * Centre in the right half, inclusive, so a centre exactly at mid-screen passes both half
         * tests.
         */
        private boolean isInRightHalf() {
            if (ballParams == null || ball == null) {
                return false;
            }
            try {
                int left = 0;

                if (leftTips != null && leftTips.getVisibility() == View.VISIBLE) {
                    left = leftTips.getWidth();
                }
                return ballParams.x + left + ball.getViewWidth() / 2 >= (getScreenWidth() / 2);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        private int getLeftEdgeX() {
            return 0;
        }

        /**
         * The right snap target is the screen width, or 0 when no ball exists.
         */
        private int getRightEdgeX() {
            if (ball == null) {
                return 0;
            }
            return getScreenWidth();
        }

        /**
         * Display size from the owner's window manager. Both this and the height read 0 after
         * release.
         */
        private int getScreenWidth() {
            if (windowManager == null) {
                return 0;
            }
            return windowManager.getDefaultDisplay().getWidth();
        }

        private int getScreenHeight() {
            if (windowManager == null) {
                return 0;
            }
            return windowManager.getDefaultDisplay().getHeight();
        }

        public MuMuBallView getBall() {
            return ball;
        }

        /**
         * Gesture and position states. The transitions are described at ballStatus.
         */
        public enum BallStatus {
            IDLE,
            MOVING,
            // 自由移动
            ANIM,
            // 动画归位中
            HIDE
        }

        /**
         * Lock mode, toggled by a one-second press.
         */
        public enum BallLockStatus {
            UNLOCK,
            // 解锁
            LOCK,
            // 锁定
        }

        // 上报隐藏悬浮球，上报本身总会执行
        private void reportState() {
            // Starts empty, so a failed login or context lookup still reports with blank fields.
            String gameUid = "";
            String gamePackage = "";
            String gameName = "";
            try {
                LoginInfo loginInfo = DataManager.getInstance().getValidLogin();
                gameUid = loginInfo != null ? loginInfo.getGameUid() : "";
                Context context = null;
                // Prefers the ball's context and falls back to the owner activity once the ball is
                // gone.
                if (ball != null) {
                    context = ball.getContext();
                } else if (activityRef != null) {
                    context = activityRef.get();
                }
                if (context != null) {
                    gamePackage = context.getPackageName();
                    ApplicationInfo hostApp = context.getApplicationInfo();
                    PackageManager packageManager = context.getPackageManager();
                    if (packageManager != null && hostApp != null) {
                        // The host application's user-visible label, loaded through its package
                        // manager.
                        gameName = hostApp.loadLabel(packageManager).toString();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    AnalyticsReporter.trackFloatingBallHide(gameUid, gamePackage, gameName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
