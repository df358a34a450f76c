/*
 * Bottom panel whose icon switches between a normal and a hovered image, plus a factory for the
 * window parameters of such a panel. The constructor inflates the layout, then sizes the icon and
 * the title margin, choosing the alternative dimensions when DeviceCompat reports the target
 * device. The icon geometry getters return values in this layout's coordinates, with -1 or 0 when
 * the icon is absent.
 */
package com.obbedex.services.floating;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.util.DeviceCompat;
import com.obbedex.services.util.ResourceHelper;

public class FloatingHideLayout extends RelativeLayout {
    private ImageView hideIcon;
    /**
     * Tracks the image currently set so that setIconState can skip redundant updates; it starts as
     * the normal image.
     */
    private int iconResId = ResourceHelper.DrawableRes.iconFloatingHide;

    public FloatingHideLayout(Context context) {
        this(context, null);
    }

    public FloatingHideLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingHideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Any failure during inflation or lookup is printed and may leave hideIcon null, which the
        // other methods tolerate.
        try {
            LayoutInflater.from(context).inflate(ResourceHelper.LayoutRes.floatingHideLayout, this, true);
            hideIcon = findViewById(ResourceHelper.IdRes.floatingHideIconId);
            refreshLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshLayout() {
        boolean shouldChange = false;
        if (DeviceCompat.isTargetDevice()) {
            shouldChange = true;
        }
        if (hideIcon != null) {
            ViewGroup.LayoutParams params = hideIcon.getLayoutParams();
            if (params != null) {
                // Keeps the icon square: width and height take the same dimension.
                params.width = params.height = getResources().getDimensionPixelSize(shouldChange ? ResourceHelper.DimenRes.floatBtSizeSimulator : ResourceHelper.DimenRes.floatBtSize);
                hideIcon.setLayoutParams(params);
            }
        }

        TextView hideTitle = findViewById(ResourceHelper.IdRes.floatingHideTitleId);
        if (hideTitle != null) {
            MarginLayoutParams params = (MarginLayoutParams) hideTitle.getLayoutParams();
            if (params != null) {
                params.topMargin = getResources().getDimensionPixelSize(shouldChange ? ResourceHelper.DimenRes.dp21 : ResourceHelper.DimenRes.dp15);
                hideTitle.setLayoutParams(params);
            }
        }
    }

    /**
     * @param hover true-变为hover图标，false-变为normal图标
     */
    public void setIconState(boolean hover) {
        // Returns early when the requested state is already showing, so repeated calls do not
        // reload the same drawable.
        if (hover && iconResId == ResourceHelper.DrawableRes.iconFloatingHideHovered) {
            return;
        } else if (!hover && iconResId == ResourceHelper.DrawableRes.iconFloatingHide) {
            return;
        }
        iconResId = hover ? ResourceHelper.DrawableRes.iconFloatingHideHovered : ResourceHelper.DrawableRes.iconFloatingHide;
        if (hideIcon != null) {
            try {
                hideIcon.setImageResource(iconResId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getHideIconRadius() {
        int radius = 0;
        if (hideIcon != null) {
            // Zero when the icon is missing or not yet laid out, because its width is then 0.
            radius = hideIcon.getWidth() / 2;
        }
        return radius;
    }

    public float getHideIconCenterX() {
        float x = -1;
        if (hideIcon != null) {
            // The centre is the view offset plus the left padding plus half the width; for
            // example, x 100, padding 10 and width 80 give 150. Returns -1 when the icon is
            // missing.
            x = hideIcon.getX() + hideIcon.getPaddingLeft() + 0.5f * hideIcon.getWidth();
        }
        return x;
    }

    public float getHideIconCenterY() {
        float y = -1;
        if (hideIcon != null) {
            y = hideIcon.getY() + hideIcon.getPaddingTop() + 0.5f * hideIcon.getHeight();
        }
        return y;
    }

    public static WindowManager.LayoutParams createLayoutParams(Context context, int height) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // A panel window type sits over its parent application window, and FLAG_NOT_FOCUSABLE
        // leaves key input to the window beneath.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The default height is a third of the given height, so 1080 gives 360. A height of 0
        // instead takes the floatingHideDialogHeight dimension when resources are available.
        int defaultHeight = height / 3;
        if (height == 0 && context != null) {
            Resources res = context.getResources();
            if (res != null) {
                defaultHeight = res.getDimensionPixelSize(ResourceHelper.DimenRes.floatingHideDialogHeight);
            }
        }
        params.height = defaultHeight;
        return params;
    }
}
