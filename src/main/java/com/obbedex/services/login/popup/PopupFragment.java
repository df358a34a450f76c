/*
 * Shows a block of HTML in a transparent WebView as a popup, and closes the hosting activity when
 * the page asks, when an http(s) load fails, or when isAvailable is called. newInstance packs the
 * HTML and popup id into arguments that onCreateView reads back. The inner delegate receives page
 * callbacks, records analytics and may turn on the opt-out flag. Every close path goes through
 * closePopup, which first queues a hide request for the popup id if the page has opted out.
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

import com.obbedex.services.activity.MultiLaunchActivity;
import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.network.ResponseCallback;
import com.obbedex.services.core.Availability;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.util.AnalyticsReporter;
import com.obbedex.services.util.DebugLog;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.webview.WebViewDelegateAdapter;
import com.obbedex.services.view.webview.WebViewEx;
import com.obbedex.services.view.webview.WebViewWorkaround;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页弹窗
 */

public class PopupFragment extends FormFragment implements Availability {

    private WebViewEx webView;
    private LoadingView loadingView;
    /**
     * Kept across view recreation so onCreateView can reuse the inflated layout instead of
     * inflating it again.
     */
    private View rootView;

    /** 禁止显示更多 */
    private boolean noMoreDisplay;
    /**
     * Read from the arguments in onCreateView, but the page's noMoreDisplay callback may overwrite
     * it later.
     */
    private String popupId;

    /**
     * The HTML goes under "data" and the id under "id"; onCreateView reads both back, and missing
     * HTML defaults to empty.
     */
    public static Fragment newInstance(String webData, String popupId) {
        PopupFragment fragment = new PopupFragment();
        Bundle args = new Bundle();
        args.putString("data", webData);
        args.putString("id", popupId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds or reuses the layout, then starts loading the HTML and the spinner; the delegate's
     * onPageFinished later reveals the page and stops the spinner.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView == null)
            rootView = inflater.inflate(ResourceHelper.LayoutRes.activityWebLayout, container, false);
        else {
            // A reused root may still be attached to the previous container, and a view can have
            // only one parent. It is detached before being returned, and endViewTransition first
            // ends any pending disappear transition so the removal takes effect at once.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if(parent != null){
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }

        String webData = getArguments().getString("data", "");
        popupId = getArguments().getString("id");
        WebViewWorkaround.assistActivity(getActivity());

        loadingView = (LoadingView) rootView.findViewById(ResourceHelper.IdRes.activityWebLoadingId);
        webView = (WebViewEx) rootView.findViewById(ResourceHelper.IdRes.activityWebId);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setDelegate(new PopupWebDelegate());
        // The host URL is used as the base, so relative links and resources inside the HTML
        // resolve against it.
        webView.loadDataWithBaseURL(MumuApi.getInstance().getHostUrl(), webData, "text/html", "UTF-8", null);
        loadingView.startAnimation();

        return rootView;
    }

    /**
     * Records a close event and closes the popup, returning true in every case.
     */
    @Override
    public boolean isAvailable() {
        AnalyticsReporter.trackPopupShow("popup_close", popupId);
        closePopup();
        return true;
    }

    public void closePopup(){
        // A hide request is queued only when the page has set the opt-out flag and an id is known.
        if(noMoreDisplay && !TextUtils.isEmpty(popupId)){
            activity.addPendingTask(new Runnable() {
                @Override
                public void run() {
                    MumuApi.getInstance().hidePopup(popupId, new ResponseCallback(getActivity()));
                }
            });
        }
        // Runs on every path, so the activity closes whether or not a hide request was queued.
        activity.closeActivity();
    }

    /**
     * Page callbacks for the popup's WebView; the click callbacks below only record analytics.
     */
    private class PopupWebDelegate extends WebViewDelegateAdapter {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            MultiLaunchActivity.startUrl(getActivity(), url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            webView.clearHistory();
            webView.setVisibility(View.VISIBLE);
            loadingView.stopAnimation();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only failures on URLs starting with "http" (which includes https) close the popup;
            // errors on other schemes leave it open.
            if(!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http")){
                DebugLog.outerError("receive error,close popup:" + failingUrl);
                closePopup();
            }
        }

        /**
         * A close requested by the page records the same close event as isAvailable before
         * closing.
         */
        @Override
        public void closeWindow(String... args) {
            AnalyticsReporter.trackPopupShow("popup_close", popupId);
            DebugLog.innerDebug("close windows");
            closePopup();
        }

        /**
         * userCenter, jumpLink and onCopy each fill a different detail slot of trackPopupClick
         * (first, second and third). Each records a click only when args[0] is non-empty.
         */
        @Override
        public void userCenter(String... args) {
            if(args.length > 0 && !TextUtils.isEmpty(args[0])){
                AnalyticsReporter.trackPopupClick("popup_click", popupId, args[0], null, null);
            }
        }

        @Override
        public void jumpLink(String... args) {
            if(args.length > 0 && !TextUtils.isEmpty(args[0])){
                AnalyticsReporter.trackPopupClick("popup_click", popupId, null, args[0], null);
            }
        }

        @Override
        public void onCopy(String... args) {
            if(args.length > 0 && !TextUtils.isEmpty(args[0])){
                AnalyticsReporter.trackPopupClick("popup_click", popupId, null, null, args[0]);
            }
        }

        @Override
        public void noMoreDisplay(String... args) {
            if(args.length == 0 || TextUtils.isEmpty(args[0]))
                return;
            DebugLog.innerDebug("no more display:" + args[0]);
            try{
                JSONObject json = new JSONObject(args[0]);
                noMoreDisplay = json.optBoolean("no_more_display", false);
                popupId = json.optString("popup_id");
                AnalyticsReporter.trackPopupShow("popup_no_more_display", popupId);
            }catch (JSONException e){
                DebugLog.logException(e);
            }

        }
    }
}
