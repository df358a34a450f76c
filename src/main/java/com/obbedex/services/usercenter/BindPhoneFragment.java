/*
 * Lets the signed-in user set a password from a single input field, sending it with the stored
 * token to setPassword. The submit button rejects an empty input, hides itself behind the loading
 * view while the request runs, and closes the activity on success. On error it restores the button
 * and shows the server message. bindClearAndToggle from FormFragment connects the clear icon and
 * the show-password icon to the input.
 */
package com.obbedex.services.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastHelper;

/**
 * 手机绑定的fragment
 */
public class BindPhoneFragment extends FormFragment {


    /**
     * submitButton and loadingView take turns being visible, so the button cannot be pressed again
     * while a request is pending.
     */
    private Button submitButton;
    /**
     * Assigned after the submit listener is attached; the listener reads it only when clicked,
     * which happens after onCreateView has returned.
     */
    private EditText passwordInput;
    private LoadingView loadingView;

    public static BindPhoneFragment newInstance() {
        return new BindPhoneFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceHelper.LayoutRes.ucPasswordSettingLayout, container, false);
        TitleBarView titleBarView = (TitleBarView) rootView.findViewById(ResourceHelper.IdRes.feedbackTitleBarViewId);
        titleBarView.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button closes the whole activity, while the left button only goes back
                // one step.
                activity.closeActivity();
            }
        });
        titleBarView.showLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.goBack();
            }
        }, getString(ResourceHelper.StringRes.userCenterModifyPwTitle));

        //输入密码input 逻辑
        submitButton = (Button) rootView.findViewById(ResourceHelper.IdRes.ucPasswordSettingButtonId);
        loadingView = (LoadingView) rootView.findViewById(ResourceHelper.IdRes.ucPasswordSettingBarViewId);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = passwordInput.getText().toString();
                // Empty input is rejected locally with a toast and no request is made;
                // whitespace-only text still passes this check.
                if (TextUtils.isEmpty(password)) {
                    ToastHelper.showToast(getActivity(), getString(ResourceHelper.StringRes.loginErrorPasswordNull));
                    return;
                }
                loadingView.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
                // The token comes from DataManager, so this request applies to whichever account
                // is stored as current.
                MumuApi.getInstance().setPassword(DataManager.getInstance().getToken(), password, new ApiCallback<Envelope>(getActivity()) {
                    @Override
                    public void onData(Envelope envelope) {
                        // The loading view is not hidden here because the activity closes right
                        // after the toast.
                        ToastHelper.showToast(getActivity(), getString(ResourceHelper.StringRes.userCenterSetPwSuccess));
                        activity.closeActivity();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // Shows the button again so the user can retry after reading the error.
                        loadingView.setVisibility(View.GONE);
                        submitButton.setVisibility(View.VISIBLE);
                        ToastHelper.showToast(getActivity(), message);
                    }
                });
            }
        });
        passwordInput = (EditText) rootView.findViewById(ResourceHelper.IdRes.ucPasswordSettingId);
        ImageView cleanButton = (ImageView) rootView.findViewById(ResourceHelper.IdRes.ucPasswordSettingCleanId);
        ImageView showPasswordButton = (ImageView) rootView.findViewById(ResourceHelper.IdRes.ucPasswordSettingShowPwdId);
        bindClearAndToggle(passwordInput, cleanButton, showPasswordButton);
        return rootView;
    }
}
