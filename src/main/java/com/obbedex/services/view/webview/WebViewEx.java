/*
 * Wraps the platform WebView with fixed settings, plus a chrome client and a page client that pass
 * page, error, title, alert and prompt events to a WebViewDelegateImpl. It also offers a helper
 * that calls page JavaScript functions with quoted arguments. Each page start resets an injection
 * flag. The first progress report above 25 runs the script from the delegate's readJsContent once
 * for that page; if no report got that high, the page-finished event runs it instead. URLs the
 * delegate marks for an outside browser are stopped and sent out as an ACTION_VIEW intent.
 */
package com.obbedex.services.view.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obbedex.services.util.DebugLog;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.view.MessageDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewEx extends WebView {

    /**
     * Receives the forwarded client callbacks and is created in init, so it is set from
     * construction on; setDelegate only swaps the callback it holds.
     */
    private WebViewDelegateImpl mDelegate;

    /**
     * One latch per WebViewEx that records whether the delegate's script still has to be injected
     * into the current page.
     */
    private final InjectProgress mInjectedProgress = new InjectProgress();

    public WebViewEx(Context context) {
        super(context);
        init(context);
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WebViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors share this, so every instance gets the same delegate, settings and
     * clients however it is created.
     */
    private void init(Context context) {
        mDelegate = new WebViewDelegateImpl(context);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        // ICE_CREAM_SANDWICH_MR1 is API 15, so this setting is applied from API 16 on, where the
        // method exists.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        //免疫远程代码漏洞
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Removes an interface name that older platform versions register on their own; from
            // API 17 this step is skipped.
            removeJavascriptInterface("searchBoxJavaBridge_");
        }
        // 16 * 1024 * 1024 = 16,777,216 bytes of application cache, stored under the application's
        // cache directory that is set below.
        getSettings().setAppCacheMaxSize(16 * 1024 * 1024);
        getSettings().setAppCacheEnabled(true);
        getSettings().setAllowFileAccess(false);
        getSettings().setDefaultTextEncodingName("UTF-8");
        getSettings().setDomStorageEnabled(true);
        getSettings().setAppCachePath(getContext().getApplicationContext().getCacheDir().getAbsolutePath());
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // JavaScript has to be on, because the injected script, runJs and quickCallJs all run
        // through it.
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new MuMuChromeClient());
        setWebViewClient(new MuMuWebViewClient());
    }

    /**
     * When WebViewVersionChecker reports the CT problem, shows a dialog. If hasPlayStore is true,
     * the positive button starts the checker's update flow and the negative one only closes the
     * dialog; otherwise a single confirm button is shown. Any exception from the checks or the
     * dialog is printed and never reaches the caller.
     */
    public void judgeCTProblem() {
        try {
            if (WebViewVersionChecker.currentWebViewHasCTProblem()) {
                if (WebViewVersionChecker.hasPlayStore(getContext())) {
                    new MessageDialog.Builder(getContext()).setMessage(ResourceHelper.StringRes.webviewVerifyNeedUpgrade).setPositiveButton(ResourceHelper.StringRes.webviewVerifyUpgrade, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            WebViewVersionChecker.invokePlayStoreToUpdateWebView(getContext());
                        }
                    }).setNegativeButton(ResourceHelper.StringRes.webviewVerifyCancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                } else {
                    new MessageDialog.Builder(getContext()).setMessage(ResourceHelper.StringRes.webviewVerifyNeedUpgrade).setPositiveButton(ResourceHelper.StringRes.alertConfirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null is passed through as is; WebViewHandler.recycleWebViewEx uses that to drop the callback
     * of a recycled view.
     */
    public final void setDelegate(WebViewDelegate callback) {
        mDelegate.setDelegateCallback(callback);
    }

    @Override
    public final void loadUrl(final String url) {
        DebugLog.innerDebug("loading url:" + url);
        super.loadUrl(url);
    }

    @Override
    public final void addJavascriptInterface(Object object, String name) {
        // Interfaces are registered only from API 17; on older versions this call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            super.addJavascriptInterface(object, name);
        }
    }

    /**
     * Runs the script as a javascript: URL load, so no result comes back; this is the path the
     * delegate's injected script takes.
     */
    public final void runJs(String js) {
        loadUrl("javascript:" + js);
    }

    /**
     * 快速调用js方法
     *
     * @param function 需要调用的方法名称
     * @param args     参数
     */
    public void quickCallJs(String function, ValueCallback<String> callback, String... args) {
        // Builds "javascript:" + name + "(" + arguments + ")". Example: quickCallJs("show", cb,
        // "hi", "{\"a\":1}") gives javascript:show("hi" , {"a":1}); a null or empty argument array
        // gives javascript:show().
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:" + function);
        if (args == null || args.length == 0) {
            sb.append("()");
        } else {
            sb.append("(");
            sb.append(concat(args));
            sb.append(")");
        }
        callJs(sb.toString(), callback);
    }

    /**
     * Joins the arguments with " , ". Text that parses as a JSON object or array is inserted raw;
     * anything else becomes a quoted string literal through JSONObject.quote. So "5" is passed as
     * the string "5", and a null element becomes the string "null".
     */
    private String concat(String... args) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (isJson(arg)) {
                builder.append(arg);
            } else {
                builder.append(JSONObject.quote(String.valueOf(arg)));
            }
            if (i != args.length - 1) {
                builder.append(" , ");
            }
        }
        return builder.toString();
    }

    /**
     * Null or empty text is not JSON. Text starting with "[" must parse as an array and all other
     * text as an object, so scalars such as true or 42 return false.
     */
    private boolean isJson(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        try {
            if (content.startsWith("[")) {
                new JSONArray(content);
            } else {
                new JSONObject(content);
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    private void callJs(final String js, ValueCallback<String> callback) {
        // evaluateJavascript exists from API 19 and can hand a result to the callback; below that
        // the string is loaded as a URL and the callback is never invoked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJs(js, callback);
        } else {
            loadJs(js);
        }
    }

    private void loadJs(String js) {
        loadUrl(js);
    }

    /**
     * The wrapper accepts a null callback and passes the result string on unchanged.
     */
    private void evaluateJs(final String js, final ValueCallback<String> callback) {
        evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (callback != null) {
                    callback.onReceiveValue(value);
                }
            }
        });
    }

    /**
     * Page-level callbacks: sends links either to an outside app or to the delegate, injects the
     * script when a page finishes if that has not happened yet, and forwards errors.
     */
    private final class MuMuWebViewClient extends WebViewClient {

        /**
         * Returning true after handing the URL to an outside browser keeps the WebView from
         * loading it; otherwise the delegate decides first, and the default behaviour applies only
         * if it declines.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view,
                                                final String url) {
            boolean isOpenInNativeBrowser = mDelegate.shouldOpenInNativeBrowser(url);
            if (isOpenInNativeBrowser) {
                openLinkInNativeBrowser(url);
                return true;
            }
            return mDelegate.shouldOverrideUrlLoading(view, url) || super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(
                final WebView view,
                final String url,
                final Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The latch is reset first so that each started page gets its own single injection.
            mInjectedProgress.reset();
            // Loads that never pass through shouldOverrideUrlLoading, such as a direct loadUrl,
            // are caught here: loading stops, the URL goes outside, and the delegate gets no
            // onPageStarted for it.
            boolean isOpenInNativeBrowser = mDelegate.shouldOpenInNativeBrowser(url);
            if (isOpenInNativeBrowser) {
                view.stopLoading();
                openLinkInNativeBrowser(url);
            } else {
                mDelegate.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            mDelegate.onPageFinished(view, url);
            // Fallback injection, where 100 passes the threshold. Example: with reports of 10 and
            // 60, injection already happened at 60, so this returns false; with only 10 before
            // finishing, the script is injected here.
            if (mInjectedProgress.checkAndUpdate(view, 100)) {
                runJs(mDelegate.readJsContent(getContext()));
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mDelegate.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Defaults for old versions: failingUrl stays null below API 21, and the code and
            // description stay -1 and empty below API 23.
            String failingUrl = null;
            int code = -1;
            CharSequence description = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                failingUrl = request.getUrl().toString();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                code = error.getErrorCode();
                description = error.getDescription();
            }

            // Appending an empty string turns the CharSequence description into the String the
            // delegate takes.
            mDelegate.onReceivedError(view, code, description + "", failingUrl);
            // Unlike the older overload, this path also runs judgeCTProblem, which may show a
            // dialog.
            judgeCTProblem();
        }

        @Override
        public void onFormResubmission(final WebView view,
                                       final Message dontResend, final Message resend) {
            // Always resends the form data on reload without asking the user.
            resend.sendToTarget();
        }

        /**
         * 在外部系统浏览器中显示链接
         *
         * @param url 打开的链接
         */
        private void openLinkInNativeBrowser(final String url) {
            // The intent starts only from an Activity context that is not finishing and only for a
            // non-empty URL; a missing handler app is logged. The delegate is told at the end in
            // every case, even when nothing was launched.
            Context context = getContext();
            if (context instanceof Activity) {
                Activity activity = (Activity) getContext();
                if (!TextUtils.isEmpty(url) && activity != null && !activity.isFinishing()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        DebugLog.logException(e);
                    }
                }
            }
            mDelegate.openLinkInNativeBrowser(url);
        }
    }

    /**
     * Chrome-level callbacks for titles, alerts, progress and prompts, each handed to the
     * delegate.
     */
    private final class MuMuChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            mDelegate.onReceivedTitle(view, title);
        }

        /**
         * Alerts serve as a message channel. The text goes to the delegate's dispatch, and the
         * JsResult is confirmed or cancelled by its answer. Returning true means the WebView never
         * shows its own alert dialog.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            boolean isDispatched = mDelegate.dispatch(message);
            if (isDispatched) {
                result.confirm();
            } else {
                result.cancel();
            }
            return true;
        }

        @Override
        public void onProgressChanged(final WebView view,
                                      final int progress) {
            // Progress at or below 25 never injects; the first report above it on each page runs
            // the delegate's script once.
            if (view != null) {
                boolean shouldInject = mInjectedProgress.checkAndUpdate(view, progress);
                if (shouldInject) {
                    runJs(mDelegate.readJsContent(getContext()));
                }
                super.onProgressChanged(view, progress);
            }
        }

        /**
         * The delegate decides whether the prompt is handled; when it returns true, completing the
         * JsPromptResult is up to it.
         */
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return mDelegate.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    /**
     * One-shot latch per page. It is true after construction or reset and is cleared by the first
     * check whose progress exceeds INJECT_PROGRESS.
     */
    private class InjectProgress {
        final int INJECT_PROGRESS = 25;

        private boolean shouldInject;

        private InjectProgress() {
            shouldInject = true;
        }

        /**
         * Returns true at most once between resets. Example: 25 gives false, 26 gives true and
         * clears the flag, and a later 100 gives false until reset.
         */
        boolean checkAndUpdate(WebView view, int progress) {
            if (progress > INJECT_PROGRESS) {
                if (shouldInject) {
                    DebugLog.innerDebug("inject " + view.getUrl());
                    shouldInject = false;
                    return true;
                }
            }
            return false;
        }

        void reset() {
            shouldInject = true;
        }
    }
}
