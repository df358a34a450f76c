/*
 * Shows the account's user id after sign-up, lets the user copy it, and finishes login with a
 * LoginEnvelope passed in the fragment arguments. onCreateView builds the view once and reads the
 * "login_envelope", "user_id" and "bind_type" arguments. The submit button hands the envelope to
 * performLogin, whose ApiCallback either updates account state and reports login success or shows
 * the error. The title bar's back button and isAvailable both unwind the back stack to the sign-in
 * screen through returnToSignIn.
 */
package com.obbedex.services.login;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.api.envelope.LoginEnvelope;
import com.obbedex.services.core.Availability;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.ServiceData;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.util.AnalyticsReporter;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastHelper;

public class LoginSuccessFragment extends FormFragment implements Availability {
	protected View contentView;
	private MuMuLoadingButton submitButton;

	/**
	 * Holds -1 until overwritten from the "bind_type" argument; the login callbacks only compare
	 * it with 4 to decide whether to send an extra analytics event.
	 */
	private int bindType = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Both locals keep null and 0 when there are no arguments; then no copy listener is set
		// and the submit click does nothing.
		LoginEnvelope envelope = null;
		int userId = 0;
	
		// The inflated view is cached and reused; on later calls the else branch detaches it from
		// its old parent, because Android allows a view only one parent and re-adding it would
		// throw.
		if (contentView == null) {
			contentView = LayoutInflater.from(getContext()).inflate(ResourceHelper.LayoutRes.userIdLayout, container, false);

			TitleBarView titleBarView = (TitleBarView) contentView.findViewById(ResourceHelper.IdRes.titleBarViewId);
			titleBarView.showLeftButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					returnToSignIn();
				}
			}, getString(ResourceHelper.StringRes.signUpSuccess));

			titleBarView.setCloseListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The activity is told about the cancel before it finishes, so the caller
					// still gets the cancel message.
					activity.notifyLoginCancel(getString(ResourceHelper.StringRes.loginCancel));
					activity.finish();
				}
			});

			TextView userIdView = (TextView) contentView.findViewById(ResourceHelper.IdRes.userIdId);
			Bundle args = getArguments();
			if (null != args) {
				envelope = (LoginEnvelope) args.getSerializable("login_envelope");
				userId = args.getInt("user_id");
				// A missing key gives -1, so neither bind-type-specific event fires.
				bindType = args.getInt("bind_type",-1);
			}

			// The id line is filled only when an envelope exists; with user_id 12345 it reads the
			// userIdIs prefix followed by "12345".
			if (envelope != null) {
				final String userIdText = Integer.toString(userId);
				userIdView.setText(getString(ResourceHelper.StringRes.userIdIs) + userIdText);
				contentView.findViewById(ResourceHelper.IdRes.copyViewId).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
						// The clip label is empty; only the id text is copied.
						ClipData clipData = ClipData.newPlainText("", userIdText);
						clipboardManager.setPrimaryClip(clipData);

						ToastHelper.showToast(ResourceHelper.StringRes.copyUserIdSuccess);
					}
				});
			}

			submitButton = (MuMuLoadingButton) contentView.findViewById(ResourceHelper.IdRes.inputButtonId);
			submitButton.setText(ResourceHelper.StringRes.oneKeyLogin);
			// A final copy is needed so the anonymous click listener can capture the envelope,
			// which may be null.
			final LoginEnvelope finalEnvelope = envelope;
			submitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (finalEnvelope != null) {
						performLogin(finalEnvelope);
					}
				}
			});
		} else {
			ViewGroup parent = (ViewGroup) contentView.getParent();
			if (parent != null) {
				parent.endViewTransition(contentView);
				parent.removeView(contentView);
			}
		}

		return contentView;
	}

	/**
	 * Each call starts a new thread that builds an ApiCallback and passes the already-received
	 * envelope to handleEnvelope; the overrides below supply the extra message and the success and
	 * error handling.
	 */
	private void performLogin(final LoginEnvelope envelope) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				new ApiCallback<LoginEnvelope>(activity) {
					@Override
					protected String getExtraMessage(LoginEnvelope envelope) {
						// The mobile number is sent only when a valid stored login has a bound
						// mobile; otherwise an empty string goes to verifyWebUrl with the
						// envelope.
						String mobile = "";
						LoginInfo info = DataManager.getInstance().getValidLogin();
						if (info != null) {
							mobile = info.isBindMobile() ? info.getMobile() : "";
						}
						return LoginHelper.verifyWebUrl(LoginSuccessFragment.this.getActivity(), mobile, envelope);
					}

					@Override
					public void onData(LoginEnvelope envelope) {
						String mobile = "";
						LoginInfo info = DataManager.getInstance().getValidLogin();
						if (info != null) {
							mobile = info.isBindMobile() ? info.getMobile() : "";
						}
						// Account state is updated first, then analytics are sent, and only then
						// is login success reported to the activity.
						ServiceData.AccountState.update(envelope);
						AnalyticsReporter.trackAccountLogin(envelope.gameUid, "login_success_sign");
						if(bindType == 4) {
							AnalyticsReporter.trackEvent("login_wechat_success");
						}
						LoginHelper.notifyLoginSuccess(LoginSuccessFragment.this.activity, mobile,envelope);
					}

					@Override
					public void onError(int status, String message) {
						if(bindType == 4) {
							AnalyticsReporter.trackEvent("login_wechat_fail");
						}
						ToastHelper.showToast(LoginSuccessFragment.this.getActivity(), message);
					}
				}.handleEnvelope(envelope);
			}
		}.start();
	}

	/**
	 * Backs to sign in.
	 */
	private void returnToSignIn() {
		// First removes the quick sign-up entry and everything above it, then pops back to the
		// sign-in/up entry.
		activity.popBackStackInclusive("SignUpQuicklyFragment");
		activity.popBackStackTo("SignInUpFragment");
	}

	@Override
	public boolean isAvailable() {
		// Back handling here always navigates to sign-in and returns true.
		returnToSignIn();
		return true;
	}
}
