/*
 * A RadioButton that, while checked, draws a rounded indicator bar in the brand color, centered
 * horizontally at its bottom edge. Each constructor calls initPaint to set up the paint and to
 * read the bar's width, its height above the bottom edge and its corner radius from dimension
 * resources. setChecked forces a redraw so the bar follows the checked state.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.obbedex.services.util.ResourceHelper;

/**
 * 带有副标题的单选按钮
 */
public class MuMuSubtitleRadioButton extends RadioButton {
    private Paint paint;
    private RectF indicatorRect;
    private int cornerRadius = 0;
    private int indicatorWidth = 0;
    private int indicatorBottomOffset = 0;

    public MuMuSubtitleRadioButton(Context context) {
        super(context);
        initPaint(context);
    }

    public MuMuSubtitleRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public MuMuSubtitleRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);//抗锯齿
        paint.setStyle(Paint.Style.FILL);  //绘图样式，对于设实心圆
        paint.setDither(true); //设置防抖动
        int brandColor = context.getResources().getColor(ResourceHelper.ColorRes.globalBrand1);
        paint.setColor(brandColor); //设置画笔颜色
        indicatorRect = new RectF();

        cornerRadius = context.getResources()
                .getDimensionPixelOffset(ResourceHelper.DimenRes.spacingTiny);
        indicatorWidth = context.getResources()
                .getDimensionPixelOffset(ResourceHelper.DimenRes.spacingSlightlyNormal);
        indicatorBottomOffset = context.getResources()
                .getDimensionPixelOffset(ResourceHelper.DimenRes.spacingTinier);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isChecked() && paint != null) {
            int width = getWidth();
            int height = getHeight();

            // Centers the bar and clamps it to the view. For example, width 200 and indicatorWidth
            // 40 give left 80 and right 120, and height 60 with an offset of 6 gives a bar from y
            // 54 to 60. A bar wider than the view starts at 0 and is cut off at the view's width.
            float left = (width - indicatorWidth) / 2f;
            if (left < 0) {
                left = 0;
            }
            float right = left + indicatorWidth;
            if (right > width) {
                right = width;
            }

            float top = height - indicatorBottomOffset;
            if (top < 0) {
                top = 0;
            }

            indicatorRect.set(left, top, right, height);
            canvas.drawRoundRect(indicatorRect, cornerRadius, cornerRadius, paint);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Redraws so the bar appears or disappears as soon as the checked state changes.
        invalidate();
    }
}
