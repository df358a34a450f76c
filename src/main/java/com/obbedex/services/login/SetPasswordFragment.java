/*
 * Collects a new password twice and registers an account with it, then moves on to binding a
 * mobile number. onCreateView inflates the form once, sizes the two password fields and the submit
 * button from UiUtil dimensions, and hides each field's SMS button. It records startTime and logs
 * a page-view event on every call. Text watchers keep the submit button enabled only while both
 * fields hold text. The click handler checks that the two entries are non-empty and equal before
 * register calls registerWithPassword. On success, register stores the account state and pushes
 * BindMobileFragment with the returned ticket and uid.
 */
package com.obbedex.services.login;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.LoginEnvelope;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.ServiceData;
import com.obbedex.services.usercenter.BindMobileFragment;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.util.SimpleTextWatcher;
import com.obbedex.services.util.UiUtil;
import com.obbedex.services.util.analytics.SensorsTracker;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastHelper;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordFragment extends FormFragment {

	protected View contentView;
	private MuMuLoadingButton submitButton;
	private TextView backToSignInView;
	private EditText passwordEdit, confirmEdit;

	/**
	 * Reset on every onCreateView and handed to the debounced back-to-sign-in listener as its last
	 * trigger time, so the listener measures from when the view was shown.
	 */
	private long startTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the cache check, so a reused view also gets a fresh time.
        startTime = SystemClock.elapsedRealtime();

		if (contentView == null) {
			contentView = LayoutInflater.from(getContext()).inflate(ResourceHelper.LayoutRes.signUpQuicklyLayout, container, false);

			TitleBarView titleBarView = (TitleBarView) contentView.findViewById(ResourceHelper.IdRes.titleBarViewId);
			titleBarView.showLeftButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.goBack();
				}
			}, getString(ResourceHelper.StringRes.signUpQuickly));

			titleBarView.setCloseListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					activity.notifyLoginCancel(getString(ResourceHelper.StringRes.loginCancel));
					activity.finish();
				}
			});

			MuMuEditTextLayout passwordLayout = (MuMuEditTextLayout) contentView.findViewById(ResourceHelper.IdRes.edittextLayout1Id);
			ViewGroup.LayoutParams passwordLayoutParams = passwordLayout.getLayoutParams();
			// The field layout, its EditText and the submit button all get the height from the
			// same dimension key, which keeps the rows aligned.
			passwordLayoutParams.height = UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextHeightKey, false);
			passwordLayout.setLayoutParams(passwordLayoutParams);

			MuMuEditTextLayout confirmLayout = (MuMuEditTextLayout) contentView.findViewById(ResourceHelper.IdRes.edittextLayout2Id);
			ViewGroup.LayoutParams confirmLayoutParams = confirmLayout.getLayoutParams();
			confirmLayoutParams.height = UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextHeightKey, false);
			confirmLayout.setLayoutParams(confirmLayoutParams);

			passwordEdit = (EditText) passwordLayout.findViewById(ResourceHelper.IdRes.inputEdittextId);
			ViewGroup.LayoutParams passwordEditParams = passwordEdit.getLayoutParams();
			passwordEditParams.height = UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextHeightKey, false);
			passwordEdit.setLayoutParams(passwordEditParams);
			// COMPLEX_UNIT_PX makes the EditText treat the dimension value as raw pixels, with no
			// further scaling.
			passwordEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextTextSizeKey, false));
			passwordEdit.setHint(ResourceHelper.StringRes.loginInputPw);
			passwordLayout.setPasswordInput();
			// Every keystroke in either field recomputes the submit button's enabled state.
			passwordEdit.addTextChangedListener(new SimpleTextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					updateSubmitState();
				}
			});

			confirmEdit = (EditText) confirmLayout.findViewById(ResourceHelper.IdRes.inputEdittextId);
			ViewGroup.LayoutParams confirmEditParams = confirmEdit.getLayoutParams();
			confirmEditParams.height = UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextHeightKey, false);
			confirmEdit.setLayoutParams(confirmEditParams);
			confirmEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextTextSizeKey, false));
			confirmEdit.setHint(ResourceHelper.StringRes.loginInputPwAgain);
			confirmLayout.setPasswordInput();
			confirmEdit.addTextChangedListener(new SimpleTextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					updateSubmitState();
				}
			});

			// 这里要隐藏 SMS按钮
			MuMuCaptchaButton captchaButton = (MuMuCaptchaButton) passwordLayout.findViewById(ResourceHelper.IdRes.inputSmsBtnId);
			// The SMS button is sized like those on other forms before being set to GONE, so it
			// takes no space here.
			ViewGroup.LayoutParams captchaLayoutParams = captchaButton.getLayoutParams();
			captchaLayoutParams.width = UiUtil.getDimenSize(getContext(), UiUtil.inputSmsBtnWidthKey, false);
			captchaButton.setLayoutParams(captchaLayoutParams);
			captchaButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextTextSizeKey, false));
			captchaButton.setVisibility(View.GONE);

			captchaButton = (MuMuCaptchaButton) confirmLayout.findViewById(ResourceHelper.IdRes.inputSmsBtnId);
			captchaLayoutParams = captchaButton.getLayoutParams();
			captchaLayoutParams.width = UiUtil.getDimenSize(getContext(), UiUtil.inputSmsBtnWidthKey, false);
			captchaButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextTextSizeKey, false));
			captchaButton.setLayoutParams(captchaLayoutParams);
			captchaButton.setVisibility(View.GONE);

			// This link goes back a screen, like the title bar's back button, but only through the
			// debounced listener.
			backToSignInView = (TextView) contentView.findViewById(ResourceHelper.IdRes.signJumpToSignUpPageId);
			UiUtil.setOnDebouncedClickListener(backToSignInView, new UiUtil.DebouncedClickListener() {
				@Override
				public long getLastTriggerTime() {
					return startTime;
				}

				@Override
				public void onTriggered() {
					activity.goBack();
				}
			});

			View inputButtonLayout = contentView.findViewById(ResourceHelper.IdRes.inputButtonLayoutId);
			// Only top padding is set, which spaces the button row below the fields.
			inputButtonLayout.setPadding(0, UiUtil.getDimenSize(getContext(), UiUtil.inputButtonMarginKey, false), 0, 0);
			submitButton = (MuMuLoadingButton) contentView.findViewById(ResourceHelper.IdRes.inputButtonId);
			ViewGroup.LayoutParams submitButtonLayoutParams = submitButton.getLayoutParams();
			submitButtonLayoutParams.height = UiUtil.getDimenSize(getContext(), UiUtil.inputEdittextHeightKey, false);
			submitButton.setLayoutParams(submitButtonLayoutParams);
			submitButton.setText(ResourceHelper.StringRes.signUpToGenerateId);
			submitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checks run in order: an empty password shows the null-password toast, then a
					// mismatch such as "abc" against "abd" shows the inconsistent-input toast, and
					// only matching entries reach register.
					String newPassword = passwordEdit.getText().toString();
					String confirmPassword = confirmEdit.getText().toString();

					if (TextUtils.isEmpty(newPassword)) {
						ToastHelper.showToast(getString(ResourceHelper.StringRes.loginErrorPasswordNull));
						return;
					}

					if (!newPassword.equals(confirmPassword)) {
						ToastHelper.showToast(getString(ResourceHelper.StringRes.userCenterInconsistentPasswordInput));
						return;
					}

                    // Only the password length goes to the tracker, with an empty first argument.
                    SensorsTracker.trackPasswordInput("", newPassword.length());
					register(newPassword);
				}
			});

		} else {
			ViewGroup parent = (ViewGroup) contentView.getParent();
			if (parent != null) {
				parent.endViewTransition(contentView);
				parent.removeView(contentView);
			}
		}

		// Runs after both branches so a reused view's button matches whatever text the fields
		// still hold.
		updateSubmitState();
        try {
            JSONObject properties = new JSONObject();
            // A LoginPageView event with page_type 5 is tracked on each creation; a JSONException
            // is only printed and the view is still returned.
            properties.put("page_type", 5);
            UniversalSensorsDataAPI.sharedInstance().track("LoginPageView", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

		return contentView;
	}

	private void register(final String password) {
		// The button shows loading until one of the two callbacks restores it.
		submitButton.showLoading();
		MumuApi.getInstance().registerWithPassword(password, new ApiCallback<LoginEnvelope>(activity) {
			@Override
			public void onError(int code, String message) {
				submitButton.showButton();
				ToastHelper.showToast(message);
			}

			@Override
			public void onData(LoginEnvelope envelope) {
				submitButton.showButton();

				// Account state is stored from the envelope before the next screen is pushed.
				ServiceData.AccountState.update(envelope);

				String ticket=envelope.ticket;
				Bundle bundle = new Bundle();
				// The bind screen receives theme 1, bind_type 1, the registration ticket and the
				// new uid as arguments.
				bundle.putInt("theme", 1);
				bundle.putInt("bind_type",1);
				bundle.putString("ticket",ticket);
				bundle.putInt("user_id",envelope.uid);

				BindMobileFragment bindMobileDialog=new BindMobileFragment();
				bindMobileDialog.setArguments(bundle);
				// The bind fragment goes onto the back stack under the tag "BindPhoneFragment".
				SetPasswordFragment.this.activity.showFragmentToStack(bindMobileDialog,true,"BindPhoneFragment");
                // The analytics user is identified by the new uid as a string, only after a
                // successful registration.
                UniversalSensorsDataAPI.sharedInstance().login(String.valueOf(envelope.uid));

			}
		});
	}

	private void updateSubmitState() {
		// Only non-emptiness is checked here; whether the entries match is left to the click
		// handler.
		boolean isReadyToSubmit = !TextUtils.isEmpty(passwordEdit.getText()) && !TextUtils.isEmpty(confirmEdit.getText());
		submitButton.setEnabled(isReadyToSubmit);
	}
}
