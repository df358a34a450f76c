/*
 * Shows a WeChat QR code and polls the server until the user confirms the scan, then logs in,
 * binds WeChat to the current account, or verifies identity, depending on the "from" argument.
 * onCreateView reads the arguments, inflates the layout once and calls loadContent, which sends
 * one of three QR-code requests. showQrcode stores the returned ticket, loads the image and starts
 * pollLoginStatus. Each poll round waits five seconds on a new thread and then makes the check for
 * the current mode. A 1302 result schedules another round; any other result updates the shared
 * status views and navigates onward, while failures go through handleError to the same views and a
 * refresh link.
 */
package com.obbedex.services.login;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.api.envelope.LoginEnvelope;
import com.obbedex.services.api.envelope.WechatQrcodeEnvelope;
import com.obbedex.services.api.envelope.WechatVerifyEnvelope;
import com.obbedex.services.core.Availability;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.ServiceData.AccountState;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.data.image.ImageLoader;
import com.obbedex.services.usercenter.BindMobileFragment;
import com.obbedex.services.usercenter.ResetPasswordFragment;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.AnalyticsReporter;
import com.obbedex.services.util.ResourceHelper.DimenRes;
import com.obbedex.services.util.ResourceHelper.DrawableRes;
import com.obbedex.services.util.ResourceHelper.IdRes;
import com.obbedex.services.util.ResourceHelper.LayoutRes;
import com.obbedex.services.util.ResourceHelper.StringRes;
import com.obbedex.services.util.analytics.SensorsTracker;
import com.obbedex.services.view.TitleBarView;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inflated root view is kept across onCreateView calls, so the shown QR code and any poll in
 * progress survive the fragment being re-attached. The mode fields, by contrast, are re-read from
 * the arguments on every call.
 */
public class WechatLoginFragment extends FormFragment implements Availability {
    /**
     * Assigned once, on first inflation. On later calls the same view is detached from its old
     * parent and returned again.
     */
    protected View rootView;
    // 2 binds WeChat, 3 verifies identity, anything else logs in
    private int fromType;
    /**
     * Used only in mode 3. It picks the title, scopes the QR request, and decides which follow-up
     * screen opens after verification ("mobi_bind", "psw_change" or "pay_psw_change").
     */
    private String verifyType;
    /**
     * Read under the formTag key and passed on unchanged, under the same key, to the follow-up
     * fragments opened in handleVerifyResult.
     */
    private String extraValue;
    private ImageView qrcodeView;
    private TextView statusText;
    private View loadingView;
    private ImageView statusIcon;
    private TextView refreshText;
    /**
     * Stays empty until a QR response carries both a URL and a ticket. It is sent with every
     * status check, and an empty value makes pollLoginStatus report an error instead of polling.
     */
    private String wechatTicket = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing "from" argument gives 0, which selects login mode. Arguments are read before
        // the inflate check, so reused views still see the current values.
        Bundle bundle = getArguments();
        if (bundle != null) {
            fromType = bundle.getInt("from", 0);
            verifyType = bundle.getString("verify_type", "");
            extraValue = bundle.getString(formTag, "");
        }

        // Only the first call inflates, binds and starts loading. Later calls reuse the view so
        // that no second QR request or second poll chain is started.
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(LayoutRes.fragmentWechatLoginLayout, container, false);
            bindViews(rootView);
            loadContent();
        } else {
            // A reused view may still be attached to the previous container, and Android throws if
            // a view that already has a parent is added again. endViewTransition first releases
            // any held removal animation so that removeView really detaches the view.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }

        /*登录注册页面浏览事件*/
        try {
            // This page-view event is sent on every view request, including when the view is
            // reused.
            JSONObject properties = new JSONObject();
            properties.put("page_type", 3);
            UniversalSensorsDataAPI.sharedInstance().track("LoginPageView", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SensorsTracker.trackFunctionPageView("微信二维码页面");
        SensorsTracker.trackFunctionButtonClick("微信账号", "微信账号-通过身份验证");

        return rootView;
    }

    /**
     * Runs only on first inflation and depends on fromType, which is why the arguments are read
     * before it. Mode 2 and mode 3 share setupTitleBar; login mode builds its own title bar.
     */
    private void bindViews(View rootView) {
        qrcodeView = (ImageView) rootView.findViewById(IdRes.wechatQrcodeViewId);
        statusText = (TextView) rootView.findViewById(IdRes.wechatLoginTipId);
        loadingView = rootView.findViewById(IdRes.wechatLoadingLayoutId);
        statusIcon = (ImageView) rootView.findViewById(IdRes.wechatResultViewId);
        refreshText = (TextView) rootView.findViewById(IdRes.wechatRefreshViewId);
        TitleBarView titleBarView = (TitleBarView) rootView.findViewById(IdRes.titleBarViewId);
        switch (fromType) {
            case 2:
                setupTitleBar(StringRes.userCenterWechatTitle);
                break;
            case 3:
                // Mode 3 starts from the generic verify title, and an unrecognised verifyType
                // keeps it. For "pay_psw_change" the modify title is chosen only when the current
                // uid's cached user-center info says a pay password is already set.
                int title = StringRes.userCenterWechatVerify;
                switch (verifyType) {
                    case "mobi_bind":
                        title = StringRes.userCenterInputBindPhone;
                        break;
                    case "psw_change":
                        title = StringRes.userCenterSetPwTitle;
                        break;
                    case "pay_psw_change":
                        UserCenterInfo info = DataManager.getInstance().getUserCenterInfo(DataManager.getInstance().getUid());
                        if (info != null && info.isSetPayPsw()) {

                            title = StringRes.userCenterModifyPayPassword;
                        } else {
                            title = StringRes.sdkPayPwsVerifyFailContent;
                        }
                        break;
                }
                setupTitleBar(title);
                break;
            default:
                // In login mode, the close button reports a cancellation to the activity before
                // finishing, unlike the close handler in setupTitleBar.
                titleBarView.showLeftButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                }, getString(StringRes.signInWithWechat));
                titleBarView.setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.notifyLoginCancel(getString(StringRes.loginCancel));
                        activity.finish();
                    }
                });
                /*微信登录二维码*/
                AnalyticsReporter.trackEvent("login_wechat_page");
        }
        updateStatusText();
        // setCompoundDrawables draws using the drawable's own bounds, so the refresh icon is given
        // an explicit square size first.
        Drawable drawable = getResources().getDrawable(DrawableRes.wechatQrcodeRefresh);
        int iconSize = getResources().getDimensionPixelSize(DimenRes.loginWechatRefreshSize);
        drawable.setBounds(0, 0, iconSize, iconSize);
        refreshText.setCompoundDrawables(drawable, null, null, null);
        // Refresh restores the mode's tip and calls loadContent. That requests a new QR code, and
        // its ticket replaces the old one.
        refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateStatusText();
                loadContent();
            }
        });
    }

    /**
     * Looks the title bar up again through rootView, which onCreateView assigns before bindViews
     * runs.
     */
    private void setupTitleBar(int title) {
        TitleBarView titleBarView = (TitleBarView) rootView.findViewById(IdRes.titleBarViewId);
        titleBarView.showLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        }, getString(title));
        // In bind and verify modes, close first lets the activity report a pending pay status, and
        // finishes only if there was none.
        titleBarView.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.dispatchPendingPayStatus()) return;
                activity.finish();
            }
        });
    }

    /**
     * Mode 3 shows the verify tip and mode 2 the bind tip. All other modes show the login tip.
     */
    private void updateStatusText() {
        switch (fromType) {
            case 3:
                statusText.setText(StringRes.verifyWechatTip);
                break;
            case 2:
                statusText.setText(StringRes.bindWechatTip);
                break;
            default:
                statusText.setText(StringRes.loginWechatTip);
                break;
        }
    }

    private void loadContent() {
        switch (fromType) {
            case 2:
                requestBindQrcode();
                break;
            case 3:
                requestPswQrcode();
                break;
            default:
                fetchQrcode();
        }
    }

    /**
     * In login mode a device id is fetched first. The activity is checked both before and after
     * that asynchronous step, because the callback can arrive after the fragment has detached. A
     * device-id failure goes through handleError, so code 1301 there shows the expired state.
     */
    private void fetchQrcode() {
        if (getActivity() == null) {
            SensorsTracker.trackWechatVerificationCode(false, "当前页面已经销毁");
            showQrcodeError();
            return;
        }
        showLoading();
        LoginHelper.fetchDeviceId(getActivity(), new LoginHelper.DeviceIdCallback() {
            @Override
            public void onSuccess(String deviceId) {
                if (getActivity() == null) {
                    SensorsTracker.trackWechatVerificationCode(false, "当前页面已经销毁");
                    showQrcodeError();
                    return;
                }
                MumuApi.getInstance().fetchWechatQrcode(new ApiCallback<WechatQrcodeEnvelope>(getActivity()) {

                    @Override
                    public void onData(WechatQrcodeEnvelope envelope) {
                        showQrcode(envelope);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        showQrcodeError();
                        SensorsTracker.trackWechatVerificationCode(false, msg);
                    }
                });
            }

            @Override
            public void onError(int code, String error) {
                handleError(error, code);
            }
        });
    }

    /**
     * Binding needs a valid stored login, since its token goes with the request. A missing login
     * is reported with the same event text as a destroyed page.
     */
    private void requestBindQrcode() {
        LoginInfo loginInfo = DataManager.getInstance().getValidLogin();
        if (getActivity() == null || loginInfo == null) {
            showQrcodeError();
            SensorsTracker.trackWechatVerificationCode(false, "当前页面已经销毁");
            return;
        }
        showLoading();
        MumuApi.getInstance().fetchWechatBindQrcode(loginInfo.getToken(), new ApiCallback<WechatQrcodeEnvelope>(getActivity()) {
            @Override
            public void onData(WechatQrcodeEnvelope envelope) {
                // This event is recorded when the bind QR code arrives, before any binding result
                // is known.
                SensorsTracker.trackFunctionButtonClick("微信账号", "微信账号-完成微信账号绑定");
                showQrcode(envelope);
            }

            @Override
            public void onError(int code, String msg) {
                showQrcodeError();
                SensorsTracker.trackWechatVerificationCode(false, msg);
            }
        });
    }

    /**
     * Verification also needs a non-empty verifyType, because the QR request is scoped to that
     * action.
     */
    private void requestPswQrcode() {
        LoginInfo loginInfo = DataManager.getInstance().getValidLogin();
        if (getActivity() == null || loginInfo == null || verifyType.isEmpty()) {
            SensorsTracker.trackWechatVerificationCode(false, "当前页面已经销毁");
            showQrcodeError();
            return;
        }
        showLoading();
        MumuApi.getInstance().fetchWechatLoginCode(loginInfo.getToken(), verifyType, new ApiCallback<WechatQrcodeEnvelope>(getActivity()) {
            @Override
            public void onData(WechatQrcodeEnvelope envelope) {
                showQrcode(envelope);
            }

            @Override
            public void onError(int code, String msg) {
                showQrcodeError();
                SensorsTracker.trackWechatVerificationCode(false, msg);
            }
        });
    }

    /**
     * Loading is hidden first. If the URL or ticket is null, or the fragment has detached, the
     * method returns with neither an image nor an error shown, and no poll starts.
     */
    private void showQrcode(WechatQrcodeEnvelope envelope) {
        hideLoading();
        String qrcodeUrl = envelope.getQrcodeUrl();
        String ticket = envelope.getWechatTicket();
        if (qrcodeUrl == null || ticket == null || getActivity() == null) {
            return;
        }
        // The ticket is stored before the image loads, so the polls that follow use this code's
        // ticket.
        wechatTicket = ticket;
        new ImageLoader(getActivity()).load(qrcodeUrl, new ImageLoader.Callback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                qrcodeView.setImageBitmap(bitmap);
                updateStatusText();
                // Polling starts only once the image is shown. If the image fails to load, the QR
                // error state is shown and nothing is polled.
                pollLoginStatus();
                SensorsTracker.trackWechatVerificationCode(true, "");
            }

            @Override
            public void onFailed() {
                showQrcodeError();
                SensorsTracker.trackWechatVerificationCode(false, "加载二维码图片链接失败");
            }
        });
    }

    /**
     * Each call runs exactly one round: a new thread sleeps 5 s, then makes one status request. A
     * further round starts only when a result handler gets 1302 and posts pollLoginStatus to the
     * UI thread. Example: a user who confirms at 12 s gets 1302 at about 5 s and about 10 s, and
     * the final result from the round near 15 s, plus request time. An interrupted sleep is
     * ignored and the check still runs.
     */
    private void pollLoginStatus() {
        if (wechatTicket.isEmpty()) {
            handleError(null, -1);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The fragment may have detached during the five-second wait.
                if (getActivity() == null) {
                    handleError(null, -1);
                    return;
                }
                switch (fromType) {
                    case 2:
                        bindWechat();
                        break;
                    case 3:
                        verifyWechat();
                        break;
                    default:
                        loginByWechat();
                }
            }
        }).start();
    }

    /**
     * getExtraMessage records authentication success and returns whatever LoginHelper.verifyWebUrl
     * produces for this login response.
     */
    private void loginByWechat() {
        MumuApi.getInstance().loginWithWechat(wechatTicket, new ApiCallback<LoginEnvelope>(getActivity()) {
            @Override
            public void onData(LoginEnvelope envelope) {
                handleLoginResult(envelope);
            }

            @Override
            public void onError(int code, String msg) {
                AnalyticsReporter.trackEvent("login_wechat_auth_fail");
                AnalyticsReporter.trackEvent("login_wechat_fail");
                handleError(msg, code);
            }

            @Override
            protected String getExtraMessage(LoginEnvelope loginEnvelope) {
                AnalyticsReporter.trackEvent("login_wechat_auth_success");
                return LoginHelper.verifyWebUrl(WechatLoginFragment.this.getActivity(), "", loginEnvelope);
            }
        });
    }

    private void bindWechat() {
        // The stored login is re-read on every round, and a missing one ends polling with the
        // default bind-failure text.
        LoginInfo loginInfo = DataManager.getInstance().getValidLogin();
        if (getActivity() == null || loginInfo == null) {
            handleError(null, -1);
            return;
        }
        MumuApi.getInstance().fetchWechatBindResult(loginInfo.getToken(), wechatTicket, new ApiCallback<Envelope>(getActivity()) {
            @Override
            public void onData(Envelope envelope) {
                handleBindResult(envelope);
            }

            @Override
            public void onError(int code, String msg) {
                AnalyticsReporter.trackEvent("account_wechat_bind_fail");
                handleError(msg, code);
            }
        });
    }

    private void verifyWechat() {
        // As with binding, each verify round needs a valid stored login for its token.
        LoginInfo loginInfo = DataManager.getInstance().getValidLogin();
        if (getActivity() == null || loginInfo == null) {
            handleError(null, -1);
            return;
        }
        MumuApi.getInstance().verifyWechat(loginInfo.getToken(), wechatTicket, new ApiCallback<WechatVerifyEnvelope>(getActivity()) {
            @Override
            public void onData(WechatVerifyEnvelope envelope) {
                handleVerifyResult(envelope);
            }

            @Override
            public void onError(int code, String msg) {
                handleError(msg, code);
            }
        });
    }

    /**
     * 1302 means not confirmed yet and schedules another round, and 3002 leads to mobile binding.
     * Every other code that reaches onData is treated as a successful login.
     */
    private void handleLoginResult(LoginEnvelope envelope) {
        switch (envelope.code) {
            // not confirmed yet: keep polling
            case 1302:
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pollLoginStatus();
                        }
                    });
                }
                break;
            // account still needs a mobile number
            case 3002:
                /*微信登录-认证成功*/
                AnalyticsReporter.trackEvent("login_wechat_auth_success");
                handleNeedBindMobile(envelope);
                break;
            default:
                /*微信登录-认证成功*/
                AnalyticsReporter.trackEvent("login_wechat_auth_success");
                /*微信登录，用户已登录成功*/
                AnalyticsReporter.trackEvent("login_wechat_success");
                showSuccessMessage(envelope.msg);
                // The account state is saved before the game is told of the login.
                AccountState.update(envelope);
                LoginHelper.notifyLoginSuccess(activity, "", envelope);
        }
    }

    /**
     * Any code other than 1302 counts as a successful bind. The bound flag is then set on both the
     * stored login and the cached user-center info, before popping back to AccountManageFragment.
     */
    private void handleBindResult(Envelope envelope) {
        if (envelope.code == 1302) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pollLoginStatus();
                    }
                });
            }
        } else {
            /*个人中心-微信绑定成功*/
            AnalyticsReporter.trackEvent("account_wechat_bind_success");
            showSuccessMessage(envelope.msg);
            LoginInfo info = DataManager.getInstance().getValidLogin();
            if (info != null) {
                info.setBindWechat(true);
                DataManager.getInstance().saveLogin(info);
            }
            UserCenterInfo ucenterInfo = DataManager.getInstance().getUserCenterInfo(DataManager.getInstance().getUid());
            if (ucenterInfo != null) {
                ucenterInfo.setBindWechat(true);
                DataManager.getInstance().saveUserCenterInfo(ucenterInfo);
            }
            activity.popBackStackTo("AccountManageFragment");
        }
    }

    /**
     * Any code other than 1302 counts as verified. The follow-up screen gets the ticket from this
     * verify response, not the QR ticket, together with extraValue. An unrecognised verifyType
     * shows the success message and opens nothing.
     */
    private void handleVerifyResult(WechatVerifyEnvelope envelope) {
        if (envelope.code == 1302) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pollLoginStatus();
                    }
                });
            }
        } else {
            showSuccessMessage(envelope.msg);
            Bundle bundle = new Bundle();
            bundle.putString(formTag, extraValue);
            UserCenterInfo userCenterInfo = DataManager.getInstance().getUserCenterInfo(DataManager.getInstance().getUid());
            switch (verifyType) {
                case "mobi_bind":
                    // Mobile binding after verification uses bind_type 2 and theme 2, unlike the
                    // bind_type 4, theme 1 path after a login that still needs a mobile number.
                    BindMobileFragment fragment = new BindMobileFragment();
                    bundle.putInt("bind_type", 2);
                    bundle.putInt("theme", 2);
                    bundle.putInt("center_title_id", StringRes.userCenterInputBindPhone);
                    bundle.putString("ticket", envelope.wechatTicket);
                    fragment.setArguments(bundle);
                    activity.showFragmentToStack(fragment, true, "BindPhoneFragment");
                    break;
                case "psw_change":
                    ResetPasswordFragment modifyPswFragment = new ResetPasswordFragment();
                    bundle.putString("type", "type_update_psw_by_wechat");
                    bundle.putString("ticket", envelope.wechatTicket);
                    bundle.putInt("theme", 2);
                    // The title depends on whether a login password is already set for the current
                    // uid.
                    if (userCenterInfo != null && userCenterInfo.isSetPsw()) {
                        bundle.putInt("center_title_id", StringRes.userCenterModifyPassword);
                    } else {
                        bundle.putInt("center_title_id", StringRes.userCenterSetPwTitle);
                    }
                    modifyPswFragment.setArguments(bundle);
                    activity.showFragmentToStack(modifyPswFragment, true, "ModifyPswFragment");
                    break;
                case "pay_psw_change":
                    bundle.putInt("theme", 2);
                    bundle.putString("type", "type_update_pay_psw_wechat");
                    bundle.putString("ticket", envelope.wechatTicket);
                    // Pay-password titles follow the same rule as in bindViews: modify when a pay
                    // password is already set, otherwise the other title.
                    if (userCenterInfo != null && userCenterInfo.isSetPayPsw()) {
                        bundle.putInt("center_title_id", StringRes.userCenterModifyPayPassword);
                    } else {
                        bundle.putInt("center_title_id", StringRes.sdkPayPwsVerifyFailContent);
                    }
                    ResetPasswordFragment payPswFragment = new ResetPasswordFragment();
                    payPswFragment.setArguments(bundle);
                    activity.showFragmentToStack(payPswFragment, true, "ModifyPswFragment");
                    break;
            }
        }
    }

    /**
     * The account state is saved first. The bind-mobile screen then receives the login response's
     * ticket and uid, and the analytics user is identified by that uid.
     */
    private void handleNeedBindMobile(LoginEnvelope loginEnvelope) {
        AnalyticsReporter.trackEvent("login_wechat_to_bind_mobile");
        AccountState.update(loginEnvelope);
        showSuccessMessage(loginEnvelope.msg);
        String ticket = loginEnvelope.ticket;
        int uid = loginEnvelope.uid;
        Bundle bundle = new Bundle();
        bundle.putInt("theme", 1);
        bundle.putInt("bind_type", 4);
        bundle.putString("ticket", ticket);
        bundle.putInt("user_id", uid);

        BindMobileFragment fragment = new BindMobileFragment();
        fragment.setArguments(bundle);
        activity.showFragmentToStack(fragment, true, "BindPhoneFragment");

        UniversalSensorsDataAPI.sharedInstance().login(String.valueOf(loginEnvelope.uid));
    }

    /**
     * Code 1301 (the expired QR code) takes priority over any message. A null message is replaced
     * by the mode's default text; for example, bindWechat with no stored login calls
     * handleError(null, -1), and mode 2 shows the bind-failure text.
     */
    private void handleError(String errorMsg, int code) {
        // QR code expired
        if (code == 1301) {
            showExpiredMessage(errorMsg);
            return;
        }
        if (errorMsg == null) {
            switch (fromType) {
                case 2:
                    errorMsg = "绑定失败";
                    break;
                case 3:
                    errorMsg = "验证失败";
                    break;
                default:
                    errorMsg = "登录失败，请稍后重试";
                    break;
            }
        }
        showFailureMessage(errorMsg);
    }

    /**
     * The result states share the status icon, text and refresh link. Failure and expired states
     * keep refresh visible so the user can request a new code, while success hides it.
     */
    private void showQrcodeError() {
        hideLoading();
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(DrawableRes.wechatLoginFailed);
        statusText.setText("获取二维码失败");
        refreshText.setVisibility(View.VISIBLE);
    }

    private void showSuccessMessage(String msg) {
        hideLoading();
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(DrawableRes.wechatLoginSuccess);
        statusText.setText(msg);
        refreshText.setVisibility(View.GONE);
    }

    private void showFailureMessage(String msg) {
        hideLoading();
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(DrawableRes.wechatLoginFailed);
        statusText.setText(msg);
        refreshText.setVisibility(View.VISIBLE);
    }

    private void showExpiredMessage(String msg) {
        hideLoading();
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(DrawableRes.wechatLoginWarn);
        statusText.setText(msg);
        refreshText.setVisibility(View.VISIBLE);
    }

    /**
     * Loading hides both the result icon and refresh. hideLoading only hides the spinner, so every
     * state method sets the icon and refresh visibility itself.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        statusIcon.setVisibility(View.GONE);
        refreshText.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * In bind mode, going back pops the stack to IdentifyUserFragment; every other mode delegates
     * to the activity's own back handling.
     */
    private void goBack() {
        if (fromType == 2) {
            activity.popBackStackTo("IdentifyUserFragment");
        } else {
            activity.goBack();
        }
    }

    /**
     * Each call navigates back through goBack and returns true.
     */
    @Override
    public boolean isAvailable() {
        goBack();
        return true;
    }
}
