/*
 * Hosts a web page that performs verification and reports the result to the handler from
 * MuMuApiImpl. newInstance stores the URL and a cancelable flag as arguments, and onCreateView
 * reads them, wires the back, close and refresh buttons, and loads the page. A
 * WebViewDelegateAdapter updates the title, clears history when the start URL finishes, shows an
 * error panel when that URL fails, and passes a token from onVerify to verifySucceeded. Success
 * and cancel each call the handler's onVerify, with true and the token or false and null, and then
 * close the activity.
 */
package com.obbedex.services.login;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.core.Availability;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.util.ActivityHelper;
import com.obbedex.services.util.DebugLog;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.view.webview.WebViewDelegateAdapter;
import com.obbedex.services.view.webview.WebViewEx;

/**
 * verify in web view.
 */
public class WebVerifyFragment extends FormFragment implements Availability {
	private View rootView;
	private WebViewEx webView;
	private TextView titleView;
	private View errorView;
	private ImageView loadingView;

	/**
	 * 是否可以关闭fragment
	 */
	private boolean cancelable;
	/**
	 * The start URL, used by refresh, to clear history when that page finishes, and to decide
	 * whether a load error shows the error panel.
	 */
	private String url;

	/**
	 * Creates an instance.
	 *
	 * @param verifyUrl  The verify url.
	 * @param cancelable Whether user can cancel out the dialog.
	 */
	public static Fragment newInstance(String verifyUrl, boolean cancelable) {
		Fragment fragment = new WebVerifyFragment();

		Bundle arguments = new Bundle();
		arguments.putString("url", verifyUrl);
		arguments.putBoolean("cancelable", cancelable);
		fragment.setArguments(arguments);

		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The activity is configured only when the fragment is attached to one.
		FragmentActivity activity = getActivity();
		if (activity != null) {
			ActivityHelper.configureActivity(activity);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (rootView == null) {
			rootView = inflater.inflate(ResourceHelper.LayoutRes.fragmentH5Layout, container, false);
		} else {
			//需要检查contentView是否已经有parent, 如果有，需要从parent删除，要不然会发生这个contentview已经有parent的错误。
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.endViewTransition(rootView);
				parent.removeView(rootView);
			}
		}

		Bundle arguments = getArguments();
		// Expects the arguments set by newInstance; missing keys give an empty URL and cancelable
		// true.
		url = arguments.getString("url", "");
		cancelable = arguments.getBoolean("cancelable", true);
		DebugLog.innerDebug("WebView-VerifyUrl:" + url + cancelable);


		// The back button.
		rootView.findViewById(ResourceHelper.IdRes.backBtnId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The back button reuses isAvailable, so it steps back through web history before
				// it cancels.
				isAvailable();
			}
		});


		rootView.findViewById(ResourceHelper.IdRes.h5CloseId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancelVerify();
			}
		});

		// Refresh.
		rootView.findViewById(ResourceHelper.IdRes.refreshBtnId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadUrl(url);
			}
		});

		// Without cancel rights there is no title bar, so its back, close and refresh buttons
		// cannot be reached.
		rootView.findViewById(ResourceHelper.IdRes.h5TitleBarId).setVisibility(cancelable ? View.VISIBLE : View.GONE);

		loadingView = (ImageView) rootView.findViewById(ResourceHelper.IdRes.h5LoadingId);
		titleView = (TextView) rootView.findViewById(ResourceHelper.IdRes.titleId);
		webView = (WebViewEx) rootView.findViewById(ResourceHelper.IdRes.webverifyWebviewId);
		errorView = rootView.findViewById(ResourceHelper.IdRes.refreshContainerId);

		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setDelegate(new WebViewDelegateAdapter() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				titleView.setText(title);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load every navigation itself.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String finishedUrl) {
				if (!TextUtils.isEmpty(finishedUrl)) {
					// When the start URL finishes, for example after refresh, history is cleared
					// so back from that page cancels instead of returning to older pages.
					if (finishedUrl.equals(url)) {
						webView.clearHistory();
					}
				}

				hideLoading();
			}

			@Override
			public void onVerify(String... args) {
				// Only the first argument is taken as the token; a call with no arguments is
				// ignored.
				if (args.length > 0) {
					verifySucceeded(args[0]);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (!TextUtils.isEmpty(failingUrl)) {
					// Only failures of the start URL over http or https show the error panel;
					// errors for other URLs leave the page as it is.
					if (failingUrl.startsWith("http")) {
						if (failingUrl.equals(url)) {
							errorView.setVisibility(View.VISIBLE);
							webView.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		});

		// Load the url.
		loadUrl(url);

		return rootView;
	}

	@Override
	public boolean isAvailable() {
		// When not cancelable, the back press is consumed with no action.
		if (!cancelable) {
			return true;
		}
		// Steps back in web history while the page is showing and has history; otherwise the
		// verification is cancelled.
		if (errorView.getVisibility() != View.VISIBLE && webView.canGoBack()) {
			webView.goBack();
		} else {
			cancelVerify();
		}
		return true;
	}

	private void loadUrl(String url) {
		// History is cleared before loading, and any error panel is hidden, so a refresh starts
		// from a clean page.
		webView.clearHistory();
		webView.loadUrl(url);
		showLoading();

		errorView.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
	}

	private void showLoading() {
		if (loadingView == null) {
			return;
		}
		// The spinner uses a linear interpolator so it turns at constant speed; hideLoading stops
		// it when the page finishes.
		Animation animation = AnimationUtils.loadAnimation(getContext(), ResourceHelper.AnimRes.rotateAnim);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.startAnimation(animation);
	}

	private void hideLoading() {
		if (loadingView == null) {
			return;
		}
		loadingView.clearAnimation();
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * Notify user has cancelled out the verify dialog
	 */
	private void cancelVerify() {
		// The handler gets false with a null token before the activity closes.
		MuMuApiImpl.getInstance().getHandler().onVerify(false, null);
		activity.closeActivity();
	}


	/**
	 * Notify verifying had succeeded.
	 *
	 * @param token The token
	 */
	private void verifySucceeded(String token) {
		// The handler gets true with the token from the page before the activity closes.
		MuMuApiImpl.getInstance().getHandler().onVerify(true, token);
		activity.closeActivity();
	}

	public interface VerifyListener {
		void onSuccess(String token);

		void onCancel();
	}

	public interface VerifyCallback {
		void onVerified(String token);

		void onVerifyFailed(String token);
	}
}
