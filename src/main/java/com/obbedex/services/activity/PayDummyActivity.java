/*
 * Connects the SDK's pay screen to the external payment SDK. A fragment starts this activity for a
 * result with an Option; onCreate posts run() 500 ms later, and run logs in with the stored login,
 * builds the pay config and calls pay. The pay callback puts code, message and channel under the
 * caller's keys, and 500 ms later it sets RESULT_OK and finishes. A static current-instance
 * reference and a saved pay-started flag keep a recreated activity from paying again and send the
 * result to the newest instance.
 */
package com.obbedex.services.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.util.ResourceHelper;
import com.netease.ntunisdk.matrixsdk.api.SDKApi;
import com.netease.ntunisdk.matrixsdk.api.SDKChannelEnum;
import com.netease.ntunisdk.matrixsdk.api.SDKPayCallBack;
import com.netease.ntunisdk.matrixsdk.api.SDKPayConfig;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <pre>
 * 支付中转Activity
 * </pre>
 */
public class PayDummyActivity extends Activity implements Runnable {

    /**
     * Null until onCreate reads it from the intent; it stays null in a restored instance whose pay
     * has already started.
     */
    private Option option;
    /**
     * Created in onCreate only when a pay is scheduled; used to post run and the result delivery.
     */
    private Handler handler;
    /**
     * Set true in run and saved in onSaveInstanceState.
     */
    private boolean payStarted;
    /**
     * The most recently created instance, cleared in onDestroy only while it still points to that
     * one.
     */
    private static PayDummyActivity sCurrent;

    public static void startPay(Fragment from, int requestCode, Option option) {
        Intent intent = new Intent(from.getActivity(), PayDummyActivity.class);
        intent.putExtra("pay_param", option);
        // The Option travels as a Serializable extra under pay_param.
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * 支付参数
     */
    public static final class Option implements Serializable {
        /**
         * Passed to pay and returned in the result under resultChannelKey.
         */
        public SDKChannelEnum SDKChannel;
        public String serverId;
        public String roleId;
        public String orderId;
        public String productId;
        public String productName;
        public String callbackUrl;
        public String customData;
        /**
         * Must parse as a number, e.g. "6.00", because run converts it with Double.valueOf.
         */
        public String price;
        public int payType;//1,游戏币，2，用户币
        public int payMode;//0-普通支付 1-静默支付
        public int couponRebate;//静默支付的卡券返利
        public String couponId;//静默支付的卡券ID

        /**
         * 支付结果回传时使用的键
         */
        public String resultCodeKey;
        /**
         * Keys under which the result intent carries the message and the channel.
         */
        public String resultMsgKey;
        public String resultChannelKey;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature comes before setContentView, which Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourceHelper.LayoutRes.activityPayDummyLayout);
        // Set before the restore check, so even a restored instance that skips paying becomes the
        // target for the result.
        sCurrent = this;
        // After recreation a pay flow that has already started is not started again, so one order is never sent twice.
        if (savedInstanceState != null) {
            boolean isStore = savedInstanceState.getBoolean("state_store", false);
            // onSaveInstanceState always writes both keys, so isStore is used only as the default
            // when state_pay_started is missing.
            payStarted = savedInstanceState.getBoolean("state_pay_started", isStore);
            if (payStarted) {
                return;
            }
        }
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        Serializable payParam = intent.getSerializableExtra("pay_param");
        // A missing or wrong-type extra finishes with no result set, so the caller gets
        // RESULT_CANCELED.
        if (!(payParam instanceof Option)) {
            finish();
            return;
        }
        option = (Option) payParam;
        handler = new Handler();
        // This instance is the posted Runnable, so run starts 500 ms after creation.
        handler.postDelayed(this, 500);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("state_store", true);
        outState.putBoolean("state_pay_started", payStarted);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the resume to the payment SDK.
        SDKApi.getInst().onResume();
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Drops a pending run or result delivery still queued on this handler.
            handler.removeCallbacks(this);
        }
        if (sCurrent == this) {
            // A newer instance may already have replaced sCurrent, so only a reference to this
            // instance is cleared.
            sCurrent = null;
        }
        super.onDestroy();
    }

    @Override
    public void run() {
        if (option == null) {
            return;
        }
        LoginInfo loginInfo = DataManager.getInstance().getValidLogin();
        if (loginInfo == null) {
            // A missing valid login at this point is treated as a coding error and crashes the
            // activity.
            throw new RuntimeException("loginInfo should not be null in this step");
        }
        SDKApi api = SDKApi.getInst();
        // Set before login and pay, so a state save during the payment stores true.
        payStarted = true;
        // 登录
        api.login(this, loginInfo.getGameUid(), loginInfo.matrixToken);
        SDKPayConfig config = new SDKPayConfig();
        config.setProductCount(1);
        config.setServerId(option.serverId);
        config.setRoleId(option.roleId);
        config.setReserved(option.customData);
        config.setNotifyUrl(option.callbackUrl);
        // getProductType gives "point" for user coin or silent pay and an empty string in other
        // cases.
        config.setProductType(getProductType(option.payType));
        //设置卡券
        if (option.payType != 2 && !TextUtils.isEmpty(option.couponId) && option.payMode == 0) {
            JSONArray array = new JSONArray();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user_coupon_id", option.couponId);
                jsonObject.put("coupon_rebate", option.couponRebate);
                array.put(jsonObject);
            } catch (Exception e) {
            }
            config.setCoupons(array);
        }
        // The price string becomes a double in CNY, e.g. "6.00" becomes 6.0, with a count of one
        // product.
        api.pay(this, option.SDKChannel, option.orderId, Double.valueOf(option.price), "CNY", option.productId, option.productName, config, new SDKPayCallBack() {
            @Override
            public void payCallBack(int code, String msg, String other) {
                final Intent result = new Intent();
                result.putExtra(option.resultCodeKey, code);
                result.putExtra(option.resultMsgKey, msg);
                result.putExtra(option.resultChannelKey, option.SDKChannel);
                // The result is delivered 500 ms after the callback, on the handler, to the current instance.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // sCurrent is null only after the newest instance's onDestroy, in which
                        // case this instance gets the result.
                        PayDummyActivity target = sCurrent != null ? sCurrent : PayDummyActivity.this;
                        target.setResult(RESULT_OK, result);
                        target.finish();
                    }
                }, 500);
            }
        });
    }

    private String getProductType(int payType) {
        // payType 2 gives "point" whatever the payMode; payType 1 gives "point" with payMode 1 and
        // "" with payMode 0.
        if (payType == 2) {//用户币
            return "point";
        } else if (option.payMode == 1) {//静默支付
            return "point";
        }
        return "";
    }
}
