/*
 * Gives a do-nothing WebViewDelegate that callers can subclass, overriding only the callbacks they
 * need. Every method here has an empty body or returns false. false is the same answer
 * WebViewDelegateImpl gives when no delegate is set, so an unchanged adapter acts like having
 * none.
 */
package com.obbedex.services.view.webview;

import android.graphics.Bitmap;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

public class WebViewDelegateAdapter implements WebViewDelegate {
    @Override
    public void onPayRedirect(String... args) {

    }

    @Override
    public void onMobileChanged(String... args) {

    }

    @Override
    public void onUrsMobileLogin(String... args) {

    }

    @Override
    public void onMobileBindRelatedAccount(String... args) {

    }

    @Override
    public void onVerifyRelatedMobile(String... args) {

    }

    @Override
    public void jumpToMobileChangePage(String... args) {

    }

    @Override
    public void changeNavigationTitle(String... args) {

    }

    @Override
    public void closeWindow(String... args) {

    }

    @Override
    public void toast(String... args) {

    }

    @Override
    public void jumpLink(String... args) {

    }

    @Override
    public void userCenter(String... args) {

    }

    @Override
    public void noMoreDisplay(String... args) {

    }

    @Override
    public void onQRCodeLogin(String... args) {

    }

    @Override
    public void onUserLogin(String... args) {

    }

    @Override
    public void onTokenRefresh(String... args) {

    }

    @Override
    public void onVerify(String... args) {

    }

    @Override
    public void onUserLogout(String... args) {

    }

    @Override
    public void onPayFinished(String... args) {

    }

    @Override
    public void onCopy(String... args) {

    }

    @Override
    public void onError(String... args) {

    }

    /**
     * Returning false matches WebViewDelegateImpl's answer when its mDelegate is null.
     */
    @Override
    public boolean shouldOpenInNativeBrowser(String url) {
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        return false;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {

    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {

    }

    @Override
    public void onPageFinished(WebView webView, String url) {

    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {

    }

    /**
     * Returns false, the value WebViewDelegateImpl also gives with no delegate set; result is left
     * untouched.
     */
    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
        return false;
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {

    }

    @Override
    public void jumpToInnerBrowser(String... args) {

    }

    /**
     * Declared by JsDelegate rather than WebViewDelegate, as are alert and openLinkInNativeBrowser
     * below.
     */
    @Override
    public void setBackButton(String... args) {

    }

    @Override
    public void openByPcBrowser(String... args) {

    }

    @Override
    public void alert(String... args) {

    }

    @Override
    public void openLinkInNativeBrowser(String... args) {

    }

    @Override
    public void onPrivacyDialogResult(String... args) {

    }
}
