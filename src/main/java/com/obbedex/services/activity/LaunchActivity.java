/*
 * Runs the SDK's dialog flows inside one activity, picked by the launch_type extra: login,
 * payment, user-center actions, launch overlay, user center, message center and privacy dialog.
 * The static starters build the intent, and the pay, user-center and message-center starters use
 * request codes 1, 2 and 3 for their results. handleIntent sends each type to a show method, which
 * sizes the content, sets resultMode where the flow needs it and shows a fragment. Login first
 * tries the saved token and falls back to the login form. Payment checks the order and the login
 * data before it shows the goods info.
 */
package com.obbedex.services.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.WindowManager;

import com.obbedex.services.ad.AdFragment;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.login.CommonLoginFragment;
import com.obbedex.services.login.LoginHelper;
import com.obbedex.services.login.PrivacyDialogFragment;
import com.obbedex.services.login.QuickLoginFragment;
import com.obbedex.services.login.share.ShareLoginManager;
import com.obbedex.services.pay.GoodsInfoFragment;
import com.obbedex.services.pay.PayContext;
import com.obbedex.services.usercenter.BindAccountFragment;
import com.obbedex.services.usercenter.BindPhoneFragment;
import com.obbedex.services.usercenter.FeedbackFragment;
import com.obbedex.services.usercenter.GiftListFragment;
import com.obbedex.services.usercenter.MessageCenterFragment;
import com.obbedex.services.usercenter.MobileCaptchaFragment;
import com.obbedex.services.usercenter.UserCenterFragment;
import com.obbedex.services.usercenter.UserCenterFragment2;
import com.obbedex.services.usercenter.coupon.WalletFragment;
import com.obbedex.services.util.AnalyticsReporter;
import com.obbedex.services.util.ConfigHelper;
import com.obbedex.services.util.DebugLog;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.util.TextEmptyUtil;
import com.obbedex.services.view.LoadingDialog;
import com.obbedex.services.view.MuMuFloatingManager;
import com.obbedex.services.view.webview.WebViewHandler;

import java.util.HashMap;

/**
 * <pre>
 * SDKLaunchActivity
 * </pre>
 */
public class LaunchActivity extends BaseSdkActivity {


    /**
     * Puts no extras beyond launch_type; handleIntent lists which type opens which flow, e.g. 1
     * for login or 3 for a user-center action.
     */
    public static void startWithType(Activity from, int type) {
        startWithTypeAndExtras(from, type, null);
    }

    public static void startWithTypeAndExtras(Activity from, int type, Bundle extras) {
        Intent intent = new Intent(from, LaunchActivity.class);
        intent.putExtra("launch_type", type);
        if (extras != null) {
            // The caller's extras are merged after launch_type, so a launch_type key inside them
            // replaces the type argument.
            intent.putExtras(extras);
        }
        from.startActivity(intent);
        // (0, 0) turns off the transition animation; every starter below does the same.
        from.overridePendingTransition(0, 0);
    }

    /**
     * 支付
     */
    public static void startPayActivity(Activity from, String appOrderId, String productId, String productName,
                                        String price, String callbackUrl, String customData, String gameServerId,
                                        String gameRoleId, int payType) {
        Intent intent = new Intent(from, LaunchActivity.class);
        // Type 2 goes to handlePayIntent, which hands the whole intent to PayContext and reads
        // pay_type itself as the pay mode.
        intent.putExtra("launch_type", 2);
        intent.putExtra("app_order_id", appOrderId);
        intent.putExtra("product_id", productId);
        intent.putExtra("product_name", productName);
        intent.putExtra("price", price);
        intent.putExtra("callback_url", callbackUrl);
        intent.putExtra("custom_data", customData);
        intent.putExtra("server_id", gameServerId);
        intent.putExtra("role_id", gameRoleId);
        intent.putExtra("pay_type", payType);
        from.startActivity(intent);
        from.overridePendingTransition(0, 0);
    }

    /**
     * 支付
     */
    public static void startPayForResult(Fragment from, String appOrderId, String productId, String productName,
                                         String price, String callbackUrl, String customData, String gameServerId,
                                         String gameRoleId, int payType, int payCoin, int freeCoin, String balance,
                                         String customAmount, Bundle customOtherData) {
        // Starts the same pay flow as startPayActivity, adding coin and custom fields, for a
        // result under request code 1 that comes back to the calling fragment.
        Intent intent = new Intent(from.getContext(), LaunchActivity.class);
        intent.putExtra("launch_type", 2);
        intent.putExtra("app_order_id", appOrderId);
        intent.putExtra("product_id", productId);
        intent.putExtra("product_name", productName);
        intent.putExtra("price", price);
        intent.putExtra("callback_url", callbackUrl);
        intent.putExtra("custom_data", customData);
        intent.putExtra("server_id", gameServerId);
        intent.putExtra("role_id", gameRoleId);
        intent.putExtra("pay_type", payType);
        intent.putExtra("pay_coin", payCoin);
        intent.putExtra("free_coin", freeCoin);
        intent.putExtra("custom_other_data", customOtherData);
        // Balance and custom amount are put only when non-empty, so a reader finds the key missing
        // rather than holding an empty string.
        if (!TextUtils.isEmpty(balance)) {
            intent.putExtra("coin_balance", balance);
        }
        if (!TextUtils.isEmpty(customAmount)) {
            intent.putExtra("custom_recharge_amount", customAmount);
        }
        from.startActivityForResult(intent, 1);
        // getActivity must be non-null, meaning the fragment is attached, or this line throws
        // NullPointerException.
        from.getActivity().overridePendingTransition(0, 0);
    }

    /**
     * 个人中心
     */
    public static void startUserCenterForResult(Fragment from, Context context) {
        Intent intent = new Intent(context, LaunchActivity.class);
        // Type 5 maps to showUserCenter, and request code 2 marks this result for the calling
        // fragment.
        intent.putExtra("launch_type", 5);
        from.startActivityForResult(intent, 2);
        from.getActivity().overridePendingTransition(0, 0);
    }

    /**
     * 隐私条款弹窗
     */
    public static void startPrivacyDialog(Activity activity, String privacyContent) {
        Intent intent = new Intent(activity, LaunchActivity.class);
        // Type 7 maps to showPrivacyDialog, which passes this text on to the fragment under the
        // key privacy_content.
        intent.putExtra("launch_type", 7);
        intent.putExtra("launch_privacy_content", privacyContent);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * 消息中心
     */
    public static void startMessageCenterForResult(Fragment from, Context context) {
        Intent intent = new Intent(context, LaunchActivity.class);
        // Type 6 maps to showMessageCenter, and request code 3 marks its result.
        intent.putExtra("launch_type", 6);
        from.startActivityForResult(intent, 3);
        from.getActivity().overridePendingTransition(0, 0);
    }

    public static void startOverlay(Activity from) {
        Intent intent = new Intent(from, LaunchActivity.class);
        // Type 4 maps to showLaunchOverlay, which shows the ad fragment.
        intent.putExtra("launch_type", 4);
        from.startActivity(intent);
        from.overridePendingTransition(0, 0);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Configs are fetched after super.onCreate; nothing in this class waits for them.
        ConfigHelper.fetchConfigs(this);
        adjustForKeyboard(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the adjustForKeyboard(true) from onCreate.
        adjustForKeyboard(false);
        DebugLog.innerDebug("LaunchActivity onDestroy");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Also passes the low-memory signal to the shared web view handler.
        WebViewHandler.onLowMemory();
    }

    @Override
    public void handleIntent(Intent intent) {
        // A missing launch_type reads as -1 and, like any value not listed, finishes the activity.
        switch (intent.getIntExtra("launch_type", -1)) {
            case 1:
                checkLoginAndShow();
                break;
            case 2:
                handlePayIntent(intent);
                break;
            case 3:
                handleUserCenterAction(intent);
                break;
            case 4://启动浮层
                showLaunchOverlay();
                break;
            case 5://个人中心
                showUserCenter();
                break;
            case 6://消息中心
                showMessageCenter();
                break;
            case 7://隐私条款弹窗
                showPrivacyDialog(intent);
                break;
            default:
                finishActivity();
                break;
        }
    }

    private void checkLoginAndShow() {
        // Sets the loginDialog size before any loading dialog or form is shown.
        setContentSize(getResources().getDimensionPixelOffset(ResourceHelper.DimenRes.loginDialogWidthNew),
                getResources().getDimensionPixelOffset(ResourceHelper.DimenRes.loginDialogHeightNew));

        // 已初始化但登录监听尚未注册时补注册
        if (MuMuApi.getInstance().getHandler().getLoginCallback() == null) {
            // Registers the login callback before any token login, so a success reported below has
            // a registered listener.
            MuMuApi.getInstance().registerLoginCallback();
        }

        // 有登录记录时用token自动登录
        if (!DataManager.getInstance().isLoginListEmpty()) {
            LoginInfo loginInfo = DataManager.getInstance().getCurrentLogin();
            if (loginInfo != null) {
                // Auto-login needs both a non-empty token and the isLogin flag; if either is
                // missing, the form is shown at once.
                if (!TextUtils.isEmpty(loginInfo.getToken()) && loginInfo.isLogin()) {
                    final LoadingDialog loadingDialog = LoadingDialog.buildLoadingDialog(this,
                            getString(ResourceHelper.StringRes.loginLoading));
                    LoginHelper.loginWithToken(this, loginInfo.getToken(), new LoginHelper.LoginCallback() {
                        @Override
                        public void onSuccess(MuMuLoginInfo muMuLoginInfo) {
                            // The loading dialog is dismissed on each path, success, failure or
                            // error, before the next step.
                            loadingDialog.dismiss();
                            notifyLoginSuccess(muMuLoginInfo);
                        }

                        @Override
                        public void onFailure(String msg) {
                            // Failure and error both fall back to the login form, so a token that
                            // no longer works just asks the user to log in again.
                            loadingDialog.dismiss();
                            showLoginOrRegister();
                        }

                        @Override
                        public void onError(String msg) {
                            loadingDialog.dismiss();
                            showLoginOrRegister();
                        }
                    });
                } else {
                    showLoginOrRegister();
                }
                // Returns only when a current login exists; a non-empty list whose current login
                // is null falls through to the form below.
                return;
            }
        }

        showLoginOrRegister();
    }

    private void handlePayIntent(Intent intent) {
        // The pay window uses ucDialogWidth for its width and alertWidth for its height.
        setContentSize(getResources().getDimensionPixelOffset(ResourceHelper.DimenRes.ucDialogWidth),
                getResources().getDimensionPixelOffset(ResourceHelper.DimenRes.alertWidth));
        payOrder = new PayContext(intent);

        // A customData of exactly "from_web" selects RESULT_PAY_ORDER; any other value, null
        // included, sets resultMode to 0.
        if ("from_web".equals(payOrder.getParams().customData)) {
            resultMode = RESULT_PAY_ORDER;
        } else {
            resultMode = 0;
        }
        // pay_type defaults to 1 when absent and is passed to GoodsInfoFragment as the mode.
        int payMode = intent.getIntExtra("pay_type", 1);
        // An order that is not ready is canceled at once, before any login data is read.
        if (!payOrder.isReady()) {
            notifyPayResult(Const.PayResult.CANCELED);
        } else if (DataManager.getInstance().getValidLogin() == null || !payOrder.getLoginInfo().isLogin()
                || TextEmptyUtil.isAnyBlank(DataManager.getInstance().getToken(),
                DataManager.getInstance().getGameUid(), DataManager.getInstance().getValidLogin().matrixToken,
                payOrder.getParams().serverId, payOrder.getParams().roleId)) {
            // Reached when there is no valid login, the order's login is logged out, or any of
            // token, game uid, matrix token, server id or role id is blank. Because ||
            // short-circuits, getValidLogin is checked for null before matrixToken is read.
            // onLogout is queued, then the payment is canceled.
            addPendingTask(new Runnable() {
                @Override
                public void run() {
                    MuMuApiImpl.getInstance().getHandler().onLogout();
                }
            });
            notifyPayResult(Const.PayResult.CANCELED);
        } else {
            // Goods info is shown only when the order is ready and all login data is present, with
            // the username, product name, price and pay mode.
            showFragment(
                    GoodsInfoFragment.newInstance(DataManager.getInstance().getUsername(), payOrder.getParams().productName, payOrder.getParams().price, payMode));
        }
    }

    private void handleUserCenterAction(Intent intent) {
        // User-center actions use the ucDialog New size; each known action shows one fragment.
        setContentSize(getResources().getDimensionPixelOffset(ResourceHelper.DimenRes.ucDialogWidthNew),
                getResources().getDimensionPixelOffset(ResourceHelper.DimenRes.ucDialogHeightNew));
        String action = intent.getStringExtra("launch_action");
        if ("user_center".equals(action)) {
            showFragment(UserCenterFragment2.newInstance());
        } else if ("set_psw".equals(action)) {
            showFragment(BindPhoneFragment.newInstance());
        } else if ("change_psw".equals(action)) {
            showFragment(BindAccountFragment.newInstance());
        } else if ("change_mobile".equals(action)) {
            showFragment(MobileCaptchaFragment.newInstance());
        } else if ("feedback".equals(action)) {
            showFragment(FeedbackFragment.newInstance());
        } else if ("my_message".equals(action)) {
            showFragment(MessageCenterFragment.newInstance());
        } else if ("coupon".equals(action)) {
            // Only the coupon action records an analytics event before its fragment.
            AnalyticsReporter.trackEvent("usercenter_bubble");
            // coupon, wallet and coin_recharge all open WalletFragment, told apart by the string
            // passed to it.
            showFragment(WalletFragment.newInstance("coupon"));
        } else if ("gift".equals(action)) {
            showFragment(GiftListFragment.newInstance());
        } else if ("wallet".equals(action)) {
            showFragment(WalletFragment.newInstance("wallet"));
        } else if ("coin_recharge".equals(action)) {
            showFragment(WalletFragment.newInstance("coin_recharge"));
        }
        // The user-info refresh is handed to addPendingTask for any action, including null or
        // unknown ones that show nothing.
        addPendingTask(new Runnable() {
            @Override
            public void run() {
                MuMuFloatingManager.getInstance().refreshUserInfo(null);
            }
        });

    }

    private void showLaunchOverlay() {
        setContentSize(getResources().getDimensionPixelOffset(ResourceHelper.DimenRes.exitDialogWidth),
                getResources().getDimensionPixelOffset(ResourceHelper.DimenRes.exitDialogHeight));
        // The ad fragment is shown at the exitDialog size.
        showFragment(AdFragment.newInstance());
    }

    private void showUserCenter() {
        setContentSize(getResources().getDimensionPixelOffset(ResourceHelper.DimenRes.ucDialogWidthNew),
                getResources().getDimensionPixelOffset(ResourceHelper.DimenRes.ucDialogHeightNew));
        UserCenterFragment fragment = UserCenterFragment.newInstance();
        Bundle bundle = new Bundle();
        // The fragment gets from=1 in its arguments, the same value the message center and quick
        // login pass.
        bundle.putInt("from", 1);
        fragment.setArguments(bundle);
        // The user center sets RESULT_LOGIN, unlike the message center and privacy dialog, which
        // set RESULT_CANCEL.
        resultMode = RESULT_LOGIN;
        showFragment(fragment);
    }

    private void showMessageCenter() {
        setContentSize(getResources().getDimensionPixelOffset(ResourceHelper.DimenRes.ucDialogWidthNew),
                getResources().getDimensionPixelOffset(ResourceHelper.DimenRes.ucDialogHeightNew));
        MessageCenterFragment fragment = MessageCenterFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("from", 1);
        fragment.setArguments(bundle);
        resultMode = RESULT_CANCEL;
        showFragment(fragment);
    }

    private void showPrivacyDialog(Intent intent) {
        String privacyContent = intent.getStringExtra("launch_privacy_content");
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // In portrait the size comes from the display; in landscape it comes from fixed dimension
        // resources.
        int ori = getResources().getConfiguration().orientation;
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            float w = 0.85f;
            float h = 0.66f;
            // Takes 85% of the display width and 66% of its height, cut to whole pixels: a 1080 x
            // 2340 display gives 918 x 1544.
            setContentSize((int) (wm.getDefaultDisplay().getWidth() * w), (int) (wm.getDefaultDisplay().getHeight() * h));
        } else {
            setContentSize(getResources().getDimensionPixelOffset(ResourceHelper.DimenRes.ucPrivacyDialogWidth),
                    getResources().getDimensionPixelOffset(ResourceHelper.DimenRes.ucPrivacyDialogHeight));
        }

        PrivacyDialogFragment fragment = PrivacyDialogFragment.newInstance();
        Bundle bundle = new Bundle();
        // A null privacy_content extra is stored as null too.
        bundle.putString("privacy_content", privacyContent);
        fragment.setArguments(bundle);
        resultMode = RESULT_CANCEL;
        showFragment(fragment);

        HashMap<String, Object> map = new HashMap<>();
        map.put("privacy_dialog_event", 1);
        // Sends one event each time the dialog is shown, with the value 1 under a key equal to the
        // event name.
        AnalyticsReporter.trackEventWithParams("privacy_dialog_event", map);

    }

    private void showLoginOrRegister() {
        // If shared login records exist, the quick-login fragment is used; if not, the common
        // login form is.
        if (ShareLoginManager.INSTANCE.hasRecords()) {
            animateContent(true, 300);
            QuickLoginFragment fragment = new QuickLoginFragment();
            // getExtras returns null when the intent has no extras, so a new Bundle is made before
            // from=1 is added.
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt("from", 1);
            fragment.setArguments(bundle);
            showFragment(fragment);
        } else {
            animateContent(true, 300);
            CommonLoginFragment fragment = new CommonLoginFragment();
            // The common form gets the intent extras unchanged, which may be null.
            fragment.setArguments(getIntent().getExtras());
            showFragment(fragment);
        }
    }
}
