package com.obbedex.services.view.webview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a fullscreen window adjustResize has no effect, so a page's input can sit under the keyboard.
 * This shrinks the content to the visible frame while the keyboard is up and restores it after.
 */
public class WebViewWorkaround {
    private final View childOfContent;
    private int usableHeightPrevious;

    /**
     * A null activity is ignored. The registered listener holds the instance, so the caller keeps
     * no reference.
     */
    public static void assistActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        new WebViewWorkaround(activity);
    }

    private WebViewWorkaround(Activity activity) {
        // The content view is cast to FrameLayout. With no child in it, nothing is watched.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        if (childOfContent == null) {
            return;
        }
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeChildOfContent();
            }
        });
    }

    private void resizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom;
        // Only a change of the visible bottom acts, so the layout pass that requestLayout itself
        // causes stops here.
        if (usableHeightNow == usableHeightPrevious) {
            return;
        }
        int fullHeight = childOfContent.getRootView().getHeight();
        ViewGroup.LayoutParams params = childOfContent.getLayoutParams();
        // More than a quarter of the screen hidden means the keyboard is up.
        if (fullHeight - usableHeightNow > fullHeight / 4) {
            params.height = usableHeightNow;
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        childOfContent.requestLayout();
        // Recorded only after the new height is requested, so the next pass with the same bottom
        // returns early.
        usableHeightPrevious = usableHeightNow;
    }
}
