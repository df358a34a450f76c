/*
 * Shows a change-password form that takes the current and the new password and sends both to
 * MumuApi.changePassword. The title bar's back and close buttons both call activity.goBack. The
 * footer opens ChangePasswordFragment in place of this form. On submit, an empty field stops the
 * request with a toast. Otherwise the submit button is swapped for a loading view until the
 * callback either restores it on error or toasts success and goes back.
 */
package com.obbedex.services.usercenter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.view.FooterView;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastHelper;

public class BindAccountFragment extends FormFragment {

    /**
     * Found once in onCreateView and read later by the submit listener and its callback.
     */
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private Button submitButton;
    private LoadingView loadingView;

    public static BindAccountFragment newInstance() {
        return new BindAccountFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceHelper.LayoutRes.ucPwModifyPasswordLayout, container, false);
        TitleBarView titleBarView = (TitleBarView) root.findViewById(ResourceHelper.IdRes.feedbackTitleBarViewId);
        // Back and close both call goBack, so the two buttons behave the same on this page.
        titleBarView.showLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goBack();
            }
        }, getString(ResourceHelper.StringRes.userCenterModifyPwTitle));
        titleBarView.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.goBack();
                }
            });
        FooterView footerView = (FooterView) root.findViewById(ResourceHelper.IdRes.ucPwModifyPwFooterId);
        // The footer label is passed as a resource id, while the title above is resolved with
        // getString first.
        footerView.setNextStep(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFragmentNoBackStack(ChangePasswordFragment.newInstance());
            }
        }, ResourceHelper.StringRes.userCenterPwModifyByCode);

        oldPasswordEdit = (EditText) root.findViewById(ResourceHelper.IdRes.ucModifyPwOldId);
        // The old-password field gets only a clear button; the new-password field also gets a
        // show/hide toggle.
        bindClearButton(oldPasswordEdit, root.findViewById(ResourceHelper.IdRes.ucModifyPwOldCleanId));
        newPasswordEdit = (EditText) root.findViewById(ResourceHelper.IdRes.ucModifyPwNewId);
        bindClearAndToggle(newPasswordEdit,
            root.findViewById(ResourceHelper.IdRes.ucModifyPwNewCleanId),
            root.findViewById(ResourceHelper.IdRes.ucModifyPwNewShowPwdId));
        submitButton = (Button) root.findViewById(ResourceHelper.IdRes.modifyPasswordButtonId);
        loadingView = (LoadingView) root.findViewById(ResourceHelper.IdRes.modifyPasswordButtonBarViewId);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable editable = oldPasswordEdit.getEditableText();
                String oldPassword = editable.toString();
                // TextUtils.isEmpty is true only for null or zero length, so a password made of
                // spaces passes this check and is sent.
                if (TextUtils.isEmpty(oldPassword)) {
                    ToastHelper.showToast(getActivity(), getString(ResourceHelper.StringRes.userCenterPwOriginalHint));
                    return;
                }
                editable = newPasswordEdit.getEditableText();
                String newPassword = editable.toString();
                if (TextUtils.isEmpty(newPassword)) {
                    ToastHelper.showToast(getActivity(), getString(ResourceHelper.StringRes.userCenterPwNewHint));
                    return;
                }

                // Hiding the button while the loading view shows keeps a second tap from sending
                // another request before this one answers.
                loadingView.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
                MumuApi.getInstance().changePassword(oldPassword, newPassword, new ApiCallback<Envelope>(getActivity()) {
                    @Override
                    public void onError(int error, String message) {
                        // The error path restores the button so the user can retry, and shows the
                        // server's message as given.
                        loadingView.setVisibility(View.GONE);
                        submitButton.setVisibility(View.VISIBLE);
                        ToastHelper.showToast(getActivity(), message);
                    }

                    @Override
                    public void onSuccess(Envelope envelope) {
                        // Success leaves the button hidden because the page goes back right away.
                        ToastHelper.showToast(getActivity(), getString(ResourceHelper.StringRes.userCenterPwModifySuccess));
                        activity.goBack();
                    }
                });
            }
        });

        return root;
    }

}
