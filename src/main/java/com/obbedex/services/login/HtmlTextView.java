/*
 * Makes links inside spannable text clickable by handling touches itself. A press selects the
 * ClickableSpan under the finger and a release runs its onClick. Every other touch, and every
 * touch outside a span, goes to the normal TextView handling.
 */
package com.obbedex.services.login;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class HtmlTextView extends TextView {
    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CharSequence text = getText();
        // Only SpannableString text can hold the spans looked up below; other text types keep the
        // default behaviour.
        if (!(text instanceof SpannableString)) {
            return super.onTouchEvent(event);
        }
        SpannableString spannableString = (SpannableString) text;
        int action = event.getAction();
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(event);
        }
        int eventX = (int) event.getX();
        int eventY = (int) event.getY();

        // Converts the touch point from view coordinates to layout coordinates by removing padding
        // and adding the scroll offset, so the computed offset matches the character drawn under
        // the finger.
        eventX -= getTotalPaddingLeft();
        eventY -= getTotalPaddingTop();

        eventX += getScrollX();
        eventY += getScrollY();

        Layout layout = getLayout();
        int line = layout.getLineForVertical(eventY);
        int offset = layout.getOffsetForHorizontal(line, eventX);

        // A zero-width range returns the spans that cover that character offset; when several
        // overlap, only the first is used.
        ClickableSpan[] spans = spannableString.getSpans(offset, offset, ClickableSpan.class);
        if (spans.length == 0) {
            return super.onTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_UP) {
            try {
                spans[0].onClick(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (action == MotionEvent.ACTION_DOWN) {
            Selection.setSelection(spannableString,
                    spannableString.getSpanStart(spans[0]),
                    spannableString.getSpanEnd(spans[0]));
        }
        // The event is consumed so the base TextView handling does not also act on it.
        return true;
    }
}
