/*
 * Sits between the WebView layer and an optional outer WebViewDelegate, and runs the native side
 * of a JavaScript bridge. readJsContent loads the bridge script from assets with a config JSON
 * spliced in. dispatch later takes a JSON message sent back by that script and, through
 * reflection, calls the method of this class with the same name. Each handler forwards to
 * mDelegate when one is set. toast, alert, onCopy, userCenter and jumpLink first do work of their
 * own, and WebView events such as onPageStarted pass straight through.
 */
package com.obbedex.services.view.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.Toast;

import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.activity.MultiLaunchActivity;
import com.obbedex.services.util.DebugLog;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.view.MessageDialog;
import com.obbedex.services.view.ToastHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

class WebViewDelegateImpl implements WebViewDelegate {
    private final Context mContext;
    /**
     * Optional outer callback, null until setDelegateCallback; every forward checks it, so
     * handlers also work without one.
     */
    private WebViewDelegate mDelegate = null;

    WebViewDelegateImpl(Context context) {
        mContext = context;
    }

    /**
     * Can be called again to swap the delegate, or with null to detach it; later calls go to
     * whatever is set at that time.
     */
    void setDelegateCallback(WebViewDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * readLine drops line endings and lines are appended with no separator, so the script comes
     * back as one long line and must not rely on line breaks. A read error is logged, and whatever
     * was read so far is returned.
     */
    final String readJsContent(Context context) {
        StringBuilder jsContent = new StringBuilder();
        try {
            InputStream is = context.getAssets().open("mumu_sdk_webview_js/mumu_sdk_bridge.js");
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isr);
            String line;
            while ((line = reader.readLine()) != null) {
                // Every occurrence of the marker on the line is replaced with getConfig's JSON
                // text, which is built fresh for each matching line.
                if (line.contains("sdk_config_template")) {
                    line = line.replace("sdk_config_template", getConfig());
                }
                jsContent.append(line);
            }
            is.close();
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return jsContent.toString();
    }

    /**
     * Expects an object such as {"method":"toast","arg1":"Hi"}, which becomes invoked("toast",
     * "Hi", "") because a missing arg falls back to PLACEHOLDER. Invalid JSON or a missing
     * "method" throws JSONException, which is logged, and false is returned.
     */
    final boolean dispatch(String bridgeMessage) {
        try {
            JSONObject message = new JSONObject(bridgeMessage);
            String method = message.getString(BRIDGE_MSG_KEYS.METHOD);
            String arg1 = message.optString(BRIDGE_MSG_KEYS.PARAM1, BRIDGE_MSG_KEYS.PLACEHOLDER);
            String arg2 = message.optString(BRIDGE_MSG_KEYS.PARAM2, BRIDGE_MSG_KEYS.PLACEHOLDER);
            return invoked(method, arg1, arg2);
        } catch (JSONException e) {
            DebugLog.logException(e);
            return false;
        }
    }

    // Calls the method of this class named by the JS message, passing both args as a String array.
    private boolean invoked(String method, String arg1, String arg2) {
        DebugLog.innerDebug("Js invoked:" + method + ",arg1:" + arg1 + ",arg2:" + arg2);
        // getDeclaredMethods covers this class only, private methods included, so names like
        // getConfig or dispatch also match. Their parameter lists do not take a single String
        // array, so invoke throws and the loop moves on.
        Method[] methods = getClass().getDeclaredMethods();
        String[] args = new String[]{arg1, arg2};
        for (Method m : methods) {
            if (method.equals(m.getName())) {
                try {
                    // Wrapping args in an Object array passes the String[] as the one varargs
                    // parameter instead of spreading it into two arguments. An exception thrown
                    // inside a handler is also caught here, so a failing handler falls through to
                    // the not-found log and false.
                    m.invoke(this, new Object[]{args});
                    return true;
                } catch (Exception ignored) {
                }
            }
        }
        DebugLog.outerError("can't find method,skip:" + method + arg1 + arg2);
        return false;
    }

    /**
     * Builds the object spliced into the script, with three keys: version "3.2.32", debug_mode
     * false and app_type "game".
     */
    private String getConfig() {
        JSONObject config = new JSONObject();
        try {
            config.put("version", "3.2.32");
            config.put("debug_mode", false);
            config.put("app_type", "game");
        } catch (JSONException ignored) {
        }
        return config.toString();
    }

    /**
     * Without a delegate, both URL queries answer false.
     */
    @Override
    public boolean shouldOpenInNativeBrowser(String url) {
        return mDelegate != null && mDelegate.shouldOpenInNativeBrowser(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        return mDelegate != null && mDelegate.shouldOverrideUrlLoading(webView, url);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        if (mDelegate != null) {
            mDelegate.onPageStarted(webView, url, favicon);
        }
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        if (mDelegate != null) {
            mDelegate.onProgressChanged(webView, newProgress);
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        if (mDelegate != null) {
            mDelegate.onPageFinished(webView, url);
        }
    }

    /**
     * The error is logged whether or not a delegate is set.
     */
    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        DebugLog.outerError("WebView Error[" + errorCode + "](" + description + ") >> " + failingUrl);
        if (mDelegate != null) {
            mDelegate.onReceivedError(webView, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        if (mDelegate != null) {
            mDelegate.onReceivedTitle(webView, title);
        }
    }

    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
        // result is passed through untouched; with no delegate, false is returned and nothing is
        // done with it.
        if (mDelegate != null) {
            return mDelegate.onJsPrompt(webView, url, message, defaultValue, result);
        }
        return false;
    }

    @Override
    public void onPayFinished(String... args) {
        if (mDelegate != null) {
            mDelegate.onPayFinished(args);
        }
    }

    @Override
    public void onPayRedirect(String... args) {
        if (mDelegate != null) {
            mDelegate.onPayRedirect(args);
        }
    }

    @Override
    public void onMobileChanged(String... args) {
        if (mDelegate != null) {
            mDelegate.onMobileChanged(args);
        }
    }

    @Override
    public void onUrsMobileLogin(String... args) {
        if (mDelegate != null) {
            mDelegate.onUrsMobileLogin(args);
        }
    }

    @Override
    public void onMobileBindRelatedAccount(String... args) {
        if (mDelegate != null) {
            mDelegate.onMobileBindRelatedAccount(args);
        }
    }

    @Override
    public void onVerifyRelatedMobile(String... args) {
        if (mDelegate != null) {
            mDelegate.onVerifyRelatedMobile(args);
        }
    }

    @Override
    public void jumpToMobileChangePage(String... args) {
        if (mDelegate != null) {
            mDelegate.jumpToMobileChangePage(args);
        }
    }

    @Override
    public void changeNavigationTitle(String... args) {
        if (mDelegate != null) {
            mDelegate.changeNavigationTitle(args);
        }
    }

    @Override
    public void closeWindow(String... args) {
        if (mDelegate != null) {
            mDelegate.closeWindow(args);
        }
    }

    /**
     * Calls from dispatch always carry two strings, but the length check also covers a direct call
     * with no args. Any toast failure is printed, and the delegate is told either way.
     */
    @Override
    public void toast(String... args) {
        if (args.length > 0 && !TextUtils.isEmpty(args[0])) {
            try {
                ToastHelper.buildToast(mContext, args[0], Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mDelegate != null) {
            mDelegate.toast(args);
        }
    }

    @Override
    public void onPrivacyDialogResult(String... args) {
        if (mDelegate != null) {
            mDelegate.onPrivacyDialogResult(args);
        }
    }

    @Override
    public void jumpToInnerBrowser(String... args) {
        if (mDelegate != null) {
            mDelegate.jumpToInnerBrowser(args);
        }
    }

    @Override
    public void openByPcBrowser(String... args) {
        if (mDelegate != null) {
            mDelegate.openByPcBrowser(args);
        }
    }

    /**
     * Shows a MessageDialog with only a confirm button and no listener, so a tap just dismisses
     * it. Empty text shows nothing, but the delegate is still notified.
     */
    @Override
    public void alert(String... args) {
        if (args.length > 0 && !TextUtils.isEmpty(args[0])) {
            String alertText = args[0];
            try {
                new MessageDialog.Builder(mContext)
                        .setMessage(alertText)
                        .setPositiveButton(ResourceHelper.StringRes.alertConfirm, null)
                        .show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mDelegate != null) {
            mDelegate.alert(args);
        }
    }

    @Override
    public void setBackButton(String... args) {
        if (mDelegate != null) {
            mDelegate.setBackButton(args);
        }
    }

    @Override
    public void openLinkInNativeBrowser(String... args) {
        if (mDelegate != null) {
            mDelegate.openLinkInNativeBrowser(args);
        }
    }

    @Override
    public void onQRCodeLogin(String... args) {
        if (mDelegate != null) {
            mDelegate.onQRCodeLogin(args);
        }
    }

    @Override
    public void onUserLogin(String... args) {
        if (mDelegate != null) {
            mDelegate.onUserLogin(args);
        }
    }

    @Override
    public void onTokenRefresh(String... args) {
        if (mDelegate != null) {
            mDelegate.onTokenRefresh(args);
        }
    }

    @Override
    public void onVerify(String... args) {
        if (mDelegate != null) {
            mDelegate.onVerify(args);
        }
    }

    @Override
    public void onUserLogout(String... args) {
        if (mDelegate != null) {
            mDelegate.onUserLogout(args);
        }
    }

    @Override
    public void onCopy(String... args) {
        if (args.length > 0 && !TextUtils.isEmpty(args[0])) {
            String copyText = args[0];
            try {
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip gets an empty label. getSystemService can return null, and then the
                // copy is skipped while the delegate is still called.
                ClipData clip = ClipData.newPlainText("", copyText);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mDelegate != null) {
            mDelegate.onCopy(args);
        }
    }

    @Override
    public void onError(String... args) {
        if (mDelegate != null) {
            mDelegate.onError(args);
        }
    }

    /**
     * Only an Activity context can start H5LaunchActivity here; with any other context, or an
     * empty args[0], only the delegate is notified.
     */
    @Override
    public void userCenter(String... args) {
        if (mContext instanceof Activity
                && args.length > 0
                && !TextUtils.isEmpty(args[0])) {
            H5LaunchActivity.startWithAction((Activity) mContext, args[0]);
        }
        if (mDelegate != null) {
            mDelegate.userCenter(args);
        }
    }

    @Override
    public void jumpLink(String... args) {
        // There is no try/catch here, so if startUrl throws, the delegate is skipped and invoked
        // treats the call as failed.
        if (args.length > 0 && !TextUtils.isEmpty(args[0])) {
            MultiLaunchActivity.startUrl(mContext, args[0]);
        }
        if (mDelegate != null) {
            mDelegate.jumpLink(args);
        }
    }

    @Override
    public void noMoreDisplay(String... args) {
        if (mDelegate != null) {
            mDelegate.noMoreDisplay(args);
        }
    }

    /**
     * JSON keys read by dispatch; PLACEHOLDER is the value used when arg1 or arg2 is absent.
     */
    private static final class BRIDGE_MSG_KEYS {
        static final String PLACEHOLDER = "";
        static final String METHOD = "method";
        static final String PARAM1 = "arg1";
        static final String PARAM2 = "arg2";
    }
}
