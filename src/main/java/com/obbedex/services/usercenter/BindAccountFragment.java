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

    private EditText accountEdit;
    private EditText codeEdit;
    private Button submitButton;
    private LoadingView loadingView;

    public static BindAccountFragment newInstance() {
        return new BindAccountFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceHelper.LayoutRes.ucPwModifyPasswordLayout, container, false);
        TitleBarView titleBarView = (TitleBarView) root.findViewById(ResourceHelper.IdRes.feedbackTitleBarViewId);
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
        footerView.setNextStep(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFragmentNoBackStack(ChangePasswordFragment.newInstance());
            }
        }, ResourceHelper.StringRes.userCenterPwModifyByCode);

        accountEdit = (EditText) root.findViewById(ResourceHelper.IdRes.ucModifyPwOldId);
        bindClearButton(accountEdit, root.findViewById(ResourceHelper.IdRes.ucModifyPwOldCleanId));
        codeEdit = (EditText) root.findViewById(ResourceHelper.IdRes.ucModifyPwNewId);
        bindClearAndToggle(codeEdit,
            root.findViewById(ResourceHelper.IdRes.ucModifyPwNewCleanId),
            root.findViewById(ResourceHelper.IdRes.ucModifyPwNewShowPwdId));
        submitButton = (Button) root.findViewById(ResourceHelper.IdRes.modifyPasswordButtonId);
        loadingView = (LoadingView) root.findViewById(ResourceHelper.IdRes.modifyPasswordButtonBarViewId);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable editable = accountEdit.getEditableText();
                String account = editable.toString();
                if (TextUtils.isEmpty(account)) {
                    ToastHelper.showToast(getActivity(), getString(ResourceHelper.StringRes.userCenterPwOriginalHint));
                    return;
                }
                editable = codeEdit.getEditableText();
                String code = editable.toString();
                if (TextUtils.isEmpty(code)) {
                    ToastHelper.showToast(getActivity(), getString(ResourceHelper.StringRes.userCenterPwNewHint));
                    return;
                }

                loadingView.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
                MumuApi.getInstance().changePassword(account, code, new ApiCallback<Envelope>(getActivity()) {
                    @Override
                    public void onError(int error, String message) {
                        loadingView.setVisibility(View.GONE);
                        submitButton.setVisibility(View.VISIBLE);
                        ToastHelper.showToast(getActivity(), message);
                    }

                    @Override
                    public void onSuccess(Envelope envelope) {
                        ToastHelper.showToast(getActivity(), getString(ResourceHelper.StringRes.userCenterPwModifySuccess));
                        activity.goBack();
                    }
                });
            }
        });

        return root;
    }

}
