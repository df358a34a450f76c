package com.obbedex.services.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.activity.BaseSdkActivity;
import com.obbedex.services.usercenter.MessageCenterFragment;
import com.obbedex.services.usercenter.UserCenterFragment;
import com.obbedex.services.util.AnalyticsReporter;
import com.obbedex.services.util.ResourceHelper;

/**
 * The Class TitleBarView.
 */
public class TitleBarView extends LinearLayout {

    /**
     * The Back and title id.
     */
// 返回按钮与页面标题
    private View leftGroup;
    /**
     * The Back btn id.
     */
    private View leftButton;
    /**
     * The Title after back id.
     */
    private TextView leftText;

    /**
     * The Back and title new id.
     */
// 返回按钮与页面标题（新）
    private View rightGroup;
    /**
     * The Back btn new id.
     */
    private View rightButton;
    /**
     * The Title after back new id.
     */
    private TextView rightButtonText;

    /**
     * Logo标题
     */
// logo标题
    private View titleGroup;
    /**
     * The Title after logo id.
     */
    private TextView titleText;


    /**
     * The icon and title group.
     */
// 带Icon标题
    private View iconGroup;
    /**
     * The icon.
     */
    private ImageView iconView;
    /**
     * The Title after icon id.
     */
    private TextView iconText;


    /**
     * The Unread msg id.
     */
// 右上角menu
    private ImageView noticeDot;
    /**
     * The Msg icon id.
     */
    private ImageView messageButton;
    /**
     * The Menu icon id.
     */
    private ImageView menuButton;
    /**
     * The Titlebar sub title id.
     */
    private TextView actionText;
    /**
     * The Close btn id.
     */
// 使用右上角x
    private View closeButton;


    /**
     * Instantiates a new title bar view.
     *
     * @param context the context
     */
    public TitleBarView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Instantiates a new title bar view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Instantiates a new title bar view.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Inits the views.
     *
     * @param context the context
     */
    private void initViews(Context context) {
        // The layout is inflated without attaching, so it takes its layout params from this view,
        // and then it is added. The findViewById calls below only work after addView.
        View titleBarViewLayout = LayoutInflater.from(context).inflate(ResourceHelper.LayoutRes.titleBarViewLayout, this, false);
        addView(titleBarViewLayout);

        leftGroup = findViewById(ResourceHelper.IdRes.backAndTitleId);
        leftButton = findViewById(ResourceHelper.IdRes.backBtnId);
        leftText = (TextView) findViewById(ResourceHelper.IdRes.titleAfterBackId);

        titleGroup = findViewById(ResourceHelper.IdRes.logoAndTitleId);
        titleText = (TextView) findViewById(ResourceHelper.IdRes.titleAfterLogoId);

        iconGroup = findViewById(ResourceHelper.IdRes.iconAndTitleId);
        iconView = (ImageView) findViewById(ResourceHelper.IdRes.iconId);
        iconText = (TextView) findViewById(ResourceHelper.IdRes.titleAfterIconId);

        rightGroup = findViewById(ResourceHelper.IdRes.backAndTitleNewId);
        rightButton = findViewById(ResourceHelper.IdRes.backBtnNewId);
        rightButtonText = (TextView) findViewById(ResourceHelper.IdRes.titleAfterBackNewId);

        messageButton = (ImageView) findViewById(ResourceHelper.IdRes.msgIconId);
        noticeDot = (ImageView) findViewById(ResourceHelper.IdRes.unreadMsgId);
        menuButton = (ImageView) findViewById(ResourceHelper.IdRes.menuIconId);
        actionText = findViewById(ResourceHelper.IdRes.titleBarSubTitleId);
        closeButton = findViewById(ResourceHelper.IdRes.closeBtnId);

    }

    /**
     * Show left button.
     *
     * @param clickListener the click listener
     * @param titleText     the title
     */
    public void showLeftButton(OnClickListener clickListener, String titleText) {
        // The left, right, logo-title and icon-title groups are mutually exclusive. Every show
        // method hides all four before revealing its own.
        hideAllGroups();
        leftGroup.setVisibility(VISIBLE);
        // This replaces any listener set earlier by setButtonsClickListener on the same button.
        leftButton.setOnClickListener(clickListener);
        leftText.setText(titleText);
    }

    /**
     * 右侧title
     *
     * @param clickListener the click listener
     * @param titleText     the title
     */
    public void showRightButton(OnClickListener clickListener, String titleText) {
        hideAllGroups();
        rightGroup.setVisibility(VISIBLE);
        rightButton.setOnClickListener(clickListener);
        rightButtonText.setText(titleText);
    }

    /**
     * Show title.
     *
     * @param titleText the titles
     */
    public void showTitle(String titleText) {
        hideAllGroups();
        titleGroup.setVisibility(VISIBLE);
        this.titleText.setText(titleText);
    }

    /**
     * Show icon.
     *
     * @param resId     the res id
     * @param titleText the title
     */
    public void showIcon(int resId, String titleText) {
        hideAllGroups();

        iconGroup.setVisibility(VISIBLE);
        iconView.setImageResource(resId);
        iconText.setText(titleText);
    }

    /**
     * Shows the message and menu buttons.
     */
    public void setupMenuButtons() {
        // One listener serves both buttons and dispatches on the clicked view's id. It requires
        // the view's context to be a BaseSdkActivity, because getBaseActivity returns null
        // otherwise.
        OnClickListener menuItemClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseSdkActivity baseActivity = getBaseActivity();
                int id = v.getId();
                if (id == messageButton.getId()) {
                    baseActivity.showFragmentOptBackStack(MessageCenterFragment.newInstance(), true);
                } else if (id == menuButton.getId()) {
                    AnalyticsReporter.trackEvent("menu_clicked");
                    baseActivity.showFragmentOptBackStack(UserCenterFragment.newInstance(), true);
                }
            }
        };

        Resources resources = getResources();
        BitmapFactory.Options bitmapFactoryOption = new BitmapFactory.Options();
        // With inScaled false the icons decode at their stored pixel size with no density scaling,
        // in full 32-bit ARGB.
        bitmapFactoryOption.inScaled = false;
        bitmapFactoryOption.inPreferredConfig = Bitmap.Config.ARGB_8888;
        messageButton.setImageBitmap(
                BitmapFactory.decodeResource(resources, ResourceHelper.DrawableRes.msg, bitmapFactoryOption));
        messageButton.setVisibility(View.VISIBLE);
        messageButton.setOnClickListener(menuItemClickListener);
        menuButton.setImageBitmap(
                BitmapFactory.decodeResource(resources, ResourceHelper.DrawableRes.menu, bitmapFactoryOption));
        menuButton.setVisibility(View.VISIBLE);
        menuButton.setOnClickListener(menuItemClickListener);
    }

    /**
     * 设置文字链接按钮
     */
    public void setActionText(String text, boolean underLine, OnClickListener onClickListener) {
        actionText.setVisibility(VISIBLE);
        if (underLine) {
            SpannableString spannableString = new SpannableString(text);
            int beginText = 0;
            // The underline covers the whole string, from index 0 to text.length().
            spannableString.setSpan(new UnderlineSpan(), beginText, text.length(), 0);
            actionText.setText(spannableString);
        } else {
            actionText.setText(text);
        }
        actionText.setOnClickListener(onClickListener);
    }

    /**
     * Sets the notice visible.
     *
     * @param noticeVisiable the new notice visible
     */
    public void setNoticeVisible(boolean noticeVisiable) {
        // GONE rather than INVISIBLE, so the dot takes no space while hidden.
        noticeDot.setVisibility(noticeVisiable ? VISIBLE : GONE);
    }

    /**
     * Sets the close listener.
     *
     * @param closeListener the new close listener
     */
    public void setCloseListener(OnClickListener closeListener) {
        closeButton.setOnClickListener(closeListener);
    }

    /**
     * Changes only the text. Visibility of the right group is left to showRightButton.
     */
    public void setRightButtonText(int stringId) {
        if (rightButtonText != null) {
            rightButtonText.setText(stringId);
        }
    }

    /**
     * Gives both back buttons the same listener, overwriting whatever showLeftButton or
     * showRightButton set.
     */
    public void setButtonsClickListener(OnClickListener onClickListener) {
        if (leftButton != null) {
            leftButton.setOnClickListener(onClickListener);
        }
        if (rightButton != null) {
            rightButton.setOnClickListener(onClickListener);
        }
    }

    /**
     * Expects a View visibility constant such as VISIBLE or GONE.
     */
    public void setCloseBtnVisibility(int visibility) {
        closeButton.setVisibility(visibility);
    }

    public void hideAllGroups() {
        leftGroup.setVisibility(GONE);
        titleGroup.setVisibility(GONE);
        iconGroup.setVisibility(GONE);
        rightGroup.setVisibility(GONE);
    }

    /**
     * Hides only the buttons and leaves the group titles visible.
     */
    public void hideButtons() {
        if (leftButton != null) {
            leftButton.setVisibility(GONE);
        }
        if (rightButton != null) {
            rightButton.setVisibility(GONE);
        }
    }

    /**
     * Gets the base activity.
     *
     * @return the base activity
     */
    private BaseSdkActivity getBaseActivity() {
        Context context = getContext();
        return context instanceof BaseSdkActivity
                ? ((BaseSdkActivity) context)
                : null;
    }

    /**
     * 设置返回键字体大小
     *
     * @param textSize text size in pixels
     */
    public void setBackTextSize(float textSize) {
        // The size is in raw pixels, not sp, and applies only to the left group's title.
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
