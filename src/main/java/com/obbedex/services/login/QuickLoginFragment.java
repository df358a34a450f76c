/*
 * Lists saved shared login records in a grid and lets the user sign in again with one tap, using
 * the record's stored platform token. The root view is inflated once and reused across later
 * onCreateView calls. A tap hides the grid, fetches a device id, then calls loginByQuickToken;
 * success saves the login and notifies the hosting activity. Failure shows a toast and brings the
 * grid back. resumeTimeMillis, set in onResume, is read by the debounced sign-in option, and
 * fromType (from the "from" argument) decides whether leaving goes back or opens a new sign-in
 * fragment.
 */
package com.obbedex.services.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.LoginEnvelope;
import com.obbedex.services.core.Availability;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.ServiceData;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.login.share.BindingAdapter;
import com.obbedex.services.login.share.Credential;
import com.obbedex.services.login.share.LoginRecord;
import com.obbedex.services.login.share.ShareLoginManager;
import com.obbedex.services.util.AnalyticsReporter;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.ResourceHelper.IdRes;
import com.obbedex.services.util.ResourceHelper.LayoutRes;
import com.obbedex.services.util.ResourceHelper.StringRes;
import com.obbedex.services.util.TextViewAlphaUtil;
import com.obbedex.services.util.UiUtil;
import com.obbedex.services.util.event.EventBusProvider;
import com.obbedex.services.view.ToastHelper;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.webview.WebVerifier;
import com.netease.ntunisdk.matrixsdk.api.SDKApi;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户分享页面
 */
public class QuickLoginFragment extends FormFragment implements Availability {

    /**
     * Assigned only when queryAll returns at least one record; otherwise it stays null and the
     * empty state is shown.
     */
    private BindingAdapter<LoginRecord> accountAdapter;
    /**
     * Kept across onCreateView calls, so listeners, adapter and fromType are set up only on the
     * first inflation.
     */
    protected View rootView;

    private GridView accountGrid;

    private TextView lastLoginView;

    /**
     * Read from the "from" argument and defaults to 0; only the value 2 changes openSignInPage and
     * isAvailable.
     */
    private int fromType;

    /**
     * Elapsed-realtime milliseconds of the last onResume, given to the sign-in option's debounced
     * listener as its last trigger time.
     */
    private long resumeTimeMillis;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On the first call everything is built here; later calls skip to the else branch and only
        // detach the cached view.
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(LayoutRes.shareLoginLayout, container, false);

            final TitleBarView titleBarView = rootView.findViewById(IdRes.titleBarViewId);
            // The title bar's right button opens the sign-in page with no account prefilled.
            titleBarView.showRightButton(v -> openSignInPage(""), getString(StringRes.shareLoginBtnTitle));
            // Closing reports a login cancel to the activity before finishing it, so the caller
            // receives a result.
            titleBarView.setCloseListener(v -> {
                activity.notifyLoginCancel(getString(StringRes.loginCancel));
                activity.finish();
            });

            TextView signOptionView = rootView.findViewById(IdRes.signOptionId);
            if (signOptionView != null) {
                UiUtil.setOnDebouncedClickListener(
                        signOptionView,
                        new UiUtil.DebouncedClickListener() {
                            @Override
                            public void onTriggered() {
                                openSignInPage("");
                            }

                            @Override
                            public long getLastTriggerTime() {
                                return resumeTimeMillis;
                            }
                        });
            }

            TextView subtitle1 = rootView.findViewById(IdRes.subtitle1Id);
            if (subtitle1 != null) {
                TextViewAlphaUtil.dim(subtitle1);
            }

            accountGrid = rootView.findViewById(IdRes.shareLoginListId);
            lastLoginView = rootView.findViewById(IdRes.signIngId);
            new ArrayList<>();
            // A null or empty result skips adapter setup and shows the empty-state text instead.
            final ArrayList<LoginRecord> records = ShareLoginManager.INSTANCE.queryAll();
            if (records != null && records.size() > 0) {
                // The click handler below indexes this same records list by position.
                accountAdapter = new BindingAdapter<LoginRecord>(records, LayoutRes.shareLoginItemLayout) {
                    @Override
                    public void convert(ViewHolder viewHolder, LoginRecord model) {

                        // The label prefers the mobile number, masked when longer than 7 chars:
                        // "13812345678" becomes "138" + "****" + "5678". A 7-char or shorter
                        // number is shown unmasked.
                        String account = "";
                        if (!TextUtils.isEmpty(model.getMobile())) {
                            account = model.getMobile();
                            int length = account.length();
                            if (length > 7) {
                                account = account.substring(0, 3) + "****" + account.substring(7, length);
                            }
                        } else if (model.getUserId() > 0) {
                            account = model.getUserId() + "";
                        }
                        viewHolder.setText2(IdRes.billItemNameId, account + "  >");
                    }
                };

                accountGrid.setAdapter(accountAdapter);
                accountGrid.setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(
                                    AdapterView<?> parent, final View view, int position, long id) {
                                // Hidden while the login runs; every failure path calls
                                // showErrorAndRestore, or the else branch here, to show it again.
                                accountGrid.setVisibility(View.GONE);
                                LoginRecord loginRecord = records.get(position);
                                // A record without a platform token cannot be used, so it only
                                // shows a toast and re-shows the grid.
                                if (loginRecord != null
                                        && !TextUtils.isEmpty(loginRecord.getPlatformToken())) {
                                    String loggingInText = "";
                                    if (!TextUtils.isEmpty(loginRecord.getMobile())) {
                                        loggingInText = loginRecord.getMobile();
                                    } else if (loginRecord.getUserId() > 0) {
                                        loggingInText = loginRecord.getUserId() + "";
                                    }
                                    // The status line uses the unmasked mobile or user id followed
                                    // by the localized "logging in" text.
                                    loggingInText = loggingInText + view.getContext().getString(StringRes.shareLoginIng);
                                    lastLoginView.setVisibility(View.VISIBLE);
                                    lastLoginView.setText(loggingInText);
                                    final String platformToken = loginRecord.getPlatformToken();
                                    // The token login is sent only after a device id has been
                                    // fetched.
                                    LoginHelper.fetchDeviceId(getActivity(), new LoginHelper.DeviceIdCallback() {
                                        @Override
                                        public void onSuccess(String deviceId) {
                                            // The callback may arrive after the fragment has
                                            // detached, and getActivity() is then null, so it
                                            // stops here.
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            MumuApi.getInstance().loginByQuickToken(platformToken, new ApiCallback<LoginEnvelope>(getActivity()) {
                                                @Override
                                                public void onData(LoginEnvelope loginEnvelope) {
                                                    // The order is: update account state, persist the
                                                    // login, report the event, notify the activity, then
                                                    // refresh the account state.
                                                    ServiceData.AccountState.update(loginEnvelope);
                                                    // An empty mobile is stored, since the record's
                                                    // mobile is not passed on.
                                                    LoginInfo info = saveLoginResult(getActivity(), "", loginEnvelope, platformToken);
                                                    AnalyticsReporter.trackAccountLogin(loginEnvelope.gameUid, "login_success_pa_token");
                                                    activity.notifyLoginSuccess(info.convert());
                                                    ServiceData.AccountState.refresh();
                                                }

                                                @Override
                                                public String getExtraMessage(LoginEnvelope loginEnvelope) {
                                                    // Builds the verification URL from the envelope's
                                                    // url and ticket.
                                                    String url = MumuApi.getInstance().getTicketUrl(loginEnvelope.getUrl(), loginEnvelope.ticket);
                                                    // When verification cannot be cancelled and a user
                                                    // token is present, the login is saved before the
                                                    // web check runs.
                                                    if (!loginEnvelope.cancelable) {
                                                        if (!TextUtils.isEmpty(loginEnvelope.userToken)) {
                                                            saveLoginResult(getActivity(), "", loginEnvelope, platformToken);

                                                        }
                                                    }
                                                    return WebVerifier.verify(getActivity(), url, loginEnvelope.cancelable);
                                                }

                                                @Override
                                                public void onError(int errorCode, String errorMsg) {
                                                    // Every API error restores the grid. Only code 4012
                                                    // also drops the record and reopens sign-in.
                                                    showErrorAndRestore(errorMsg);
                                                    if (errorCode == 4012) {
                                                        // Chosen the same way as the grid label but
                                                        // unmasked, so it can prefill the sign-in form.
                                                        String account = "";
                                                        if (!TextUtils.isEmpty(loginRecord.getMobile())) {
                                                            account = loginRecord.getMobile();
                                                        } else if (loginRecord.getUserId() > 0) {
                                                            account = String.valueOf(loginRecord.getUserId());
                                                        }
                                                        if (records != null && records.size() > 0) {
                                                            if (loginRecord != null
                                                                    && accountGrid != null
                                                                    && accountGrid.getAdapter() != null
                                                                    && accountGrid.getAdapter() instanceof BindingAdapter) {
                                                                ((BindingAdapter<LoginRecord>) accountGrid.getAdapter()).remove(loginRecord);
                                                                if (((BindingAdapter<LoginRecord>) accountGrid.getAdapter()).getCount() == 0) {
                                                                    showEmptyState();
                                                                }
                                                            }
                                                        }
                                                        // Opens sign-in prefilled with the account, posts it
                                                        // as a Credential event when not empty, then deletes
                                                        // the stored record.
                                                        openSignInPage(account);
                                                        if (!TextUtils.isEmpty(account)) {
                                                            EventBusProvider.global.post(new Credential(account));
                                                        }
                                                        ShareLoginManager.INSTANCE.removeRecord(loginRecord);
                                                    }
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMsg) {
                                            // A device-id failure never reaches the login call; it
                                            // only shows the message and re-shows the grid.
                                            showErrorAndRestore(errorMsg);
                                        }
                                    });
                                } else {
                                    ToastHelper.showToast(
                                            view.getContext()
                                                    .getString(StringRes.shareLoginFailTips));
                                    // Restores the grid hidden at the start of the click.
                                    accountGrid.setVisibility(View.VISIBLE);
                                }
                            }
                        });
            } else {
                showEmptyState();
            }

            // Only read on the first inflation; a reused view keeps the earlier fromType.
            Bundle bundle = getArguments();
            if (bundle != null) {
                fromType = bundle.getInt("from", 0);
            }
        } else {
            // A cached view may still be attached to its old parent. Adding a view that already
            // has a parent throws, so it is detached first, and endViewTransition ends any pending
            // transition on it.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }

        // Page-view analytics with page_type 4 is sent on every onCreateView, including when the
        // cached view is reused.
        try {
            JSONObject properties = new JSONObject();
            properties.put("page_type", 4);
            UniversalSensorsDataAPI.sharedInstance().track("LoginPageView", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on each resume, so the debounce measures from the latest return to this page.
        resumeTimeMillis = SystemClock.elapsedRealtime();
    }

    private void showEmptyState() {
        // Does nothing if the views were not found in the layout.
        if (accountGrid != null && lastLoginView != null) {
            accountGrid.setVisibility(View.GONE);
            lastLoginView.setVisibility(View.VISIBLE);
            lastLoginView.setText(StringRes.shareLoginEmpty);
        }
    }

    private void openSignInPage(String account) {
        // With fromType 2 it goes back instead of stacking a new fragment, and the account
        // argument is not used.
        if (fromType == 2) {
            activity.onBackPressed();
        } else {
            Bundle b = new Bundle();
            b.putBoolean("default_account", false);
            // The new fragment gets "from" 2, which marks that it was opened from this page.
            b.putInt("from", 2);
            if (!TextUtils.isEmpty(account)) {
                b.putString("extra_shared_page_account", account);
            }

            CommonLoginFragment commonLoginFragment = new CommonLoginFragment();
            commonLoginFragment.setArguments(b);
            // Pushed onto the back stack with the tag "SignInUpFragment".
            activity.showFragmentToStack(commonLoginFragment, true, "SignInUpFragment");
        }
    }

    @Override
    public boolean isAvailable() {
        // It always returns true. With fromType 2 it navigates back; otherwise it reports a login
        // cancel and does not finish the activity.
        if (fromType == 2) {
            activity.goBack();
            return true;
        }
        activity.notifyLoginCancel(getString(StringRes.loginCancel));
        return true;
    }

    /**
     * Copies the envelope into a new LoginInfo, persists it as the saved and priority login, then
     * logs in the SDK and analytics. It is public static, so other screens can reuse it.
     */
    public static LoginInfo saveLoginResult(Activity mActivity, String mobile, LoginEnvelope result, String loginTicket) {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setGameToken(result.gameToken);
        loginInfo.setGameUid(result.gameUid);
        loginInfo.setToken(result.userToken);
        // 服务端未返回 platformToken 时以登录票据兜底
        if (result.platformToken != null && !result.platformToken.isEmpty()) {
            // loginTicket is used only when the server returns no platform token or an empty one.
            loginInfo.setPlatformToken(result.platformToken);
        } else {
            loginInfo.setPlatformToken(loginTicket);
        }
        loginInfo.setUsername(result.nickName);
        loginInfo.setUid(result.uid);
        loginInfo.setMobile(mobile);
        loginInfo.setRegister(result.register);
        loginInfo.setBindMobile(result.bindMobile);
        loginInfo.setSetPsw(result.setPsw);
        loginInfo.setBindWechat(result.isBindWechat);
        // These three flags are always set to true, whatever the envelope holds.
        loginInfo.setPriorLogin(true);
        loginInfo.setLogin(true);
        loginInfo.setLastSignInWithPassword(true);
        loginInfo.matrixToken = result.matrixToken;
        // Saved first, then set as the priority login, before the SDK and analytics logins run.
        DataManager.getInstance().saveLogin(loginInfo);
        DataManager.getInstance().setPriorityLogin(loginInfo);
        // The SDK login uses the game uid and matrix token; analytics uses the account uid.
        SDKApi.getInst().login(mActivity, result.gameUid, result.matrixToken);
        UniversalSensorsDataAPI.sharedInstance().login(String.valueOf(result.uid));
        return loginInfo;
    }

    /**
     * Shared failure path: toast the message, hide the status line and show the account grid
     * again.
     */
    private void showErrorAndRestore(String errorMsg) {
        ToastHelper.showToast(errorMsg);
        lastLoginView.setVisibility(View.GONE);
        accountGrid.setVisibility(View.VISIBLE);
    }
}
