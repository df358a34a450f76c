/*
 * Shows a full-screen web page from the "url" argument, with a LoadingView and a refresh panel
 * that replaces the web view when the starting URL fails. onCreateView inflates or reuses the root
 * view, wires the refresh button, installs a WebViewDelegateAdapter and starts the first load
 * through loadUrl. The delegate stops the loading animation when a page finishes, ignores titles,
 * and closes when the page asks to close its window. Back presses go through isAvailable, which
 * walks web history before handing control to the activity's goBack.
 */
package com.obbedex.services.login.popup;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obbedex.services.core.Availability;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.util.DebugLog;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.webview.WebViewDelegateAdapter;
import com.obbedex.services.view.webview.WebViewEx;

/**
 * @Description="webView" 的界面
 */

public class H5WebFragment extends FormFragment implements Availability {
    private View rootView;
    private WebViewEx webView;
    private View emptyView;
    private LoadingView loadingView;
    private String url;

    /**
     * Stores the URL under the "url" key read in onCreateView, which falls back to an empty
     * string.
     */
    public static Fragment newInstance(String url) {
        Fragment fragment = new H5WebFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused root view is detached from its old parent first, since a view still attached
        // elsewhere cannot be returned for a new container.
        if (null == rootView) {
            rootView = inflater.inflate(ResourceHelper.LayoutRes.activityFullWebLayout, container, false);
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

        rootView.findViewById(ResourceHelper.IdRes.fullRefreshBtnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh reloads the start URL, not the current page.
                loadUrl(H5WebFragment.this.url);
            }
        });
        loadingView = rootView.findViewById(ResourceHelper.IdRes.activityFullWebLoadingId);
        webView = rootView.findViewById(ResourceHelper.IdRes.activityFullWebId);
        emptyView = rootView.findViewById(ResourceHelper.IdRes.fullRefreshContainerId);

        webView.setBackgroundColor(Color.TRANSPARENT);

        final WebViewDelegateAdapter delegate = new WebViewDelegateAdapter() {

            // 页面加载完毕
            @Override
            public void onPageFinished(WebView view, String finishedUrl) {
                // Clearing history after the start page finishes leaves it as the oldest entry, so
                // back on it leaves the screen instead of returning to an earlier page.
                if (!TextUtils.isEmpty(finishedUrl) && finishedUrl.equals(url)) {
                    webView.clearHistory();
                }
                // Called for failed pages too, so the animation stops after an error.
                loadingView.stopAnimation();
            }

            //加载出错
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Errors for any other URL, or a non-http scheme, keep the web view in place.
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http") && failingUrl.equals(url)) {
                    //网络不通时，显示
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.bringToFront();
                    webView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String requestUrl) {
                return false;
            }

            @Override
            public void closeWindow(String... params) {
                // Lets the page end the screen through the same path as the last back press.
                DebugLog.innerDebug("close windows");
                closeFragment();
            }
        };
        webView.setDelegate(delegate);
        loadUrl(url);
        return rootView;
    }

    @Override
    public boolean isAvailable() {
        // Returns true in both branches; with the refresh panel up, back leaves the screen rather
        // than walking history.
        if (emptyView.getVisibility() != View.VISIBLE && webView.canGoBack()) {
            webView.goBack();
        } else {
            closeFragment();
        }
        return true;
    }

    /**
     * Hides the refresh panel and shows the web view again, so refreshing after an error restores
     * the page area.
     */
    private void loadUrl(String url) {
        webView.clearHistory();
        webView.loadUrl(url);
        loadingView.startAnimation();
        emptyView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    private void closeFragment() {
        // Hands leaving the screen to the activity's goBack.
        activity.goBack();
    }

}
