/*
 * Shows the stored logins in a grid and lets the user switch to one of them or add another.
 * onCreateView loads every saved login into the accounts list, and the adapter displays that same
 * list, so removeAccount edits it in place and then notifies the adapter. Tapping an item runs
 * switchAccount: the current valid login is marked logged out, the logout handler runs, the chosen
 * account becomes the priority login, and its stored token is used to log in again. If that token
 * login reports an error, removeAccount drops the account from the grid and from storage, then
 * opens the launch screen prefilled with the account's mobile number or uid.
 */
package com.obbedex.services.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obbedex.services.activity.ActivityCollector;
import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.core.Availability;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.login.LoginHelper;
import com.obbedex.services.login.share.BindingAdapter;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.DebugLog;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.util.analytics.SensorsTracker;
import com.obbedex.services.view.MuMuFloatingManager;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastHelper;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

import java.util.ArrayList;
import java.util.Iterator;

public class AccountListFragment extends FormFragment implements Availability {
    /**
     * The list object the adapter displays, filled from DataManager in onCreateView; removeAccount
     * changes it in place, so the grid only updates after notifyDataSetChanged.
     */
    private ArrayList<LoginInfo> accounts;
    private BindingAdapter<LoginInfo> accountAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getContext()).inflate(ResourceHelper.LayoutRes.ucSwitchAccountLayout, container, false);
        TitleBarView titleBar = (TitleBarView) rootView.findViewById(ResourceHelper.IdRes.titleBarViewId);
        titleBar.showLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.goBack();
            }
        }, getString(ResourceHelper.StringRes.userCenterSwitchAccount));
        titleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        // Logs out the current session, then starts the launch screen with default_account false
        // from the Activity that owns the floating ball's context. If there is no floating window,
        // no ball, or its context is not an Activity, only the logout happens.
        rootView.findViewById(ResourceHelper.IdRes.addAccountBtnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //添加账号逻辑
                MuMuFloatingManager.MuMuFloating floating = MuMuFloatingManager.getInstance().getFloating();
                Activity appActivity = null;
                if (floating != null && floating.getBall() != null && floating.getBall().getContext() instanceof Activity) {
                    appActivity = (Activity) floating.getBall().getContext();
                }
                MuMuApi.getInstance().logout(activity);
                Bundle bundle = new Bundle();
                bundle.putBoolean("default_account", false);
                if (appActivity != null) {
                    // Uses the same type value 1 that removeAccount passes as launch_type.
                    LaunchActivity.startWithTypeAndExtras(appActivity, 1, bundle);
                }
            }
        });
        GridView accountGrid = (GridView) rootView.findViewById(ResourceHelper.IdRes.ucMessageListId);
        accounts = DataManager.getInstance().getAllLogins();
        accountAdapter = new BindingAdapter<LoginInfo>(accounts, ResourceHelper.LayoutRes.shareLoginItemLayout) {
            @Override
            public void convert(ViewHolder vh, LoginInfo item) {
                // Each cell shows only the username followed by "  >".
                vh.setText2(ResourceHelper.IdRes.billItemNameId, item.getUsername() + "  >");
            }
        };
        accountGrid.setAdapter(accountAdapter);
        accountGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                SensorsTracker.trackFunctionButtonClick("", "");
                // The position indexes the adapter's data, which is the accounts list.
                LoginInfo account = accountAdapter.getItem(position);
                SensorsTracker.trackHistoryAccountClick(account.getUid());
                switchAccount(account);

            }
        });
        SensorsTracker.trackFunctionPageView("");
        return rootView;
    }

    /**
     * Runs in this order: save the previous valid login with its login flag false, notify the
     * logout handler, close any H5LaunchActivity, set the chosen account as priority login, then
     * log in with its token. On success the launch screen is closed, the login callback is
     * registered again, the handler gets onLogin and analytics logs in with the uid. onFailure
     * only shows the message and keeps the account. onError calls removeAccount with startLogin
     * true.
     */
    private void switchAccount(final LoginInfo account) {
        LoginInfo preLogin = DataManager.getInstance().getValidLogin();
        if (preLogin != null) {
            preLogin.setLogin(false);
            DataManager.getInstance().saveLogin(preLogin);
        }
        MuMuApiImpl.getInstance().getHandler().onLogout();
        ActivityCollector.finishOneActivity(H5LaunchActivity.class.getName());
        DataManager.getInstance().setPriorityLogin(account);
        LoginHelper.loginWithToken(getActivity(), account.getToken(), new LoginHelper.LoginCallback() {
            @Override
            public void onSuccess(MuMuLoginInfo info) {
                ActivityCollector.finishOneActivity(LaunchActivity.class.getName());
                MuMuApi.getInstance().registerLoginCallback();
                MuMuApi.getInstance().getHandler().onLogin(info);
                //神策登录
                UniversalSensorsDataAPI.sharedInstance().login(String.valueOf(account.getUid()));
                ToastHelper.showToast(ResourceHelper.StringRes.userCenterSwitchAccountAlready);
            }

            @Override
            public void onFailure(String message) {
                ToastHelper.showToast(message);
            }

            @Override
            public void onError(String message) {
                // An error, unlike a failure, removes the account and sends the user to the login
                // screen; with startLogin true no server logout is requested.
                removeAccount(account, true);
            }
        });
    }

    /**
     * Does nothing for null. With startLogin false, a server logout is sent first and only its
     * error message is logged. The first entry with a matching uid is removed from accounts, the
     * grid is refreshed and the stored login is deleted. With startLogin true, LaunchActivity
     * opens with prefer_mobile when the mobile is non-empty, otherwise prefer_id when the uid is
     * non-zero, otherwise with no preference. For example, an empty mobile and uid 42 give
     * prefer_id 42.
     */
    private void removeAccount(LoginInfo loginInfo, boolean startLogin) {
        if (loginInfo == null) {
            return;
        }
        if (!startLogin) {
            MumuApi.getInstance().logout(new ApiCallback<Envelope>(getActivity()) {
                @Override
                public void onData(Envelope envelope) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    DebugLog.innerDebug("logout result: " + message);
                }
            });
        }
        Iterator<LoginInfo> iterator = accounts.iterator();
        while (iterator.hasNext()) {
            LoginInfo login = iterator.next();
            if (login.getUid() == loginInfo.getUid()) {
                // The item is removed through the list rather than the iterator, so the break is
                // required; without it, the next call to next() would throw
                // ConcurrentModificationException.
                accounts.remove(login);
                break;
            }
        }
        accountAdapter.notifyDataSetChanged();
        DataManager.getInstance().deleteLogin(loginInfo);
        if (startLogin) {
            //跳转到登录页面
            Bundle bundle = new Bundle();
            String mobile = loginInfo.getMobile();
            if (!TextUtils.isEmpty(mobile)) {
                bundle.putString("prefer_mobile", mobile);
            } else if (loginInfo.getUid() != 0) {
                bundle.putInt("prefer_id", loginInfo.getUid());
            }
            Intent intent = new Intent(activity, LaunchActivity.class);
            intent.putExtras(bundle);
            intent.putExtra("launch_type", 1);
            activity.startActivity(intent);
            // Zero animation resources make the switch to the login screen appear without a
            // transition.
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Navigates back as a side effect and returns true on every call.
     */
    @Override
    public boolean isAvailable() {
        activity.goBack();
        return true;
    }
}
