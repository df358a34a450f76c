/*
 * An EditText for a single code cell that never draws its own text or cursor. When the cell holds
 * any text it draws one filled circle at its center instead, and it measures itself as a square as
 * wide as its measured width.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.obbedex.services.util.ResourceHelper;

/**
 * EditText加载显示圆点实现
 * */
public class MuMuPasswordCodeView extends EditText {
    private final int circleRadius;
    private final Paint paint;
    private final int circleColor;

    public MuMuPasswordCodeView(Context context) {
        this(context, null);
    }

    public MuMuPasswordCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCursorVisible(false);
        circleRadius =
                context.getResources().getDimensionPixelOffset(ResourceHelper.DimenRes.spacingSmaller);
        circleColor = context.getResources().getColor(ResourceHelper.ColorRes.globalTextDim2);
        paint = new Paint();
        paint.setAntiAlias(true);//抗锯齿
        paint.setStyle(Paint.Style.FILL);  //绘图样式，对于设实心圆
        paint.setDither(true); //设置防抖动
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(View.getDefaultSize(0, widthMeasureSpec),
                View.getDefaultSize(0, heightMeasureSpec));
        int width = getMeasuredWidth();
        // Height is forced to equal width, so a cell measured 120 pixels wide becomes 120 by 120.
        widthMeasureSpec = heightMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so typed characters never appear; any non-empty text,
        // whatever its length, gives exactly one dot.
        String inputText = getText().toString();
        if (!inputText.isEmpty()) {
            paint.setColor(circleColor);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, circleRadius, paint);
        }
    }
}
