/*
 * Hosts a full-screen web page inside the SDK's form activity and turns prompt() calls from that
 * page into native actions. onCreateView reuses or inflates the layout, reads url and cancelable
 * from the arguments, installs a WebViewDelegateAdapter and loads the page. The delegate's
 * onJsPrompt sends bridge URIs to handlers for device info, pay, feedback, message, setting and
 * cookies, and each handler answers through the JsPromptResult. Pay, setting and message open
 * another screen for a result, record the mode in payState and hide the activity root view;
 * onActivityResult later reports back and shows the root view again. isAvailable walks back
 * through web history before closing.
 */
package com.obbedex.services.login.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.Toast;

import com.obbedex.services.activity.BaseSdkActivity;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.DeviceInfoResultEnvelope;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.api.envelope.PayResultEnvelope;
import com.obbedex.services.api.envelope.WebTokenListEnvelope;
import com.obbedex.services.core.Availability;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.ServiceData.AccountState;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.DebugLog;
import com.obbedex.services.util.DeviceCompat;
import com.obbedex.services.util.EmulatorBridge;
import com.obbedex.services.util.FeedbackLauncher;
import com.obbedex.services.util.JsonMapper;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.ToastHelper;
import com.obbedex.services.view.webview.WebViewDelegateAdapter;
import com.obbedex.services.view.webview.WebViewEx;
import com.obbedex.services.view.webview.WebViewHandler;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

import java.util.ArrayList;

/**
 * @Description="webView" 的界面
 */

public class H5FullWebFragment extends FormFragment implements Availability {
    /**
     * Inflated once and kept when the view is recreated, so onCreateView detaches it from its old
     * parent instead of inflating again.
     */
    private View rootView;
    private WebViewEx webView;
    private View errorView;
    private LoadingView loadingView;
    private String url;
    /**
     * Prompt result held while a screen launched from the bridge is open. onActivityResult clears
     * it, and onDestroy confirms it if it is still set.
     */
    private JsPromptResult pendingResult;
    private static final String TAG = "H5FullWebFragment";
    /**
     * Mode of the screen launched from the bridge: 0 none, 1 pay, 2 settings, 3 message.
     * onActivityResult branches on it and then resets it to 0.
     */
    private int payState = 0;
    /**
     * When false, isAvailable takes the back press without navigating or closing.
     */
    private boolean cancelable;

    /**
     * Sets only the url argument, so onCreateView falls back to cancelable = true.
     */
    public static Fragment newInstance(String url) {
        Fragment fragment = new H5FullWebFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     *
     * @param url 页面url
     * @param cancelable  设置可取消
     */
    public static Fragment newInstance(String url, boolean cancelable) {
        Fragment fragment = new H5FullWebFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("cancelable", cancelable);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * When the view is recreated, the kept root view is reused. endViewTransition before
     * removeView releases it from a parent that may still be animating its removal, so it can be
     * added to the new container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        // Both factories set arguments, so the bundle is present. A missing url becomes an empty
        // string.
        url = bundle.getString("url", "");
        //设置默认可点击关闭
        cancelable = bundle.getBoolean("cancelable", true);
        DebugLog.innerDebug("WebView-h5:" + url);

        // The retry button on the error panel reloads the starting url. It also shows the activity
        // root view again in case a launched screen left it hidden.
        rootView.findViewById(ResourceHelper.IdRes.fullRefreshBtnId).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadUrl(H5FullWebFragment.this.url);
                        H5FullWebFragment.this.activity.getRootView().setVisibility(View.VISIBLE);
                    }
                }
        );
        loadingView = rootView.findViewById(ResourceHelper.IdRes.activityFullWebLoadingId);
        // The web view comes from WebViewHandler and is handed back to it in onDestroyView, so
        // each view creation gets a fresh one.
        webView = WebViewHandler.obtainWebViewEx(rootView, 0);
        if (getActivity() != null) {
            UniversalSensorsDataAPI.sharedInstance(getActivity()).showUpWebView(webView, true);
        }
        errorView = rootView.findViewById(ResourceHelper.IdRes.fullRefreshContainerId);

        // A transparent background lets the layout behind it show while the page draws.
        webView.setBackgroundColor(Color.TRANSPARENT);
        final WebViewDelegateAdapter delegate = new WebViewDelegateAdapter() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String requestUrl) {

                Log.d(TAG, "shouldOverrideUrlLoading: s = " + requestUrl);

                // Returning false lets the WebView load every navigation itself; this override
                // only logs.
                return false;
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                // The page is shown once progress reaches 10 out of 100, so the loading view
                // covers only the start of a load.
                if (newProgress >= 10) {
                    H5FullWebFragment.this.setWebViewVisible(true);
                }
            }

            // 页面加载完毕
            @Override
            public void onPageFinished(WebView view, String finishedUrl) {
                // Clearing history when the starting url finishes makes it the first entry, so
                // back navigation from later pages stops there.
                if (!TextUtils.isEmpty(finishedUrl) && finishedUrl.equals(url)) {
                    webView.clearHistory();
                }
                H5FullWebFragment.this.setWebViewVisible(true);
                loadingView.stopAnimation();
            }

            //加载出错
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // Only a failure of the starting http or https url shows the error panel. Failures
                // on other urls leave the web view as it is.
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http") && failingUrl.equals(url)) {
                    //网络不通时，显示
                    errorView.setVisibility(View.VISIBLE);
                    errorView.bringToFront();
                    H5FullWebFragment.this.setWebViewVisible(false);
                }
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {

            }


            @Override
            public void closeWindow(String... params) {
                DebugLog.innerDebug("close windows");
                // Closes the whole hosting activity, not just this fragment.
                activity.closeActivity();
            }

            @Override
            public void onPrivacyDialogResult(String... params) {
                // The page signals acceptance by passing "1" as the first parameter. Any other
                // value, or a missing or null parameter, counts as refusal. The activity closes in
                // both cases.
                if (params != null && params.length > 0 && "1".equals(params[0])) {
                    MuMuApiImpl.getInstance().getHandler().onPrivacyResult(true, "");
                } else {
                    MuMuApiImpl.getInstance().getHandler().onPrivacyResult(false, "");
                }
                activity.closeActivity();
            }

            @Override
            public void jumpToInnerBrowser(String... params) {
                // An empty or missing URL is ignored. Otherwise the URL goes to whatever app
                // handles ACTION_VIEW.
                if (params != null && params.length > 0 && !TextUtils.isEmpty(params[0])) {
                    Uri uri = Uri.parse(params[0]);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }

            @Override
            public void toast(String... params) {
                super.toast(params);
                Context context = getContext();
                if( context != null ){
                    // The toast is shown only while the fragment is attached to a context.
                    ToastHelper.buildToast(context, params[0], Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void openByPcBrowser(String... params) {
                super.openByPcBrowser(params);

                // The first parameter is opened through EmulatorBridge only when it is non-empty.
                if ( !TextUtils.isEmpty(params[0]) ) {
                    EmulatorBridge.openUrl(params[0]);
                }
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // Only a page on the host this screen opened may use the bridge.
                if (!TextUtils.isEmpty(message) && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(H5FullWebFragment.this.url).getHost())) {
                    Uri uri = Uri.parse(message);
                    String scheme = uri.getScheme();
                    if ("mumu_sdk".equals(scheme)) {
                        String method = uri.getHost();
                        switch (method){
                            case "get_device_info":
                                sendDeviceInfo(result);
                                return true;
                            case "pay":
                                // Pay fields come from the query string, and startPay checks the
                                // required ones. Fields left out of the URI arrive as null.
                                String appOrderId = uri.getQueryParameter("app_order_id");
                                String productId = uri.getQueryParameter("product_id");
                                String productName = uri.getQueryParameter("product_name");
                                String price = uri.getQueryParameter("price");
                                String callbackUrl = uri.getQueryParameter("callback_url");
                                String customData = uri.getQueryParameter("custom_data");
                                String serverId = uri.getQueryParameter("server_id");
                                String roleId = uri.getQueryParameter("role_id");
                                String payType = uri.getQueryParameter("pay_type");
                                String payCoin = uri.getQueryParameter("pay_coin");
                                String freeCoin = uri.getQueryParameter("free_coin");
                                String coinBalance = uri.getQueryParameter("coin_balance");
                                String customRechargeAmount = uri.getQueryParameter("custom_recharge_amount");
                                //需要展示的支付结果标题
                                String payResultTitle = uri.getQueryParameter("pay_result_title");
                                //需要展示的支付结果内容
                                String payResultContent = uri.getQueryParameter("pay_result_content");
                                //自己cp的游戏内的商品类型
                                String goodsType = uri.getQueryParameter("goods_type");

                                Log.d(TAG, "onJsPrompt: coinBalance = "+coinBalance+"   customRechargeAmount = "+customRechargeAmount);

                                // Optional display fields go into the bundle only when non-empty,
                                // so the pay screen sees only the keys the page actually sent.
                                Bundle bundle = new Bundle();
                                if( !TextUtils.isEmpty(payResultTitle) ){
                                    bundle.putString("pay_result_title", payResultTitle);
                                }
                                if( !TextUtils.isEmpty(payResultContent)  ){
                                    bundle.putString("pay_result_content", payResultContent);
                                }
                                if( !TextUtils.isEmpty(goodsType)  ){
                                    bundle.putString("goods_type", goodsType);
                                }

                                startPay(appOrderId, productId, productName, price, callbackUrl, customData, serverId, roleId, payType, result,
                                        payCoin, freeCoin, coinBalance, customRechargeAmount, bundle);
                                return true;
                            case "feedback":
                                showActivityEntry(uri, result);
                                return true;
                            case "message":
                                openLoginActivity(result);
                                return true;
                            case "setting":
                                openSettingsActivity(result);
                                return true;
                            case "get_cookies":
                                syncWebCookies(uri, result);
                                return true;
                            default:
                                return false;
                        }
                    }
                }
                // Messages from another host, empty messages, or messages without the bridge
                // scheme fall through to the adapter's default prompt handling.
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        };
        webView.setDelegate(delegate);
        loadUrl(url);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Returns the web view to WebViewHandler. rootView is kept, and the next onCreateView
        // obtains a new web view.
        WebViewHandler.recycleWebViewEx(webView);
    }

    private void sendDeviceInfo(JsPromptResult result) {
        // from is 1 when DeviceCompat reports an x86 device, otherwise 2. The envelope is
        // confirmed right away as JSON, together with the SDK version string.
        int deviceType = 2;
        if (DeviceCompat.isX86Arch()) {
            deviceType = 1;
        }
        DeviceInfoResultEnvelope resultEnvelope = new DeviceInfoResultEnvelope();
        resultEnvelope.from = deviceType;
        resultEnvelope.version = "3.2.32";

        String data = JsonMapper.toJson(resultEnvelope);

        result.confirm(data);
    }

    /**
     * Maps a failing API name to a negative code: pay -1, get_cookies -2, setting -3, unKnow -4,
     * message -5. Any other name leaves the Envelope's default code.
     */
    private String buildResponse(String api) {
        Envelope envelope = new Envelope();
        if ("pay".equals(api)) {
            envelope.code = -1;
        } else if ("get_cookies".equals(api)) {
            envelope.code = -2;
        } else if ("setting".equals(api)) {
            envelope.code = -3;
        } else if ("unKnow".equals(api)) {
            envelope.code = -4;
        } else if ("message".equals(api)) {
            envelope.code = -5;
        }
        return JsonMapper.toJson(envelope);
    }

    private void openLoginActivity(JsPromptResult result) {
        final Activity activity = getActivity();
        final Context context = getContext();
        // With no attached activity or context, the page gets code -5 and nothing is launched.
        if (activity == null || context == null) {
            result.confirm(buildResponse("message"));
            return;
        }
        // The page is answered at once with a success envelope. payState 3 and the hidden root
        // view wait for onActivityResult, which treats RESULT_CANCEL from the message center as
        // success.
        result.confirm(buildEmptyEnvelope());
        payState = 3;
        this.activity.getRootView().setVisibility(View.GONE);
        LaunchActivity.startMessageCenterForResult(this, context);
    }

    /**
     * 进入设置界面
     *
     * @param result 返回结果
     */
    private void openSettingsActivity(JsPromptResult result) {
        final Activity activity = getActivity();
        final Context context = getContext();
        if (activity == null || context == null) {
            result.confirm(buildResponse("setting"));
            return;
        }
        // Follows the same pattern as the message center, using payState 2. onActivityResult
        // treats RESULT_LOGIN as success.
        payState = 2;
        result.confirm(buildEmptyEnvelope());
        this.activity.getRootView().setVisibility(View.GONE);
        LaunchActivity.startUserCenterForResult(this, context);
    }

    /**
     * 打开问题反馈入口
     */
    private void showActivityEntry(Uri uri, JsPromptResult result) {
        try {
            if (result != null) {
                // The prompt is answered with an empty string before any check, so the page never
                // waits, even when the context is missing or the launch throws.
                result.confirm("");
            }
            Context context = this.getContext();
            if (context == null || uri == null) {
                return;
            }
            String fbEntry = uri.getQueryParameter("fb_entry");
            if( fbEntry == null || fbEntry.isEmpty() ){
                // This default entry label is used when the page passes no fb_entry or an empty
                // one.
                fbEntry = "SDK活动";
            }
            FeedbackLauncher.showFeedback(context, fbEntry);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void syncWebCookies(Uri uri, final JsPromptResult result) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            result.confirm(buildResponse("get_cookies"));
            return;
        }
        // Tokens are fetched with the stored device id and the current login's session token, so a
        // current login is expected here.
        final String deviceId = DataManager.getInstance().getDeviceId();
        String sessionToken = DataManager.getInstance().getCurrentLogin().getToken();
        MumuApi.getInstance().fetchWebTokens(deviceId, sessionToken, new ApiCallback<WebTokenListEnvelope>(activity) {

            @Override
            public void onError(int code, String msg) {
                result.confirm(buildResponse("get_cookies"));
            }

            @Override
            public void onData(WebTokenListEnvelope webTokenListEnvelope) {
                // The callback is asynchronous, and the fragment may be detached when it arrives.
                // In that case, or when the response is null, the page gets code -2.
                if (webTokenListEnvelope == null || !isAdded()) {
                    result.confirm(buildResponse("get_cookies"));
                    return;
                }

                if (webTokenListEnvelope != null && webTokenListEnvelope.web_tokens != null && webTokenListEnvelope.web_tokens.size() > 0) {

                    // Each token is synced to its own domain as a one-element list. A token with
                    // an empty domain is not synced but still appears in the JSON returned to the
                    // page.
                    for (int i = 0; i < webTokenListEnvelope.web_tokens.size(); i++) {
                        ArrayList<String> list = new ArrayList<>();
                        WebTokenListEnvelope.WebTokenEnvelope envelope = webTokenListEnvelope.web_tokens.get(i);
                        list.add(envelope.all);
                        if (!TextUtils.isEmpty(envelope.domain) && MuMuApiImpl.getInstance() != null) {
                            MuMuApiImpl.getInstance().syncCookies(getContext(), envelope.domain, list);
                        }
                    }
                    // The whole token list goes back to the page as JSON. If serialization yields
                    // an empty string, the page gets code -2 instead.
                    String data = JsonMapper.toJson(webTokenListEnvelope);
                    if( !TextUtils.isEmpty(data) ){
                        result.confirm(data);
                    }else{
                        result.confirm(buildResponse("get_cookies"));
                    }
                } else {
                    result.confirm(buildResponse("get_cookies"));
                }
            }
        });
    }

    /**
     *
     * @param productId 商品id
     * @param payType  支付方式
     * @param payCoin 充值的币
     * @param freeCoin 赠送的币
     * @param coinBalance  币余额，钻石之类的
     * @param customRechargeAmount 各自游戏个性化充值金额
     */
    private void startPay(String userApiOrderId, String productId, String productName, String price,
                          String callbackUrl, String customData, String serverId,
                          String roleId, String payType, JsPromptResult result, String payCoin,
                          String freeCoin ,String coinBalance, String customRechargeAmount, Bundle bundle) {
        // Required fields are order id, product id, product name, price, callback url and pay
        // type. If any is empty, the page gets code -1 and nothing is launched. Server id, role
        // id, custom data and the coin fields are optional.
        if (TextUtils.isEmpty(userApiOrderId) || TextUtils.isEmpty(productId)
                || TextUtils.isEmpty(productName) || TextUtils.isEmpty(price)
                || TextUtils.isEmpty(callbackUrl)
                || TextUtils.isEmpty(payType)) {
            result.confirm(buildResponse("pay"));
            return;
        }
        // The mode and the pending result are saved before the page is answered, so
        // onActivityResult knows to report the outcome as a pay result.
        payState = 1;
        pendingResult = result;
        activity.getRootView().setVisibility(View.GONE);
        result.confirm(buildEmptyEnvelope());
        // Coin counts start at 0 and are parsed in order. If free_coin fails after pay_coin
        // succeeds, the pay count is kept: pay_coin "60" with free_coin missing gives 60 and 0.
        int payCoinCount = 0;
        int freeCoinCount = 0;
        try{
            payCoinCount = Integer.parseInt(payCoin);
            freeCoinCount = Integer.parseInt(freeCoin);
        }catch (Exception e){
            e.printStackTrace();
        }
        // The request is tagged "from_web", and the pay type is parsed to an int here.
        LaunchActivity.startPayForResult(H5FullWebFragment.this, userApiOrderId, productId,
                productName, price, callbackUrl, "from_web",
                serverId, roleId, Integer.parseInt(payType), payCoinCount, freeCoinCount, coinBalance, customRechargeAmount, bundle);
    }

    /**
     * A success envelope whose msg is the handleSuccess string when attached. When detached, the
     * envelope keeps its default fields.
     */
    private String buildEmptyEnvelope() {
        Envelope envelope = new Envelope();
        Activity activity = getActivity();
        Context context = getContext();
        if (activity != null && context != null) {
            envelope.msg = activity.getString(ResourceHelper.StringRes.handleSuccess);
        }
        return JsonMapper.toJson(envelope);
    }


    @Override
    public boolean isAvailable() {
        // A screen that cannot be cancelled reports the back press as handled but does nothing.
        if(!cancelable) {//不可关闭
            return true;
        }
        try {
            // Web history is used only while the error panel is hidden; while it is showing, back
            // closes at once. Any exception returns false, leaving the back press unhandled.
            if (errorView.getVisibility() != View.VISIBLE && webView.canGoBack()) {
                goBackInWebView();
            } else {
                closeFragment();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private void goBackInWebView() {
        boolean hasGoBack = false;
        if (null != webView && webView.canGoBack()) {
            WebBackForwardList webBackForwardList = webView.copyBackForwardList();
            int size = webBackForwardList.getSize();
            // The target is the entry just before the current one. For example, with size 3 and
            // current index 2, the target is 1.
            int targetIndex = webBackForwardList.getCurrentIndex() - 1;
            if (size > 0 && targetIndex >= 0) {
                WebHistoryItem item = webBackForwardList.getItemAtIndex(targetIndex);
                if (null != item) {
                    // 跳过空白的 data 页面
                    if ("data:text/html;charset=utf-8;base64,".equals(item.getUrl())) {
                        if (targetIndex != 0) {
                            webView.goBackOrForward(-2);
                            hasGoBack = true;
                        }
                    } else {
                        webView.goBack();
                        hasGoBack = true;
                    }
                }
            }
        }
        // Every path that did not navigate falls back to closing through the activity.
        if (!hasGoBack) {
            closeFragment();
        }
    }

    private void loadUrl(String url) {
        // Hides the web view, clears history, starts the spinner and hides the error panel.
        // onProgressChanged and onPageFinished later show the page and stop the spinner.
        setWebViewVisible(false);
        webView.clearHistory();
        webView.loadUrl(url);
        loadingView.startAnimation();
        errorView.setVisibility(View.GONE);
    }

    private void closeFragment() {
        activity.goBack();
    }

    private void setWebViewVisible(boolean isShow) {
        if (webView == null) {
            return;
        }

        // Each branch writes visibility only when it differs from the requested state.
        if (isShow && webView.getVisibility() != View.VISIBLE) {
            webView.setVisibility(View.VISIBLE);

        } else if (!isShow && webView.getVisibility() != View.GONE) {
            webView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG, "onActivityResult: requestCode = " + requestCode + "  resultCode = " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);
        // For pay, RESULT_PAY_ORDER sends the order id and result code to the page's onPayResult
        // JavaScript function. The result code defaults to FAILED when the extra is missing. Any
        // other result code confirms the pending result with code -4.
        if (payState == 1) {//支付
            if (pendingResult != null && resultCode == BaseSdkActivity.RESULT_PAY_ORDER) {
                String userApiOrderId = data.getStringExtra("app_order_id");
                int resultCallBackCode = data.getIntExtra("PayResult", Const.PayResult.FAILED.getCode());

                PayResultEnvelope resultEnvelope = new PayResultEnvelope();
                resultEnvelope.orderId = userApiOrderId;
                resultEnvelope.payResult = resultCallBackCode;

                String resultStr = JsonMapper.toJson(resultEnvelope);

                webView.quickCallJs("onPayResult", null, resultStr );

                // A CHARGE_SDK_COIN result replaces the page with the wallet URL from
                // AccountState. loadUrl clears its history.
                if( resultCallBackCode == Const.PayResult.CHARGE_SDK_COIN.getCode() ){
                    //充值SDK钻石，仅保险机游戏商店才有所以加的处理
                    loadUrl(AccountState.getWalletUrl());
                }
            } else if (pendingResult != null) {
                pendingResult.confirm(buildResponse("unKnow"));
            }
        } else if (payState == 2) {
            //用户信息
            if (pendingResult != null && resultCode == BaseSdkActivity.RESULT_LOGIN) {
                pendingResult.confirm(buildEmptyEnvelope());
            } else if (pendingResult != null) {
                pendingResult.confirm(buildResponse("unKnow"));
            }
        } else if( payState == 3 ){
            if (pendingResult != null && resultCode == BaseSdkActivity.RESULT_CANCEL) {
                pendingResult.confirm(buildEmptyEnvelope());
            } else if (pendingResult != null) {
                pendingResult.confirm(buildResponse("unKnow"));
            }
        }else {
            if (pendingResult != null) {
                pendingResult.confirm(buildResponse("unKnow"));
            }
        }
        // Whichever branch ran, state is reset and the root view is shown again, undoing the hide
        // done when the screen was launched.
        pendingResult = null;
        payState = 0;
        View activityRootView = activity.getRootView();
        if (null != activityRootView && activityRootView.getVisibility()!= View.VISIBLE) {
            activityRootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A result still pending at destruction is confirmed with the handleFinish message when
        // attached, so the page's prompt call returns.
        if( pendingResult != null ){
            Envelope envelope = new Envelope();
            Activity activity = getActivity();
            if( activity != null ){
                envelope.msg = activity.getString(ResourceHelper.StringRes.handleFinish);
            }
            pendingResult.confirm(JsonMapper.toJson(envelope));
        }
    }
}
