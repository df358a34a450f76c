/*
 * Detects the soft keyboard height through an invisible popup: zero width, full height and
 * adjust-resize input mode, so its visible frame shrinks when the keyboard opens. Each global
 * layout pass of the popup's content view calls onGlobalLayout. It compares the frame bottom with
 * the largest bottom seen so far and reports changes to the listener. setListening attaches or
 * detaches that callback.
 */
package com.obbedex.services.view;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 功能: 软键盘高度监听 Popup
 */
public class KeyboardHeightPopup extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View view;
    private final Rect rect;
    /**
     * Largest visible frame bottom seen so far, taken as the bottom edge with no keyboard.
     */
    private int maxHeight;
    /**
     * Last height reported; 0 means hidden was the last report, so repeated reports are
     * suppressed.
     */
    private int lastHeight = 0;
    private KeyboardListener listener;

    /**
     * constructor
     *
     * @param activity parent activity
     */
    public KeyboardHeightPopup(Activity activity) {
        super(activity);
        rect = new Rect();
        view = new View(activity);
        setContentView(view);
        try {
            // The layout listener is attached here already, so listening starts without a
            // setListening(true) call.
            view.getViewTreeObserver().addOnGlobalLayoutListener(this);
            setWidth(0);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            setInputMethodMode(INPUT_METHOD_NEEDED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {
        try {
            view.getWindowVisibleDisplayFrame(rect);
            if (rect.bottom > maxHeight) {
                maxHeight = rect.bottom;
            }
            // Example: maxHeight 2000 and bottom 1200 give 800, which exceeds 2000/4 and is
            // reported as (800, 1200); a bottom of 1900 gives 100, treated as no keyboard.
            int currentHeight = maxHeight - rect.bottom;
            if (listener != null && maxHeight > 0
                    && currentHeight > maxHeight / 4) {
                if (currentHeight != lastHeight) {
                    listener.onKeyboardChanged(currentHeight, rect.bottom);
                    lastHeight = currentHeight;
                }
            } else {
                // Hidden is sent as (0, 0) only once after a visible report.
                if (listener != null && lastHeight != 0) {
                    listener.onKeyboardChanged(0, 0);
                    lastHeight = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListening(boolean needListening) {
        if (view == null) {
            return;
        }
        try {
            ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
            if (viewTreeObserver == null) {
                return;
            }
            if (needListening) {
                viewTreeObserver.addOnGlobalLayoutListener(this);
            } else {
                // removeGlobalOnLayoutListener 从api16开始弃用，使用removeOnGlobalLayoutListener 代替
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                } else {
                    viewTreeObserver.removeGlobalOnLayoutListener(this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback interface for notify keyboard show and hide.
     */
    public interface KeyboardListener {
        /**
         * Keyboard change, 0 means keyboard has hidden.
         *
         * @param height       keyboard height
         * @param bottomBorder screen bottom border
         */
        void onKeyboardChanged(int height, int bottomBorder);
    }

    /**
     * Set keyboard state listener.
     *
     * @param listener keyboard state listener
     */
    public void setKeyboardListener(KeyboardListener listener) {
        this.listener = listener;
    }
}
