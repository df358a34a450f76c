/*
 * Shows a web page from the "url" argument on a screen with a title bar, back, close and refresh
 * buttons, a spinning loading image and an error panel. onCreateView inflates or reuses the root
 * view, wires the buttons, installs a WebViewDelegateAdapter and starts the first load through
 * loadUrl, which also hides the error panel and starts the spinner. The delegate callbacks hide
 * the spinner, copy the page title into the title bar, and swap in the error panel when the
 * starting URL itself fails. Back presses go through isAvailable, which steps back in web history
 * before closing.
 */
package com.obbedex.services.login.popup;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.obbedex.services.util.DebugLog;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.view.webview.WebViewDelegateAdapter;
import com.obbedex.services.view.webview.WebViewEx;

public class H5TitleFragment extends FormFragment implements Availability {

    private View rootView;
    private WebViewEx webView;
    private View errorView;
    private ImageView loadingImage;
    private TextView titleView;
    /**
     * Start URL from the arguments; the refresh button and both delegate checks compare against
     * it, so the history reset and error panel apply only to this page.
     */
    private String url;

    /**
     * Stores the URL under the "url" key that onCreateView reads back, with an empty string when
     * the key is missing.
     */
    public static Fragment newInstance(String url) {
        Fragment fragment = new H5TitleFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation; when reused it is first detached from
        // its old parent, since a view that still has a parent cannot be added to the new
        // container.
        if (null == rootView) {
            rootView = inflater.inflate(ResourceHelper.LayoutRes.fragmentH5Layout, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }
        Bundle bundle = getArguments();
        url = bundle.getString("url", "");
        DebugLog.innerDebug("WebView-h5:" + url);
        rootView.findViewById(ResourceHelper.IdRes.backBtnNewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button takes the same path as a system back press: one history step, or
                // close.
                isAvailable();
            }
        });

        rootView.findViewById(ResourceHelper.IdRes.h5CloseId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFragment();
            }
        });

        rootView.findViewById(ResourceHelper.IdRes.refreshBtnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh always reloads the start URL, not the page currently shown.
                loadUrl(H5TitleFragment.this.url);
            }
        });

        loadingImage = rootView.findViewById(ResourceHelper.IdRes.h5LoadingId);
        titleView = rootView.findViewById(ResourceHelper.IdRes.titleId);
        webView = rootView.findViewById(ResourceHelper.IdRes.webverifyWebviewId);
        errorView = rootView.findViewById(ResourceHelper.IdRes.refreshContainerId);

        webView.setBackgroundColor(Color.TRANSPARENT);
        final WebViewDelegateAdapter delegate = new WebViewDelegateAdapter() {

            // 页面加载完毕
            @Override
            public void onPageFinished(WebView view, String finishedUrl) {
                // Clearing history once the start page finishes drops the entry left from before
                // this load, so canGoBack only reports pages reached from it and back on the start
                // page closes the screen.
                if (!TextUtils.isEmpty(finishedUrl) && finishedUrl.equals(url)) {
                    webView.clearHistory();
                }
                // Runs for every finished page, including one that failed, so the spinner stops
                // either way.
                hideLoading();

            }

            //加载出错
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only a failure of the start URL itself, loaded over http or https, switches to
                // the error panel; failures of later pages leave the web view showing.
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http") && failingUrl.equals(url)) {
                    //网络不通时，显示
                    errorView.setVisibility(View.VISIBLE);
                    errorView.bringToFront();
                    webView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setText(title);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String requestUrl) {
                return false;
            }

        };
        webView.setDelegate(delegate);
        loadUrl(url);
        return rootView;
    }

    /**
     * Resets the screen for a fresh load: spinner on, error panel hidden, web view visible again
     * after an earlier failure. The parameter shadows the url field.
     */
    private void loadUrl(String url) {
        webView.clearHistory();
        webView.loadUrl(url);
        showLoading();
        errorView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isAvailable() {
        // While the error panel is visible, history is not consulted, so back from an error closes
        // the screen. The method returns true after either branch.
        if (errorView.getVisibility() != View.VISIBLE && webView.canGoBack()) {
            webView.goBack();
        } else {
            closeFragment();
        }
        return true;
    }

    private void showLoading() {
        // Nothing to animate when the layout has no loading image.
        if(loadingImage == null){
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(getContext(), ResourceHelper.AnimRes.rotateAnim);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        // A linear interpolator keeps the rotation at constant speed with no easing at each cycle.
        animation.setInterpolator(linearInterpolator);
        loadingImage.setVisibility(View.VISIBLE);
        loadingImage.startAnimation(animation);
    }

    private void hideLoading() {
        if(loadingImage == null){
            return;
        }
        // Stops the rotation started in showLoading before hiding the image.
        loadingImage.clearAnimation();
        loadingImage.setVisibility(View.GONE);
    }

    private void closeFragment() {
        // The close button and the last back press both end here, in the activity's closeActivity.
        activity.closeActivity();
    }

}
