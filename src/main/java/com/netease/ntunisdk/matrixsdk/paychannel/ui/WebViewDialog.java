/*
 * Shows a WebView that fills a transparent, centered layout inside a Dialog, and loads the given
 * URL into it. The Dialog's style is a resource looked up by name. Pages on http and https stay in
 * the WebView, while any other scheme is handed to the system as a VIEW intent.
 */
package com.netease.ntunisdk.matrixsdk.paychannel.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.netease.ntunisdk.matrixsdk.base.SdkLog;

public class WebViewDialog extends BaseDialog {
    private String mUrl;
    private WebView mWebView;

    public WebViewDialog(Activity activity, String url) {
        super(activity);
        // Assigned after super() returns. This still works because initDialog does not read mUrl,
        // and the WebView is created and loaded only on the first show().
        this.mUrl = url;
    }

    @Override
    protected int getDialogWidth() {
        return 1;
    }

    @Override
    protected int getDialogHeight() {
        return 1;
    }

    @Override
    protected Dialog initDialog() {
        return new Dialog(mActivity, getResId("UniSDKMatrixSDK_QrDialog", "style"));
    }

    @Override
    protected View initContentView() {
        initWebView();

        LinearLayout layout = new LinearLayout(mActivity);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.TRANSPARENT);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.addView(mWebView, layoutParams);
        return layout;
    }

    private void initWebView() {
        mWebView = new WebView(mActivity);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                SdkLog.d("shouldOverrideUrlLoading :" + url);
                // Returning false lets the WebView load web links itself.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                // startActivity throws if no activity can handle the scheme; that case is logged.
                try {
                    mActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    SdkLog.d("no activity for url :" + url);
                }
                // True stops the WebView from loading the URL, whether or not an activity took the
                // intent.
                return true;
            }
        });

        // Loading starts when the content view is first built, that is on the first show(), not at
        // construction.
        mWebView.loadUrl(mUrl);
    }
}
