/*
 * Lists four account entries whose string resource ids double as row ids, and routes each click by
 * id to a bind, password or unbind flow. Both the row labels and the click choice read the cached
 * UserCenterInfo for the current uid at the moment they run. onCreateView also fetches fresh
 * user-center data, saves it and redraws. onResume redraws from the cache after a flow returns.
 * Unbinding from the userCenterAccountWechat row runs in place, behind a confirm dialog and a
 * loading dialog.
 */
package com.obbedex.services.usercenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.api.envelope.UserCenterEnvelope;
import com.obbedex.services.core.Availability;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.view.LoadingDialog;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastHelper;

/**
 * 账号管理：手机号、登录密码、微信、支付密码。
 * 各项经 IdentifyUserFragment 验证身份，完成后回退到 "AccountManageFragment"。
 */
public class AccountManageFragment extends FormFragment implements Availability {

    /**
     * This is the display order of the rows. Each id is both the title string and the row id
     * compared in onItemClick, so a new row needs an entry here and a matching branch there.
     */
    private static final int[] itemTitleIds = new int[]{
            ResourceHelper.StringRes.userCenterAccountMobile,
            ResourceHelper.StringRes.userCenterModifyPassword,
            ResourceHelper.StringRes.userCenterAccountWechat,
            ResourceHelper.StringRes.userCenterModifyPayPassword,
    };

    /**
     * Created in onCreateView and used by onResume and by the callbacks registered after it is
     * set.
     */
    private ItemAdapter itemAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceHelper.LayoutRes.ucAccountManageLayout, container, false);

        TitleBarView titleBarView = (TitleBarView) rootView.findViewById(ResourceHelper.IdRes.feedbackTitleBarViewId);
        // Back returns to the previous screen, while the close listener finishes the whole
        // activity.
        titleBarView.showLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.goBack();
            }
        }, getString(ResourceHelper.StringRes.userCenterBindAccountAndSetPassword));
        titleBarView.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

        ListView listView = (ListView) rootView.findViewById(ResourceHelper.IdRes.ucMessageListId);
        listView.setAdapter(itemAdapter = new ItemAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read at click time, so the choice follows the latest saved state; with nothing
                // cached, the mobile and userCenterAccountWechat rows go to their bind flows.
                UserCenterInfo info = getUserCenterInfo();
                // The cast loses nothing, because getItemId widened an int resource id.
                if ((int) id == ResourceHelper.StringRes.userCenterAccountMobile) {
                    if (info != null && info.isBindMobile()) {
                        // The tag matches the back-stack name that fragment uses.
                        activity.showFragmentToStack(new AccountMobileFragment(), true, "AccountMobileFragment");
                    } else {
                        IdentifyUserFragment.startBindMobile(activity);
                    }
                } else if ((int) id == ResourceHelper.StringRes.userCenterModifyPassword) {
                    // Always goes through identity checking; only the row label changes when no
                    // password is set.
                    IdentifyUserFragment.startSetPassword(activity);
                } else if ((int) id == ResourceHelper.StringRes.userCenterAccountWechat) {
                    if (info != null && info.isBindWechat()) {
                        unbindWechat(info);
                    } else {
                        IdentifyUserFragment.startBindWechat(activity);
                    }
                } else if ((int) id == ResourceHelper.StringRes.userCenterModifyPayPassword) {
                    // Passes this screen's back-stack name so the flow returns here.
                    IdentifyUserFragment.startUpdatePayPsw(activity, "AccountManageFragment", false);
                }
            }
        });

        // 刷新绑定状态，各入口按最新的用户中心信息选择流程
        MumuApi.getInstance().fetchUserCenter(1, new ApiCallback<UserCenterEnvelope>(getActivity()) {
            @Override
            public void onData(UserCenterEnvelope data) {
                // Saved before notifying, so getView reads the new data. isAdded guards against a
                // response that arrives after the fragment is detached, and the cache is updated
                // even then.
                DataManager.getInstance().saveUserCenterInfo(UserCenterInfo.convert(data));
                if (isAdded()) {
                    itemAdapter.notifyDataSetChanged();
                }
            }

            // Errors are ignored, and the rows keep showing the cached state.
            @Override
            public void onError(int code, String msg) {
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from a bind or password screen shows the state that screen saved.
        itemAdapter.notifyDataSetChanged();
    }

    private UserCenterInfo getUserCenterInfo() {
        // Fetched on every call for the current uid, so rows and clicks see each save at once.
        return DataManager.getInstance().getUserCenterInfo(DataManager.getInstance().getUid());
    }

    /**
     * Unbinding needs a login password, otherwise the account could not sign in again.
     */
    private void unbindWechat(final UserCenterInfo info) {
        if (!info.isSetPsw()) {
            ToastHelper.showToast(ResourceHelper.StringRes.unbindWechatWithoutPswWarn);
            return;
        }
        // The request is sent only after the user confirms.
        ConfirmDialogFragment2.show(activity, new ConfirmDialogFragment2.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Shown before the request and dismissed in both callbacks.
                final LoadingDialog loadingDialog = LoadingDialog.buildLoadingDialog(activity, ResourceHelper.StringRes.userCenterWechatUnbindIng);
                MumuApi.getInstance().unbindWechat(new ApiCallback<Envelope>(getActivity()) {
                    @Override
                    public void onData(Envelope data) {
                        loadingDialog.dismiss();
                        // Updates the passed-in object and saves it, so the row changes without
                        // another fetch.
                        info.setBindWechat(false);
                        DataManager.getInstance().saveUserCenterInfo(info);
                        if (isAdded()) {
                            itemAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        loadingDialog.dismiss();
                        // The message is shown as given, and the cached info is left as it was.
                        ToastHelper.showToast(msg);
                    }
                });
            }
        });
    }

    @Override
    public boolean isAvailable() {
        // Handles back by going back itself and always returns true.
        activity.goBack();
        return true;
    }

    /**
     * The count is fixed at four, and getItem and getItemId both return the resource id.
     */
    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return itemTitleIds.length;
        }

        @Override
        public Object getItem(int position) {
            return itemTitleIds[position];
        }

        @Override
        public long getItemId(int position) {
            return itemTitleIds[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and the title is always set below, so no stale text
            // remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(ResourceHelper.LayoutRes.ucMenuItemLayout, parent, false);
            }

            UserCenterInfo info = getUserCenterInfo();
            int mid = itemTitleIds[position];
            String text = getString(mid);
            // 手机号与微信显示绑定状态，登录密码未设置时显示"设置密码"
            if (mid == ResourceHelper.StringRes.userCenterAccountMobile) {
                // A bound mobile shows as the title, two spaces and the number; otherwise the
                // not-bound label follows.
                text += "  " + (info != null && info.isBindMobile() ? info.getMobile() : getString(ResourceHelper.StringRes.userCenterNotBind));
            } else if (mid == ResourceHelper.StringRes.userCenterAccountWechat) {
                // When bound, this row shows the bare title with no status.
                if (info == null || !info.isBindWechat()) {
                    text += "  " + getString(ResourceHelper.StringRes.userCenterNotBind);
                }
            } else if (mid == ResourceHelper.StringRes.userCenterModifyPassword && (info == null || !info.isSetPsw())) {
                // Replaces the whole text, so no status is appended to this row.
                text = getString(ResourceHelper.StringRes.userCenterSetPwTitle);
            }
            TextView title = (TextView) convertView.findViewById(ResourceHelper.IdRes.titleId);
            title.setText(text);

            return convertView;
        }
    }
}
