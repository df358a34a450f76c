/*
 * Draws a filled triangle spanning the whole view, with its vertical side on the right in mode 0
 * and on the left in any other mode. onMeasure stores the size chosen by measureSize, which falls
 * back to 48 by 24 px when the parent leaves the size open. onDraw rebuilds the path from those
 * stored sizes. The default fill comes from a color resource; setColor and setMode redraw.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.obbedex.services.util.ResourceHelper;

/**
 * 功能: 填充三角形的view
 */
public class TriangleView extends View {
    private Paint paint;
    private Path path;
    private int color;
    private int mode;

    /**
     * Defaults are raw pixels passed straight to setMeasuredDimension, not scaled by density.
     */
    private final int defaultWidth = 48;
    private final int defaultHeight = 24;
    /**
     * Zero until the first onMeasure; drawTriangle reads these rather than getWidth or getHeight.
     */
    private int measuredWidth = 0;
    private int measuredHeight = 0;

    public TriangleView(Context context) {
        this(context, null);
    }

    public TriangleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context, attrs);
    }

    private void initPaint(Context context, AttributeSet attrs) {
        int defaultColor = context.getResources().getColor(ResourceHelper.ColorRes.globalBlack88);
        color = defaultColor;
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        path = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The size computed by super.onMeasure is replaced right away by these values.
        measuredWidth = measureSize(widthMeasureSpec, defaultWidth);
        measuredHeight = measureSize(heightMeasureSpec, defaultHeight);
        // 重定义测量size
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private int measureSize(int measureSpec, int defaultSize) {
        int result = 0;
        // 获得MeasureSpec的模式
        int specMode = MeasureSpec.getMode(measureSpec);
        // 获得MeasureSpec储存的大小尺寸
        int specSize = MeasureSpec.getSize(measureSpec);
        // Example: wrap_content under a 100 px wide parent arrives as AT_MOST 100 and gives 48; an
        // exact 30 gives 30.
        switch (specMode) {
            /**
             * {@link #UNSPECIFIED} 测量模式：父容器没有限制子View的大小，子View可以达到所需的任何大小
             * {@link #AT_MOST} 测量模式：子View最多只能是父容器给定的specSize的大小
             * {@link #EXACTLY} 测量模式：父容器已经检测出View所需要的精准大小，这个时候View的最终大小就是specSize所指定的值
             */

            // 未制定大小模式，使用view默认大小
            case MeasureSpec.UNSPECIFIED:
                result = defaultSize;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(specSize, defaultSize);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        invalidate();
    }
  
    /**
     * Only 0 is checked: 0 puts the vertical edge on the right, and every other value puts it on
     * the left.
     */
    public void setMode(int aMode) {
        this.mode = aMode;
        invalidate();
    }
  
    @Override  
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTriangle(canvas);
    }

    /**
     * path is reused across draws, so it is reset first to keep old segments from piling up.
     */
    private void drawTriangle(Canvas canvas) {
        // 清除上一次绘制的路径
        path.reset();
        // Mode 0 puts the apex at the left middle and the base along the right edge, a triangle
        // pointing left.
        if (mode == 0) {
            // 三角形竖边在右侧
            // 原点是左上方，y轴正方向是向下延伸，x轴正方向是向右延伸
            // 左侧中点
            path.moveTo(0, measuredHeight / 2.0f);
            // 右上角
            path.lineTo(measuredWidth, 0);
            // 右下角
            path.lineTo(measuredWidth, measuredHeight);
        } else {
            // 三角形竖边在左侧
            // 左上角
            path.moveTo(0, 0);
            // 右中
            path.lineTo(measuredWidth, measuredHeight / 2.0f);
            // 左下角
            path.lineTo(0, measuredHeight);
        }

        // 闭环
        path.close();
        // The closed path is filled with the current paint color.
        canvas.drawPath(path, paint);
    }

}
