/*
 * Settings menu of the user center: a list whose rows come from menuTitleIds, under a title bar
 * whose left button goes back and whose close button finishes the activity. MenuAdapter returns
 * each row's string resource id as the item id, and the click listener compares that id to pick
 * the action: opening account screens, launching feedback, or confirming logout. Logout goes
 * through a confirmation dialog, then removes the stored login, restarts the launch flow with a
 * preferred mobile or uid, and signs out through both API clients. Screen views and button clicks
 * are reported to SensorsTracker.
 */
package com.obbedex.services.usercenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.core.Availability;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.login.WechatLoginFragment;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.DebugLog;
import com.obbedex.services.util.FeedbackLauncher;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.util.analytics.SensorsTracker;
import com.obbedex.services.view.ToastHelper;
import com.obbedex.services.view.TitleBarView;

import java.util.ArrayList;

public class UserCenterFragment extends FormFragment implements Availability {

    /**
     * Order here is the row order, and each string resource id is both the row's title and its
     * item id, so adding an entry needs a matching branch in the click listener.
     */
    private static final int[] menuTitleIds = new int[]{
            ResourceHelper.StringRes.userCenterSwitchAccount,
            ResourceHelper.StringRes.userCenterBindAccountAndSetPassword,
            ResourceHelper.StringRes.userCenterFeedbackTitle,
            ResourceHelper.StringRes.exitLogin,
    };

    private MenuAdapter menuAdapter;

    public UserCenterFragment() {}

    /**
     * UserCenterFragment 用户中心界面
     */
    public static UserCenterFragment newInstance() {
        return new UserCenterFragment();
    }

    /**
     * Taken from the "from" argument, defaulting to 0 when there are no arguments or the key is
     * absent.
     */
    private int source = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceHelper.LayoutRes.ucMenuLayout, container, false);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            source = bundle.getInt("from", 0);
        }

        // 初始化头部以及关闭按钮
        TitleBarView titleBarView = (TitleBarView) rootView.findViewById(ResourceHelper.IdRes.feedbackTitleBarViewId);
        titleBarView.showLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.goBack();
            }
        }, getString(ResourceHelper.StringRes.userCenterSetting));
        titleBarView.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        titleBarView.requestLayout();

        // menu
        ListView listView = (ListView) rootView.findViewById(ResourceHelper.IdRes.ucMessageListId);
        listView.setAdapter(menuAdapter = new MenuAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 切换账号
                if ((int) id == ResourceHelper.StringRes.userCenterSwitchAccount) {
                    SensorsTracker.trackFunctionButtonClick("", "");
                    activity.showFragmentOptBackStack(new AccountListFragment(), true);
                }
                // 切换手机
                else if ((int) id == ResourceHelper.StringRes.userCenterChangePhone) {
                    activity.showFragmentOptBackStack(MobileCaptchaFragment.newInstance(), true);
                }
                // 绑定账号设置密码
                else if ((int) id == ResourceHelper.StringRes.userCenterBindAccountAndSetPassword) {
                    {
                        SensorsTracker.trackFunctionButtonClick("", "");

                        AccountManageFragment accountManageFragment = new AccountManageFragment();
                        // Pushed with the tag "AccountManageFragment" through showFragmentToStack,
                        // unlike the other screens here, which use showFragmentOptBackStack.
                        activity.showFragmentToStack(accountManageFragment, true, "AccountManageFragment");
                    }
                }
                // 用户反馈
                else if ((int) id == ResourceHelper.StringRes.userCenterFeedbackTitle) {
                    SensorsTracker.trackFunctionButtonClick("", "");
                    FeedbackLauncher.showFeedback(UserCenterFragment.this.getContext(), "SDK个人中心设置页");
                }
                // 退出登录
                else if ((int) id == ResourceHelper.StringRes.exitLogin) {
                    SensorsTracker.trackFunctionButtonClick("", "");
                    confirmLogout();
                }
                // 绑定微信
                else if ((int) id == ResourceHelper.StringRes.userCenterWechatTitle) {
                    UserCenterInfo userCenterInfo = DataManager.getInstance().getUserCenterInfo(DataManager.getInstance().getUid());
                    // When the user is already bound to WeChat only a toast is shown; otherwise
                    // WechatLoginFragment opens with "from" set to 2.
                    if (userCenterInfo != null && userCenterInfo.isBindWechat()) {
                        ToastHelper.showToast("已经绑定微信了，解绑页面待完成");
                        return;
                    }

                    Fragment fragment = new WechatLoginFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", 2);
                    fragment.setArguments(bundle);
                    activity.showFragmentOptBackStack(fragment, true);
                }
            }
        });

        SensorsTracker.trackFunctionPageView("");

        return rootView;
    }

    /**
     * Nothing else happens until the dialog's confirm callback runs; only then is the click
     * tracked and logout started.
     */
    private void confirmLogout() {
        SensorsTracker.trackFunctionPageView("");
        InfoDialogFragment.show(activity, new InfoDialogFragment.DialogCallback() {
            @Override
            public void onConfirm() {
                SensorsTracker.trackFunctionButtonClick("", "");
                logout();
            }
        });
    }

    /**
     * 退出当前账号。
     */
    private void logout() {
        // The current login is read once and reused below for the removal, the preferred mobile
        // and deleteLogin.
        LoginInfo loginInfo = DataManager.getInstance().getValidLogin();
        if (loginInfo != null) {
            // 从登录列表中删除当前登录信息
            ArrayList<LoginInfo> allLogins = DataManager.getInstance().getAllLogins();
            // The loop breaks right after remove, so the for-each iterator is not advanced after
            // the list has changed.
            for (LoginInfo tmp : allLogins) {
                if (loginInfo.getUid() == tmp.getUid()) {
                    allLogins.remove(tmp);
                    break;
                }
            }
        }

        int id = DataManager.getInstance().getUid();
        String mobile = ""; // 绑定的手机
        if (loginInfo != null && loginInfo.isBindMobile()) {
            mobile = loginInfo.getMobile();
        }

        // A bound mobile number wins over the uid: with a mobile the bundle carries prefer_mobile,
        // with none and uid 42 it carries prefer_id 42, and with uid 0 it stays empty.
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(mobile)) {
            bundle.putString("prefer_mobile", mobile);
        } else if (id != 0) {
            bundle.putInt("prefer_id", id);
        }

        // The launch screen is started with type 1 before the server logout, whose result arrives
        // through a callback; errors are only logged, and the local login is deleted without
        // waiting for that result.
        LaunchActivity.startWithTypeAndExtras(activity,
                1,
                bundle);

        // 登出
        MumuApi.getInstance().logout(new ApiCallback<Envelope>(getActivity()) {
            @Override
            public void onData(Envelope data) {

            }

            @Override
            public void onError(int errCode, String errDescription) {
                DebugLog.innerDebug("logout result: " + errDescription);
            }
        });
        MuMuApi.getInstance().logout(activity);

        DataManager.getInstance().deleteLogin(loginInfo);
    }

    @Override
    public boolean isAvailable() {
        this.activity.goBack();
        return true;
    }

    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menuTitleIds.length;
        }

        /**
         * Boxes the resource id; getItem and getItemId both use it, so each item id equals its
         * title's string resource id.
         */
        public Integer getMenuId(int pos) {
            return menuTitleIds[pos];
        }

        @Override
        public Object getItem(int position) {
            return getMenuId(position);
        }

        @Override
        public long getItemId(int position) {
            return getMenuId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new view is inflated only when none is passed in, and each bind
            // sets just the title text.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(ResourceHelper.LayoutRes.ucMenuItemLayout, parent, false);
            }

            int mid = getMenuId(position);
            TextView title = (TextView) convertView.findViewById(ResourceHelper.IdRes.titleId);
            title.setText(mid);

            return convertView;
        }
    }
}
