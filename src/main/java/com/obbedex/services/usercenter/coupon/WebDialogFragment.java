/*
 * Shows a web page inside a dialog. show2 puts the URL in the arguments and shows the dialog under
 * MessageDialog's simple name as its tag. onViewCreated loads the URL with a loading animation;
 * the delegate reveals the page when loading finishes, or shows a toast and closes when the
 * requested URL itself fails. The dialog closes when paused, and dismiss does nothing unless the
 * fragment is resumed.
 */
package com.obbedex.services.usercenter.coupon;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.MessageDialog;
import com.obbedex.services.view.webview.WebViewDelegateAdapter;
import com.obbedex.services.view.webview.WebViewEx;

public class WebDialogFragment extends DialogFragment {

    private String url = "";
    private LoadingView loadingView;
    private WebViewEx webView;

    /**
     * Cancelable is set after show, since show only starts the fragment transaction.
     */
    public static void show2(FragmentActivity activity, String url) {
        WebDialogFragment webDialogFragment = new WebDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("WEB_DIALOG_URL", url);
        webDialogFragment.setArguments(bundle);

        FragmentManager manager = activity.getSupportFragmentManager();
        webDialogFragment
                .show(manager,
                        MessageDialog.class.getSimpleName());
        webDialogFragment.setCancelable(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, ResourceHelper.StyleRes.webDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout parameters on the layout's root are not applied by
        // inflation.
        View view = View.inflate(getContext(), ResourceHelper.LayoutRes.dialogWebviewLayout, null);
        loadingView = view.findViewById(ResourceHelper.IdRes.dialogWebviewLoadingId);
        webView = view.findViewById(ResourceHelper.IdRes.dialogWebviewId);
        webView.setBackgroundColor(Color.TRANSPARENT);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        url = getArguments().getString("WEB_DIALOG_URL");
        webView.setDelegate(new WebViewDelegateAdapter() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // History is cleared only when the finished page is the requested URL, so back
                // navigation starts from it.
                if (!TextUtils.isEmpty(url) && url.equals(WebDialogFragment.this.url)) {
                    webView.clearHistory();
                }
                webView.setVisibility(View.VISIBLE);
                loadingView.stopAnimation();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Errors for URLs other than the requested one are ignored, and the dialog stays
                // open.
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.equals(WebDialogFragment.this.url)) {
                    Toast.makeText(getActivity(), getString(ResourceHelper.StringRes.userCenterWebviewLoadFailTips), Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }
        });
        webView.loadUrl(url);
        loadingView.startAnimation();

    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog closes whenever it loses the foreground.
        dismiss();
    }

    @Override
    public void dismiss() {
        // Calls made while the fragment is not resumed do nothing.
        if (isResumed()) {
            super.dismiss();
        }
    }
}
