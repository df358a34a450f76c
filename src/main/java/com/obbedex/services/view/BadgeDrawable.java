/*
 * Draws a badge: a rounded rectangle in backgroundColor with the number in textColor, or a smaller
 * rounded dot when dot mode is on and the number is zero. Size and padding setters only mark the
 * layout dirty. updateLayout then rebuilds the drawing rect and derives the text size, either
 * lazily in draw or from setNumber. setNumber turns the number into text through ellipsizeText,
 * which shrinks the font or falls back to "…" when the digits overflow the padded width. Nothing
 * is drawn until setNumber has set the text.
 */
package com.obbedex.services.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * 带消息数量的shape
 */
public class BadgeDrawable extends Drawable {

    private int number;
    /**
     * The default of -1 keeps the font-shrinking path in ellipsizeText off for any non-negative
     * number until setMaxNumber raises it.
     */
    private int maxNumber = -1;
    private int textColor = Color.WHITE;
    private int backgroundColor = Color.RED;
    private String text;
    /**
     * Set by updateLayout to height minus twice the vertical padding minus 2 (a 40 px badge with
     * no padding gives 38); ellipsizeText may lower it until updateLayout runs again.
     */
    private float textSize;
    private int badgeWidth;
    private int badgeHeight;
    private int horizontalPadding = 0;
    private int verticalPadding = 0;

    /**
     * dirty can be set explict true to trigger updateLayout
     */
    private boolean dirty = false;
    private boolean dot = false;
    private Paint paint;
    private RectF rect = new RectF();
    private RectF tempRect = new RectF();
    private Paint.FontMetrics fontMetrics;

    public BadgeDrawable() {
        paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setTypeface(Typeface.MONOSPACE);
    }

    @Override
    public void draw(Canvas canvas) {
        // && binds tighter than ||, so a null text returns early in every mode, and a zero count
        // returns early unless dot mode is on.
        if (!dot && this.number == 0 || text == null) {
            return;
        }
        if (this.dirty) {
            updateLayout();
            this.dirty = false;
        }

        paint.setColor(backgroundColor);
        if (dot && this.number == 0) {
            // cx and cy are twice the rect centre, so the 0.25 to 0.75 bounds give a half-size box
            // around the centre: a 0..40 rect yields 10..30.
            float cx = this.rect.left + this.rect.right;
            float cy = this.rect.top + this.rect.bottom;
            tempRect.set(0.25f * cx, 0.25f * cy, 0.75f * cx, 0.75f * cy);
            canvas.drawRoundRect(tempRect, badgeWidth / 2.0f, badgeHeight / 2.0f, paint);
        } else {
            canvas.drawRoundRect(this.rect, badgeWidth, badgeHeight, paint);
            paint.setColor(textColor);
            float x = this.rect.centerX();
            float y = this.rect.centerY();
            if (this.fontMetrics != null) {
                // ascent is negative, so this moves the baseline down by half the glyph extent to
                // centre the digits vertically.
                y -= (fontMetrics.descent + fontMetrics.ascent - 1.0f) / 2.0f;
            }
            canvas.drawText(this.text, x - 0.5f, y, paint);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    @Override
    public int getIntrinsicWidth() {
        return badgeWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return badgeHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        // ignore
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // ignore
    }

    /**
     * recalculate layout & update textSize
     */
    private void updateLayout() {
        // Puts the rect back at the origin with the badge size, replacing whatever setBounds
        // stored.
        this.rect.set(0, 0, badgeWidth, badgeHeight);
        textSize = badgeHeight - verticalPadding * 2 - 2;
        paint.setTextSize(textSize);
        fontMetrics = paint.getFontMetrics();
    }

    /**
     * reducing text to fit bound
     * * currently using "…" if text field too long
     */
    private String ellipsizeText(String originalStr, int targetWidth) {
        if (TextUtils.isEmpty(originalStr)) {
            return "";
        }

        float originalWidth = paint.measureText(originalStr);
        if (originalWidth < targetWidth) {
            return originalStr;
        }
        // Shrinking is tried only while the current number is below maxNumber; otherwise an
        // oversized number is shown as "…".
        if (number < maxNumber) {
            // ellipsize with smaller font size
            float fontSize = textSize;
            while (fontSize > 0.2f) {
                fontSize = fontSize - 0.2f;
                paint.setTextSize(fontSize);
                originalWidth = paint.measureText(originalStr);
                if (originalWidth < targetWidth) {
                    // 调整fontSize,使之尽量与originalStr一致
                    textSize = fontSize;
                    fontMetrics = paint.getFontMetrics();
                    return originalStr;
                }
            }
            //调整为原始textSize
            paint.setTextSize(this.textSize);
        }
        return "…";
    }

    public void setNumber(int num) {
        // Compares the new value with the old one before assigning it. Layout and text size are
        // reset when the digit count crosses between one and two digits (9 to 10, or 12 to 3), or
        // after a size or padding change.
        if (this.dirty || num > 9 &&
                this.number < 10 || num < 10 && this.number > 9) {
            updateLayout();
            this.dirty = false;
        }

        this.number = num;
        int padding = horizontalPadding * 2;
        // The text must fit the badge width minus both horizontal paddings, e.g. a 40 px badge
        // with padding 4 leaves 32 px.
        this.text = ellipsizeText(Integer.toString(num), badgeWidth - padding);
        invalidateSelf();
    }

    /**
     * set max message number.
     *
     * @param maxNumber the max message number
     */
    public void setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
    }

    public void setBadgeSize(int size) {
        if (size != this.badgeHeight) {
            this.badgeWidth = this.badgeHeight = size;
            this.dirty = true;
        }
    }

    public void setDot(boolean dot) {
        if (dot != this.dot) {
            // Only the flag changes here, with no invalidate, so the dot appears at the next draw.
            this.dot = dot;
        }
    }

    public void setHorizontalPadding(int padding) {
        if (padding != this.horizontalPadding) {
            this.horizontalPadding = padding;
            this.dirty = true;
        }
    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
        this.rect.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

}
