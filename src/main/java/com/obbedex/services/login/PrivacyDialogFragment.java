/*
 * Shows the privacy consent page and reports the user's choice to the SDK handler. Confirm closes
 * the activity and reports acceptance. Cancel opens a second dialog: confirming there closes the
 * activity and reports refusal, while closing it returns to the page. Each button on the page also
 * logs a privacy_dialog_event with a numeric value, and onResume fills the tips view with HTML
 * taken from the fragment arguments.
 */
package com.obbedex.services.login;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obbedex.services.core.Availability;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.util.AnalyticsReporter;
import com.obbedex.services.util.ResourceHelper;

import java.util.HashMap;

public class PrivacyDialogFragment extends FormFragment implements Availability {
    /**
     * Held so the second dialog's buttons can dismiss it; replaced each time that dialog is
     * opened.
     */
    private Dialog privacyDialog;
    private View contentView;

    public static PrivacyDialogFragment newInstance() {
        PrivacyDialogFragment fragment = new PrivacyDialogFragment();
        // An empty Bundle keeps getArguments non-null in onResume; the caller must add the privacy
        // content, or an empty string is shown.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        contentView = LayoutInflater.from(getContext()).inflate(ResourceHelper.LayoutRes.privacyDialogPageLayout, container, false);
        contentView.findViewById(ResourceHelper.IdRes.confirmId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acceptance closes the activity before the handler receives true; event value 3
                // marks this button.
                activity.closeActivity();
                MuMuApiImpl.getInstance().getHandler().onPrivacyResult(true, "");
                HashMap<String, Object> map = new HashMap<>();
                map.put("privacy_dialog_event", 3);
                AnalyticsReporter.trackEventWithParams("privacy_dialog_event", map);
            }
        });

        contentView.findViewById(ResourceHelper.IdRes.cancelId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("privacy_dialog_event", 2);
                AnalyticsReporter.trackEventWithParams("privacy_dialog_event", map);
                // Cancel does not refuse yet; it logs value 2 and asks again in a second dialog.
                showPrivacyDialog();
            }
        });
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the text is rebuilt each time the page returns to the
        // foreground.
        String html = getArguments().getString("privacy_content", "");
        try {
            // The tips view must be an HtmlTextView; a different type throws here and is caught
            // below, leaving the text unset.
            HtmlTextView textView = (HtmlTextView) contentView.findViewById(ResourceHelper.IdRes.tipsId);
            Spanned spanned = Html.fromHtml(html);
            // SPANNABLE keeps the HTML links as spans that HtmlTextView can click.
            textView.setText(spanned, TextView.BufferType.SPANNABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 展示隐私弹窗
     */
    private void showPrivacyDialog() {
        privacyDialog = new Dialog(getActivity(), ResourceHelper.StyleRes.themeCenterDisplayStyle);
        privacyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        privacyDialog.setContentView(ResourceHelper.LayoutRes.privacyCancelDialogLayout);
        Window dialogWindow = privacyDialog.getWindow();

        if (dialogWindow != null) {
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            if (params != null) {
                params.gravity = Gravity.CENTER;
                dialogWindow.setAttributes(params);
            }
            // A transparent window background means only the layout's own views are drawn.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        View confirmBtn = privacyDialog.findViewById(ResourceHelper.IdRes.dialogConfirmId);
        ((Button) confirmBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Final refusal: dismisses the dialog, closes the activity and reports false to
                // the handler.
                if (privacyDialog != null) {
                    privacyDialog.dismiss();
                    activity.closeActivity();
                    MuMuApiImpl.getInstance().getHandler().onPrivacyResult(false, "");
                }
            }
        });

        View closeBtn = privacyDialog.findViewById(ResourceHelper.IdRes.dialogCloseId);
        ((Button) closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (privacyDialog != null) {
                    // Closing only dismisses the dialog, leaving the consent page open for another
                    // choice.
                    privacyDialog.dismiss();
                }
            }
        });
        privacyDialog.show();
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
