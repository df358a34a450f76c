/*
 * Callback contract for a WebView screen: page-load and error events, titles and JS prompts, plus
 * bridge commands from JsDelegate and a few declared here that take their arguments as String
 * varargs.
 */
package com.obbedex.services.view.webview;

import android.graphics.Bitmap;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

public interface WebViewDelegate extends JsDelegate {
    boolean shouldOpenInNativeBrowser(String url);

    boolean shouldOverrideUrlLoading(WebView webView, String url);

    void onPageStarted(WebView webView, String url, Bitmap favicon);

    void onProgressChanged(WebView webView, int newProgress);

    void onPageFinished(WebView webView, String url);

    void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);

    void onReceivedTitle(WebView webView, String title);

    boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result);

    /**
     * Like the JsDelegate commands, these are reached by name through WebViewDelegateImpl.dispatch
     * and receive a two-element array.
     */
    void onPrivacyDialogResult(String... args);

    void jumpToInnerBrowser(String... args);

    void openByPcBrowser(String... args);

}
