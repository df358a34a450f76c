/*
 * A small view that inflates a toast layout and shows HTML text. show() adds it as an application
 * panel window pinned to the top of the activity's window. It takes no touch or focus, so input
 * still reaches the game, and it removes itself after the given duration. If the window cannot be
 * added, the error is logged and nothing is shown.
 */
package com.obbedex.services.childdefend;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obbedex.services.util.DebugLog;
import com.obbedex.services.util.ResourceHelper;

public class DefendWarningToast extends FrameLayout {
  private TextView messageView;

  public DefendWarningToast(Context context) {
    this(context, null);
  }

  public DefendWarningToast(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public DefendWarningToast(Context context, AttributeSet attrs,
      int defStyleAttr) {
    // Every constructor ends here, so the layout is always inflated into this view and messageView
    // is set.
    super(context, attrs, defStyleAttr);
    LayoutInflater.from(context)
        .inflate(ResourceHelper.LayoutRes.childDefendWarningToastLayout, this);
    messageView = (TextView) findViewById(ResourceHelper.IdRes.toastTextId);
  }

  public void setText(String message) {
    messageView.setText(Html.fromHtml(message));
  }

  public static void show(final Activity activity, String message, long duration) {
    final WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    final DefendWarningToast view = new DefendWarningToast(activity);
    view.setText(message);
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    // A panel window is attached to the activity's window, so adding it fails with
    // BadTokenException when that window is gone.
    params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
    // These flags let touches pass through to the game and keep keyboard focus away from the
    // warning.
    params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    params.format = PixelFormat.RGBA_8888;
    params.gravity = Gravity.TOP;
    if (windowManager != null) {
      try {
        windowManager.addView(view, params);
        view.postDelayed(new Runnable() {
          @Override public void run() {
            // The token is null once the view has left the window, so removeView is called only
            // while it is still attached.
            if (view.getWindowToken() != null) {
              windowManager.removeView(view);
            }
          }
        }, duration);
      } catch (WindowManager.BadTokenException e) {
        DebugLog.outerError("defend warning toast show failed : " + e);
      }
    }
  }
}
