/*
 * Draws the floating ball with its unread badge, lock view and two bubble tip views, and runs a
 * queue of bubble tips shown beside it. setPosition, setForceBadge and setExpanded store their
 * value and call refreshViews, which sets the icons, badge and lock view from position, expanded,
 * forceBadge and unreadCount. showBubbles and enqueueBubble fill the queue; showNextBubble takes
 * one bubble off per call and shows it, and the tip listener calls it again on each tap or close
 * until the queue is empty. onBallClick clears the forced badge and, from an Activity, opens the
 * user center page.
 */
package com.obbedex.services.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.api.envelope.PopupsBubblesEnvelope;
import com.obbedex.services.data.ServiceData;
import com.obbedex.services.util.AnalyticsReporter;
import com.obbedex.services.util.DeviceCompat;
import com.obbedex.services.util.ResourceHelper;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

import java.util.ArrayList;

public class MuMuBallView extends RelativeLayout {

    private ImageView badgeView;
    private View expandedView;
    private MuMuBallTipsViewLeft tipsLeft;
    private ImageView centerIcon;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private MuMuBallTipsViewRight tipsRight;

    /**
     * One of Gravity.CENTER, START or END, choosing which ball icon shows; any other value hides
     * all three icons.
     */
    private int position = Gravity.CENTER;
    private boolean forceBadge = false;

    private boolean expanded = false;

    /**
     * While bubbles run this counts the bubble on screen plus the queued ones, and the badge shows
     * it.
     */
    private int unreadCount;

    private BadgeDrawable badgeDrawable;

    private String lockTip;
    private String unlockTip;

    /**
     * Bubbles not yet shown, front first; the one on screen has already been removed and is held
     * in currentBubble.
     */
    private ArrayList<PopupsBubblesEnvelope.BubblesInfo> pendingBubbles;
    private PopupsBubblesEnvelope.BubblesInfo currentBubble;

    /**
     * Pixel size of the ball, read once in the constructor.
     */
    private float ballSize;

    public MuMuBallView(Context context) {
        this(context, null);
    }

    public MuMuBallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MuMuBallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(ResourceHelper.LayoutRes.ballLayout, this, true);

        badgeView = (ImageView) findViewById(ResourceHelper.IdRes.ballNewId);
        expandedView = findViewById(ResourceHelper.IdRes.ballLockId);
        tipsLeft = (MuMuBallTipsViewLeft) findViewById(ResourceHelper.IdRes.ballTipsViewLeftId);
        tipsRight = (MuMuBallTipsViewRight) findViewById(ResourceHelper.IdRes.ballTipsViewRightId);
        centerIcon = (ImageView) findViewById(ResourceHelper.IdRes.ballCenterId);
        leftIcon = (ImageView) findViewById(ResourceHelper.IdRes.ballLeftId);
        rightIcon = (ImageView) findViewById(ResourceHelper.IdRes.ballRightId);
        boolean targetDevice = DeviceCompat.isTargetDevice();

        centerIcon.setImageResource(
                       ResourceHelper.DrawableRes.floatBtForMumuNormalNew );

        leftIcon.setImageResource(ResourceHelper.DrawableRes.floatButtonForMumuHideNew);
        rightIcon.setImageResource(ResourceHelper.DrawableRes.floatButtonForMumuHideRightNew);


        // The dimension depends on DeviceCompat.isTargetDevice(). The casts below need these icons
        // to sit inside a FrameLayout in ballLayout.
        ballSize = getResources().getDimensionPixelSize(
                targetDevice ? ResourceHelper.DimenRes.floatBtSizeSimulator : ResourceHelper.DimenRes.floatBtSize);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) centerIcon.getLayoutParams();
        params.width = (int) ballSize;
        params.height = (int) ballSize;
        centerIcon.setLayoutParams(params);

        // Side icons are half as wide as the ball and as tall: a 48 px ball gives 48x48 for the
        // center icon and 24x48 for each side icon.
        params = (FrameLayout.LayoutParams) rightIcon.getLayoutParams();
        params.width = (int) ballSize / 2;
        params.height = (int) ballSize;
        rightIcon.setLayoutParams(params);

        params = (FrameLayout.LayoutParams) leftIcon.getLayoutParams();
        params.width = (int) ballSize / 2;
        params.height = (int) ballSize;
        leftIcon.setLayoutParams(params);

        lockTip = context.getResources().getString(ResourceHelper.StringRes.ballViewTipsContentTextLock);
        unlockTip = context.getResources().getString(ResourceHelper.StringRes.ballViewTipsContentTextUnlock);

        // Applies the initial state: centered, collapsed, no badge.
        refreshViews();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * The forced badge is cleared even when the context is not an Activity; only an Activity
     * context goes on to record the click and open the user center url.
     */
    public void onBallClick() {
        forceBadge = false;
        refreshViews();

        if (!(getContext() instanceof Activity))
            return;

        AnalyticsReporter.trackEvent("usercenter_bubble");

        String router = ServiceData.AccountState.getUserCenterUrl();
        H5LaunchActivity.startUrl(getContext(), router);
        UniversalSensorsDataAPI.sharedInstance().track("FloatingBallClick");
    }

    public void setPosition(int position) {
        this.position = position;
        refreshViews();
    }

    public void setForceBadge(boolean visible) {
        forceBadge = visible;
        refreshViews();
    }

    /**
     * Creates the badge drawable on first use, sized from the badge view's layout height, and
     * shows the badge unless nothing is unread and it is not forced. The hidden state here is
     * GONE, while refreshViews uses INVISIBLE.
     */
    private void setUnReadCount(int count) {

        this.unreadCount = count;

        if (badgeDrawable == null) {
            badgeDrawable = createBadgeDrawable(badgeView.getLayoutParams().height, true);
            badgeDrawable.setDot(true);
        }

        if (null != badgeDrawable) {
            badgeDrawable.setNumber(count);
            badgeView.setImageDrawable(badgeDrawable);
        }

        badgeView.setVisibility(count <= 0 && !forceBadge ? GONE : VISIBLE);
    }

    /**
     * Horizontal padding is a fifth of the size, rounded: size 36 gives 7.2, so 7.
     */
    private BadgeDrawable createBadgeDrawable(int size, boolean showDot) {
        BadgeDrawable drawable = new BadgeDrawable();
        drawable.setHorizontalPadding(Math.round(0.2f * size));
        drawable.setMaxNumber(99);
        drawable.setBadgeSize(size);
        drawable.setDot(showDot);

        return drawable;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;

        refreshViews();
    }

    /**
     * The badge shows when bubbles are unread or it is forced; forced with none unread, the count
     * is set to 0 and the drawable gets number 0.
     */
    private void refreshViews() {
        centerIcon.setVisibility(position == Gravity.CENTER ? VISIBLE : GONE);
        leftIcon.setVisibility(position == Gravity.START ? VISIBLE : GONE);
        rightIcon.setVisibility(position == Gravity.END ? VISIBLE : GONE);
        if (unreadCount <= 0 && !forceBadge) {
            badgeView.setVisibility(INVISIBLE);
        } else {
            badgeView.setVisibility(VISIBLE);
            if (unreadCount > 0) {
                setUnReadCount(unreadCount);
            } else if (forceBadge) {
                setUnReadCount(0);
            }
        }

        expandedView.setVisibility(expanded ? VISIBLE : INVISIBLE);
        if(expanded) {
            centerIcon.setImageResource(ResourceHelper.DrawableRes.floatBtForMumuHideNew);
        } else {
            centerIcon.setImageResource(ResourceHelper.DrawableRes.floatBtForMumuNormalNew);
        }

        ViewGroup.LayoutParams layoutParams = badgeView.getLayoutParams();
        // The badge goes on the END side for a centered or START-docked ball and on the START side
        // otherwise, away from the docked edge.
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) layoutParams;
            if (position == Gravity.CENTER) {
                frameLayoutParams.gravity = Gravity.END;
            } else if (position == Gravity.START) {
                frameLayoutParams.gravity = Gravity.END;
            } else {
                frameLayoutParams.gravity = Gravity.START;
            }
            badgeView.setLayoutParams(frameLayoutParams);
        }

        // pin the lock view to the bottom corner away from the docked side
        layoutParams = expandedView.getLayoutParams();
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) layoutParams;
            frameLayoutParams.gravity = Gravity.BOTTOM | (position == Gravity.END ? Gravity.START : Gravity.END);
            expandedView.setLayoutParams(frameLayoutParams);
        }
    }

    /**
     * Checks the queue, not the screen: once the last bubble is showing the queue is empty and
     * this does nothing, whereas switchTipSide checks which tip is visible.
     */
    public void switchBubbleTips(boolean showRight) {
        if (null == pendingBubbles || 0 == pendingBubbles.size())
            return;

        if (showRight) {
            tipsLeft.setVisibility(GONE);
            tipsRight.setVisibility(VISIBLE);
        } else {
            tipsLeft.setVisibility(VISIBLE);
            tipsRight.setVisibility(GONE);
        }
    }

    public void switchTipSide(boolean showRight) {
        if (!hasVisibleTips())
            return;

        if (showRight) {
            tipsLeft.setVisibility(GONE);
            tipsRight.setVisibility(VISIBLE);
        } else {
            tipsLeft.setVisibility(VISIBLE);
            tipsRight.setVisibility(GONE);
        }
    }

    public boolean hasVisibleTips() {
        return (tipsLeft.getVisibility() == VISIBLE || tipsRight.getVisibility() == VISIBLE);
    }

    /**
     * Adds an unlock notice only when isFirstInstall is false. With a tip on screen it joins the
     * back of the queue and the count grows by one; otherwise it is wrapped in a new envelope and
     * shown at once through showBubbles. showRedDot becomes 2 with a forced badge and 1 otherwise,
     * and this class does not read it.
     */
    public void enqueueBubble(boolean isFirstInstall) {
        if (!isFirstInstall) {
            PopupsBubblesEnvelope.BubblesInfo unlock = new PopupsBubblesEnvelope.BubblesInfo();
            unlock.bubbleType = PopupsBubblesEnvelope.BubblesInfo.BUBBLES_TYPE_NOTIFY;
            unlock.tips = getResources().getString(ResourceHelper.StringRes.ballViewTipsContentTextUnlock);
            unlock.url = "";    // url to go

            if (tipsLeft.getVisibility() == View.VISIBLE || tipsRight.getVisibility() == View.VISIBLE) {
                if (null == pendingBubbles) {
                    pendingBubbles = new ArrayList<>();
                }
                pendingBubbles.add(unlock);
                // Example: three bubbles posted, one on screen, two queued, count 3; enqueuing
                // makes three queued and count 4, and the next close sets the count back to 3 as
                // it shows the next bubble.
                ++unreadCount;
                setUnReadCount(unreadCount);
            } else {
                PopupsBubblesEnvelope bubbles = new PopupsBubblesEnvelope();

                bubbles.showRedDot = forceBadge ? 2 : 1;
                bubbles.items.add(unlock);

                bubbles.popupUrl = "";
                showBubbles(bubbles);
            }
        }

    }

    public void setTipsText(String text) {
        tipsLeft.setTipsText(text);
        tipsRight.setTipsText(text);
    }

    public int getViewWidth() {
        return (int) ballSize;
    }

    /**
     * A hidden tip reports 0; a visible one reports its laid-out width, which is 0 before its
     * first layout.
     */
    public int getLeftTipsWidth() {
        if (null == tipsLeft || tipsLeft.getVisibility() != View.VISIBLE)
            return 0;
        return tipsLeft.getWidth();
    }

    public int getRightTipsWidth() {
        if (null == tipsRight || tipsRight.getVisibility() != View.VISIBLE)
            return 0;
        return tipsRight.getWidth();
    }

    /**
     * A null envelope or an empty item list keeps whatever is already queued. Otherwise the
     * envelope's own item list becomes the queue, replacing anything queued, and showNextBubble
     * removes from that same list. The listener is set on both tip views on every call, and the
     * first bubble shows right away.
     */
    public void showBubbles(PopupsBubblesEnvelope bubbles) {

        if (null != bubbles) {

            if (null != bubbles.items && bubbles.items.size() > 0) {
                pendingBubbles = bubbles.items;
            }
        }

        MuMuBallTipsViewRight.TipsActionListener listener = new MuMuBallTipsViewRight.TipsActionListener() {

            @Override
            public void onTipsClick() {
                // The url opens before the queue advances, and currentBubble is read before
                // showNextBubble replaces it.
                openBubble(currentBubble);
                if (null != currentBubble) {
                    AnalyticsReporter.trackBubbleShow(
                            "bubble_click", currentBubble.bubbleType);
                }
                showNextBubble();
            }

            @Override
            public void onTipsClose() {
                if (null != currentBubble) {
                    AnalyticsReporter.trackBubbleShow(
                            "bubble_close", currentBubble.bubbleType);
                }
                showNextBubble();
            }
        };
        tipsLeft.setClickListener(listener);
        tipsRight.setClickListener(listener);

        showNextBubble();
    }

    private void showNextBubble() {
        if (null != pendingBubbles && pendingBubbles.size() > 0) {
            // The count is taken before removal, so it includes the bubble about to show: with 3
            // queued the badge shows 3 and 2 remain.
            setUnReadCount(pendingBubbles.size());
            currentBubble = pendingBubbles.remove(0);

            // When the manager reports the ball on the left the right tip is used; otherwise,
            // including when the manager or its floating instance is null, the left tip is used.
            if (null != MuMuFloatingManager.getInstance() &&
                    null != MuMuFloatingManager.getInstance().getFloating() &&
                    MuMuFloatingManager.getInstance().getFloating().isOnLeft()) {

                tipsLeft.setVisibility(GONE);
                tipsRight.setVisibility(VISIBLE);
            } else {
                tipsLeft.setVisibility(VISIBLE);
                tipsRight.setVisibility(GONE);
            }
            setTipsText(currentBubble.tips);
            tipsLeft.setTipsType(currentBubble.bubbleType);
            tipsRight.setTipsType(currentBubble.bubbleType);

            if (null != currentBubble) {
                AnalyticsReporter.trackBubbleShow(
                        "bubble_show", currentBubble.bubbleType);
            }
        } else {
            // Queue empty: the count becomes 0 and both tips hide, but the badge still shows if it
            // is forced.
            setUnReadCount(0);

            tipsLeft.setVisibility(GONE);
            tipsRight.setVisibility(GONE);
        }

    }

    /**
     * The check is on the tip text, not the url, before the url is passed to H5LaunchActivity.
     */
    private void openBubble(PopupsBubblesEnvelope.BubblesInfo bubble) {
        if (null != bubble && !TextUtils.isEmpty(bubble.tips)) {
            H5LaunchActivity.startUrl(getContext(), bubble.url);
        }
    }
}
