/*
 * Shows the user center screen: user id, name with VIP expiry, level, growth bar, a VIP entry and
 * a grid of action items. onCreateView inflates the root once and keeps it across view
 * recreations. setupViews first binds everything from the info cached in DataManager for the
 * current uid, then fetchUserCenterData requests fresh data. On success the callback replaces
 * userCenterInfo, saves it and refreshes the header and grid. The userCenterInfo field is shared
 * by setupViews, the network callback, the VIP click handler and ItemAdapter, which reads items
 * straight from it. Opening a URL hides the activity root view, and onActivityResult makes it
 * visible again.
 */
package com.obbedex.services.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbedex.services.activity.MultiLaunchActivity;
import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.UserCenterEnvelope;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.data.bean.UserCenterItem;
import com.obbedex.services.data.bean.VipInfo;
import com.obbedex.services.data.image.ImageLoader;
import com.obbedex.services.usercenter.coupon.WalletFragment;
import com.obbedex.services.util.AnalyticsReporter;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.view.TitleBarView;

public class UserCenterFragment2 extends FormFragment {

    public static UserCenterFragment2 newInstance() {
        return new UserCenterFragment2();
    }

    private View rootView;
    private TitleBarView titleBar;

    private TextView usernameView;
    private TextView levelView;
    private TextView expText;
    private ProgressBar progressBar;

    private UserCenterInfo userCenterInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(ResourceHelper.LayoutRes.userCenterLayout, container, false);

            setupViews();
        } else {
            // A reused root that is not flagged dirty gets setupViews run again to rebind it; a
            // dirty root is returned as it is.
            boolean contentInvalid = !rootView.isDirty();
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                // The kept root may still belong to the previous container. endViewTransition
                // releases any pending transition, and removeView detaches it, because returning a
                // view that still has a parent makes the new container throw when it adds it.
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
            if (contentInvalid) {
                setupViews();
            }
        }

        // The fetch runs on every view creation, including when the root is reused, so returning
        // to this screen always refreshes the data.
        fetchUserCenterData();

        return rootView;
    }

    /**
     * This is static, so all instances share it. It is never changed in this class and is passed
     * as the third argument of every startUrlForResult call here.
     */
    private static int launchMode = 1;

    private void setupViews() {
        // The dimension is read only to be logged.
        int height = getResources().getDimensionPixelOffset(ResourceHelper.DimenRes.ucDialogGrowthBarMarginTop);
        Log.d("init", "size: "+height);

        titleBar = (TitleBarView) rootView.findViewById(ResourceHelper.IdRes.feedbackTitleBarViewId);
        titleBar.showTitle(getString(ResourceHelper.StringRes.userCenterTitle));
        titleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.closeActivity();
            }
        });

        // The cache can be null before the first successful fetch; then vipInfo is null, the
        // notice stays hidden and the grid is empty.
        userCenterInfo = DataManager.getInstance().getUserCenterInfo(DataManager.getInstance().getUid());
        VipInfo vipInfo = userCenterInfo != null ? userCenterInfo.getVipInfo() : null;
        titleBar.setupMenuButtons();
        titleBar.setNoticeVisible(userCenterInfo != null && userCenterInfo.getUnreadMsgCount() > 0);

        // user info
        TextView uidView = (TextView) rootView.findViewById(ResourceHelper.IdRes.ucNicknameId);
        // The uid is turned into a string and inserted into the localized id template.
        uidView.setText(String.format(getString(ResourceHelper.StringRes.userCenterId), String.valueOf(DataManager.getInstance().getUid())));
        levelView = (TextView) rootView.findViewById(ResourceHelper.IdRes.ucLevelId);
        usernameView = (TextView) rootView.findViewById(ResourceHelper.IdRes.ucPhoneId);
        expText = (TextView) rootView.findViewById(ResourceHelper.IdRes.ucGrowthTextId);
        progressBar = (ProgressBar) rootView.findViewById(ResourceHelper.IdRes.ucGrowthBarId);

        // The cached mobile is shown first; onData later replaces it with the nickname from the
        // server.
        showUserName(DataManager.getInstance().getMobile(), vipInfo != null ? vipInfo.getExpiredAt() : null);
        // Without cached VIP info, level and growth views keep their layout defaults until the
        // fetch completes.
        if (vipInfo != null) {
            showLevel(vipInfo.getLevel(), vipInfo.getLevelName());
            showExperience(vipInfo.getCurrentExp(), vipInfo.getPromotionProgress(), vipInfo.getNextLevelDistance());
        }

        // VIP entry
        TextView vipTextView = (TextView) rootView.findViewById(ResourceHelper.IdRes.ucVipEntryId);
        vipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VipInfo vip = userCenterInfo != null ? userCenterInfo.getVipInfo() : null;
                // The VIP URL gets "&" plus the API query prefix appended, so for "page?a=1" the
                // result is "page?a=1&" followed by the prefix. With no VIP info an empty URL is
                // launched instead of null.
                String url = vip != null ? (vip.getUrl() + "&" + MumuApi.getInstance().buildQueryPrefix()) : null;
                if (url == null) {
                    url = "";
                }
                AnalyticsReporter.trackEvent("vip_clicked");
                MultiLaunchActivity.startUrlForResult(activity, url, launchMode);
                // The root is hidden while the launched page is in front; onActivityResult shows
                // it again.
                activity.getRootView().setVisibility(View.GONE);
            }
        });


        // 初始化gridview
        GridView gridView = (GridView) rootView.findViewById(ResourceHelper.IdRes.ucGridId);
        itemAdapter = new ItemAdapter();
        gridView.setAdapter(itemAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the current userCenterInfo at click time, so it follows
                // the latest fetched list.
                UserCenterItem uci = itemAdapter.getItemAt(position);

                String action = uci.getAction();
                if (!TextUtils.isEmpty(action)) {
                    // The event name is the lowercased action with a prefix, e.g. action "Coupon"
                    // gives "usercenter_coupon"; empty actions are not tracked.
                    AnalyticsReporter.trackEvent("usercenter_" + action.toLowerCase());
                }
                // Action type 2 opens the URL in an in-app WebPageFragment, type 3 launches it
                // through MultiLaunchActivity, and any other type is routed by its action string.
                if (uci.getActionType() == 2) {
                    UserCenterFragment2.this.activity.showFragmentOptBackStack(WebPageFragment.newInstance(uci.getUrl()), true);
                } else if (uci.getActionType() == 3) {
                    MultiLaunchActivity.startUrlForResult(activity, uci.getUrl(), launchMode);
                } else {
                    onItemAction(action);
                }
            }
        });
    }

    private void fetchUserCenterData() {
        // The reply can arrive after the fragment has been detached, which the first check in
        // onData handles.
        MumuApi.getInstance().fetchUserCenter(0, new ApiCallback<UserCenterEnvelope>(getActivity()) {
            @Override
            public void onData(UserCenterEnvelope envelope) {
                // After detach, getString and the bound views would no longer be usable, so a late
                // reply is dropped.
                if (!isAdded()) {
                    return;
                }

                userCenterInfo = UserCenterInfo.convert(envelope);
                // The result is saved so the next setupViews, for example after view recreation,
                // starts from this data.
                DataManager.getInstance().saveUserCenterInfo(userCenterInfo);
                titleBar.setNoticeVisible(userCenterInfo != null && userCenterInfo.getUnreadMsgCount() > 0);
                // ItemAdapter holds no copy of the list, so notifying it makes the grid redraw
                // from the just-replaced userCenterInfo.
                itemAdapter.notifyDataSetChanged();

                VipInfo vipInfo = userCenterInfo.getVipInfo();
                showUserName(userCenterInfo.getNickName(), vipInfo != null ? vipInfo.getExpiredAt() : null);
                // Without VIP info the level becomes 0 with a null name, which hides the level
                // view, and the growth text shows 1 with an empty distance and progress 0.
                showLevel(vipInfo != null ? vipInfo.getLevel() : 0, vipInfo != null ? vipInfo.getLevelName() : null);
                showExperience(vipInfo != null ? vipInfo.getCurrentExp() : 1,
                        vipInfo != null ? vipInfo.getPromotionProgress() : 0,
                        vipInfo != null ? vipInfo.getNextLevelDistance() : "");
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    /**
     * An empty name falls back to the "mobile not bound" string. A non-null expiry is appended
     * after one space, so "Alice" with expiry X shows "Alice X".
     */
    private void showUserName(String username, String expiredAt) {
        if (TextUtils.isEmpty(username)) {
            username = getString(ResourceHelper.StringRes.userCenterNotBindMobileYet);
        }
        String text = expiredAt != null ? (username + " " + expiredAt) : username;
        usernameView.setText(text);
    }

    /**
     * An empty level name hides the view entirely. Otherwise the view is enabled only for level >
     * 0, so level 0 is shown in its disabled state.
     */
    private void showLevel(int level, String levelName) {
        if (TextUtils.isEmpty(levelName)) {
            levelView.setVisibility(View.GONE);
        } else {
            levelView.setVisibility(View.VISIBLE);
            levelView.setText(levelName);
            levelView.setEnabled(level > 0);
        }
    }

    private void showExperience(int currentExp, int progress, String nextLevelDistance) {
        // ProgressBar clamps the value to its range, so out-of-range progress does not throw.
        progressBar.setProgress(progress);
        expText.setText(getString(ResourceHelper.StringRes.userCenterGrowth, currentExp, nextLevelDistance));
    }

    private ItemAdapter itemAdapter;

    /**
     * The adapter keeps no list of its own; count and items come from the fragment's
     * userCenterInfo on every call.
     */
    private class ItemAdapter extends BaseAdapter {
        ImageLoader imageLoader;
        ImageLoader.ImageOptions iconOptions;
        ImageLoader.ImageOptions labelOptions;

        ItemAdapter() {
            getResources().getDimensionPixelSize(ResourceHelper.DimenRes.ucItemIconSize);
            int labelWidth = getResources().getDimensionPixelSize(ResourceHelper.DimenRes.spacingNormal);
            int labelHeight = getResources().getDimensionPixelSize(ResourceHelper.DimenRes.couponItemHeight);
            imageLoader = new ImageLoader(getActivity());
            // Label images use disk and memory caching and are sized from two dimension resources,
            // height first.
            labelOptions = new ImageLoader.ImageOptions().diskCache(true).memoryCache(true).size(labelHeight, labelWidth);
        }

        @Override
        public int getCount() {
            // Zero when either the info or its item list is null, which leaves the grid empty
            // before data arrives.
            return (userCenterInfo != null && userCenterInfo.getItems() != null) ? userCenterInfo.getItems().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        /**
         * There is no null or range check. Callers pass only positions below getCount(), which is
         * non-zero only when both info and list exist.
         */
        public UserCenterItem getItemAt(int position) {
            return userCenterInfo.getItems().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so no state carries
            // over between rows.
            convertView = LayoutInflater.from(getContext()).inflate(ResourceHelper.LayoutRes.userCenterItemLayout, parent, false);

            UserCenterItem uci = getItemAt(position);

            TextView textView = (TextView) convertView.findViewById(ResourceHelper.IdRes.ucItemTitleId);
            textView.setText(uci.getDisplayName());

            ImageView iconView = (ImageView) convertView.findViewById(ResourceHelper.IdRes.ucItemIconId);
            imageLoader.displayImage(uci.getIcon(), iconView, iconOptions);

            ImageView labelView = (ImageView) convertView.findViewById(ResourceHelper.IdRes.ucItemLabelId);
            String label = uci.getLabelUrl();
            // The label image is shown only for a non-empty URL, the count badge only for a
            // positive count, and the unread marker only for a positive unread count; otherwise
            // each is GONE.
            if (!TextUtils.isEmpty(label)) {
                labelView.setVisibility(View.VISIBLE);
                imageLoader.displayImage(label, labelView, labelOptions);
            } else {
                labelView.setVisibility(View.GONE);
            }

            TextView countView = (TextView) convertView.findViewById(ResourceHelper.IdRes.ucItemCountId);
            if (uci.getCount() > 0) {
                countView.setVisibility(View.VISIBLE);
                countView.setText(Integer.toString(uci.getCount()));
            } else {
                countView.setVisibility(View.GONE);
            }

            View unreadView = convertView.findViewById(ResourceHelper.IdRes.ucItemUnreadId);
            unreadView.setVisibility(uci.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);

            return convertView;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This undoes the hiding done before a URL launch; the check avoids redundant visibility
        // changes.
        View root = activity.getRootView();
        if(root!=null && root.getVisibility() != View.VISIBLE) {
            root.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unknown actions do nothing. "set_psw" and "change_psw" use showFragmentNoBackStack, and
     * every other handled action uses showFragmentOptBackStack with true.
     */
    private void onItemAction(String action) {
        if ("set_psw".equals(action)) {
            activity.showFragmentNoBackStack(BindPhoneFragment.newInstance());
        } else if ("change_psw".equals(action)) {
            activity.showFragmentNoBackStack(BindAccountFragment.newInstance());
        } else if ("change_mobile".equals(action)) {
            activity.showFragmentOptBackStack(MobileCaptchaFragment.newInstance(), true);
        } else if ("feedback".equals(action)) {
            activity.showFragmentOptBackStack(FeedbackFragment.newInstance(), true);
        } else if ("my_message".equals(action)) {
            activity.showFragmentOptBackStack(MessageCenterFragment.newInstance(), true);
        } else if ("coupon".equals(action)) {
            activity.showFragmentOptBackStack(WalletFragment.newInstance("coupon"), true);
        } else if ("gift".equals(action)) {
            activity.showFragmentOptBackStack(GiftListFragment.newInstance(), true);
        } else if("wallet".equals(action)){
            activity.showFragmentOptBackStack(WalletFragment.newInstance("wallet"), true);
        }
    }
}
