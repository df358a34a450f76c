/*
 * Guide dialog that plays a looping frame animation, offers a "do not show again" checkbox and
 * reports the user's choice. showDialog creates and shows it on a live activity, and onCreate
 * wires the close and confirm buttons. onStart and onStop run and stop a one-second animation loop
 * on the main-thread handler. dismiss first tells the listener whether the box was ticked, then
 * whether the user confirmed or cancelled; the button handlers set the confirmed flag just before
 * dismissing, and that flag decides between the two.
 */
package com.obbedex.services.floating;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.obbedex.services.util.ResourceHelper;

public class FloatingGuideDialog extends Dialog {
    /**
     * Bound to the main looper so that frame updates run on the UI thread, whichever thread posted
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DialogListener listener;
    private FloatingGuideCheckBoxView guideCheckBox;
    private ImageView iconView;
    private int animFrame;
    private boolean animating;
    /**
     * Stays false unless the confirm button was pressed, so both a back-key cancel and the close
     * button end in onCancel.
     */
    private boolean confirmed = false;

    public FloatingGuideDialog(Context context) {
        super(context, ResourceHelper.StyleRes.guideDialogStyle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceHelper.LayoutRes.floatingGuideLayout);
        iconView = findViewById(ResourceHelper.IdRes.floatingGifViewId);
        guideCheckBox = findViewById(ResourceHelper.IdRes.floatingCheckBoxViewId);
        View closeBtn = findViewById(ResourceHelper.IdRes.floatingCancelBtnId);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();
            }
        });
        View confirmBtn = findViewById(ResourceHelper.IdRes.floatingHideBtnId);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClicked();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        setAnimating(true);
    }

    @Override
    protected void onStop() {
        super.onStop();

        setAnimating(false);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // If the dialog is dismissed before setListener has run, the listener is null and nothing
        // is reported.
        if (listener != null) {
            // onDismissed always comes before onConfirm or onCancel and carries the checkbox
            // state, which is false when the view is missing.
            boolean checked = guideCheckBox != null ? guideCheckBox.isChecked() : false;
            listener.onDismissed(checked);
            if (confirmed) {
                listener.onConfirm();
            } else {
                listener.onCancel();
            }
        }
    }

    /**
     * Each call with true posts one frame step for one second later, and that step calls this
     * method again, forming a loop. The loop ends when animating becomes false, which also removes
     * any pending steps.
     */
    private void setAnimating(boolean animating) {
        this.animating = animating;

        try {
            if (iconView != null && animating) {
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Catches steps that were already queued when onStop cleared the
                                // flag.
                                if (iconView == null || !FloatingGuideDialog.this.animating) {
                                    return;
                                }
                                // The frame counter cycles from 0 to 3. Starting at 0, the ticks
                                // go 1, 2, 3, 0 and show floatingGuide2, floatingGuide3,
                                // floatingGuide2, floatingGuide1, one frame per second.
                                if (animFrame >= 3) {
                                    animFrame = 0;
                                } else {
                                    animFrame++;
                                }
                                int resId = 0;
                                if (animFrame == 3) {
                                    resId = ResourceHelper.DrawableRes.floatingGuide2;
                                } else if (animFrame == 2) {
                                    resId = ResourceHelper.DrawableRes.floatingGuide3;
                                } else if (animFrame == 1) {
                                    resId = ResourceHelper.DrawableRes.floatingGuide2;
                                } else {
                                    resId = ResourceHelper.DrawableRes.floatingGuide1;
                                }
                                if (resId != 0) {
                                    iconView.setImageResource(resId);
                                    // Schedules the next step with the current flag, which keeps
                                    // the loop alive only while the dialog is still animating.
                                    setAnimating(FloatingGuideDialog.this.animating);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1000);
                }
            } else {
                if (handler != null) {
                    // A null token removes every pending callback on this handler, which stops the
                    // loop at once.
                    handler.removeCallbacksAndMessages(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onCloseClicked() {
        try {
            confirmed = false;
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onConfirmClicked() {
        try {
            confirmed = true;
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null when the activity is null or finishing, or when showing fails; otherwise
     * returns the dialog already on screen.
     */
    public static FloatingGuideDialog showDialog(Activity activity, DialogListener listener) {
        FloatingGuideDialog dialog = null;
        try {
            if (activity != null && !activity.isFinishing()) {
                dialog = new FloatingGuideDialog(activity);
                // show() runs onCreate and onStart, so the views exist and the animation is
                // running before the listener is attached.
                dialog.show();
                dialog.setCancelable(true);
                dialog.setListener(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    public interface DialogListener {
        /**
         * noMoreTip is the checkbox state at the moment of dismissal.
         */
        void onDismissed(boolean noMoreTip);

        void onCancel();

        void onConfirm();
    }
}
