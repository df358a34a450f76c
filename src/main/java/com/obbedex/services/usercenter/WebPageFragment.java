/*
 * The page URL is kept in a field and in the arguments, and onCreateView reads it back from the
 * arguments when the field is empty. The root view is inflated once and detached from any old
 * parent on reuse, but listeners and the load run on every creation. Until a page title arrives,
 * the title bar's left button goes back in the activity. After that, it steps back through web
 * history first. A load error on the main URL swaps the web view for a retry view, and retry
 * reloads the same URL. isAvailable navigates back as a side effect and always returns true.
 */
package com.obbedex.services.usercenter;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obbedex.services.core.Availability;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.webview.WebViewDelegateAdapter;
import com.obbedex.services.view.webview.WebViewEx;

/**
 * Shows a web page inside the user center, with a title bar and a retry view on load errors.
 */
public class WebPageFragment extends FormFragment implements Availability {

    private String url;

    public static WebPageFragment newInstance(String url) {
        WebPageFragment f = new WebPageFragment();
        // The URL goes into both the field and the arguments because a fragment recreated by the
        // system gets only its arguments back.
        f.url = url;
        Bundle args = new Bundle();
        args.putString("url", url);
        f.setArguments(args);
        return f;
    }

    private View rootView;
    private TitleBarView titleBar;

    private WebViewEx webView;
    private View errorView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (url == null && getArguments() != null) {
            url = getArguments().getString("url");
        }
        if (rootView == null) {
            rootView = inflater.inflate(ResourceHelper.LayoutRes.ucWebLinkLayout, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }

        titleBar = (TitleBarView) rootView.findViewById(ResourceHelper.IdRes.feedbackTitleBarViewId);
        titleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.closeActivity();
            }
        });
        // This button is only a placeholder with no title; onReceivedTitle replaces it.
        titleBar.showLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goBack();
            }
        }, null);

        webView = (WebViewEx) rootView.findViewById(ResourceHelper.IdRes.ucWebviewId);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setDelegate(new WebViewDelegateAdapter() {
            @Override
            public void onReceivedTitle(WebView view, final String title) {
                titleBar.showLeftButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Web history is used only while the web view is visible. When the error
                        // view is showing, or there is no history, the activity goes back, unless
                        // it is already finishing.
                        if (webView.getVisibility() == View.VISIBLE && webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            if(!activity.isFinishing()) {
                                activity.goBack();
                            }
                        }
                    }

                }, title);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // History is cleared when the starting URL finishes loading, so the start page
                // never has a back entry and back leaves the fragment from there.
                if (!TextUtils.isEmpty(url) && url.equals(WebPageFragment.this.url)) {
                    webView.clearHistory();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only a failure of the main URL switches to the error view; errors on other
                // requests leave the page shown. Here url is the fragment field, not a parameter.
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.equals(url)) {
                    webView.clearHistory();
                    webView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        });

        // errorView is assigned before loadUrl runs below, so the error callback always finds it
        // set.
        errorView = rootView.findViewById(ResourceHelper.IdRes.ucWebviewRefreshLayoutId);
        errorView.findViewById(ResourceHelper.IdRes.ucWebviewRefreshId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // History is cleared before reloading so the failed attempt leaves no back entry.
                webView.clearHistory();
                webView.loadUrl(url);
            }
        });

        webView.loadUrl(url);

        return rootView;
    }

    @Override
    public boolean isAvailable() {
        // Asking for availability navigates back right away, and the result is always true.
        activity.goBack();
        return true;
    }
}
