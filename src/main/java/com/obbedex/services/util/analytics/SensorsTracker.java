/*
 * Reports SDK user actions as named analytics events through the shared UniversalSensorsDataAPI
 * instance, with one static method per event. Each method builds a fresh JSONObject of properties
 * from its arguments, sometimes adding data from DataManager's logged-in user or from the payOrder
 * held by a BaseSdkActivity, then passes it to track or trackTimerEnd. No state is kept between
 * calls, so the methods can be called in any order. A JSONException while filling properties is
 * printed and the event is not sent, while other runtime exceptions pass to the caller.
 */
package com.obbedex.services.util.analytics;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.obbedex.services.activity.BaseSdkActivity;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.pay.PayContext;
import com.obbedex.services.util.DebugLog;
import com.netease.ntunisdk.matrixsdk.api.SDKChannelEnum;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 暂只包含sdk相关
 */
public class SensorsTracker {
/****************************************   登录注册模块   ********************************************/

    public static void trackVerificationFlush(String verificationType) {
        // verificationType must be non-null, because switching on a null String throws
        // NullPointerException, which the JSONException handler below does not catch.
        try {
            JSONObject properties = new JSONObject();
         /* verification_code_type
            登录：login      修改登录密码：psw_change
            修改手机号：mobi_change   修改支付密码：pay_psw_change   绑定微信：weixin_bind
         */
            switch (verificationType) {
                // Each recognised type is copied through unchanged, so the recorded value is
                // always one of the five listed names or the fallback below.
                case "login":
                    properties.put("verification_code_type", "login");
                    break;
                case "psw_change":
                    properties.put("verification_code_type", "psw_change");
                    break;
                case "mobi_change":
                    properties.put("verification_code_type", "mobi_change");
                    break;
                case "pay_psw_change":
                    properties.put("verification_code_type", "pay_psw_change");
                    break;
                case "weixin_bind":
                    properties.put("verification_code_type", "weixin_bind");
                    break;
                // Any other string, including an empty one, is reported as unknown rather than
                // passed through; for example "sms_login" is recorded as "unknown".
                default:
                    properties.put("verification_code_type", "unknown");
            }
            // The validity is a fixed string rather than a number and does not depend on the type,
            // so every event reports 120.
            properties.put("verification_code_validity", "120");
            UniversalSensorsDataAPI.sharedInstance().track("VerificationFlush", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the previous mobile number exactly as given, with no masking or checks applied here.
     */
    public static void trackUnbindPhone(String originalMobile) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("original_mobile", originalMobile);
            UniversalSensorsDataAPI.sharedInstance().track("UnbindPhoneNumber", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void trackWechatVerificationCode(Boolean isLoadSuccess, String failureReason) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("is_load_success", isLoadSuccess);
            // The reason is attached only for a failed load with a non-empty reason, so a success
            // never carries one even if failureReason is set; isLoadSuccess is unboxed here, so it
            // must not be null.
            if (!isLoadSuccess && !TextUtils.isEmpty(failureReason)) {
                properties.put("load_failure_reason", failureReason);
            }
            UniversalSensorsDataAPI.sharedInstance().track("ObtainWechatVerificationCode", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the type and the length of the password are recorded, never its characters.
     */
    public static void trackPasswordInput(String passwordType, int passwordLength) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("password_type", passwordType);
            properties.put("password_length", passwordLength);
            UniversalSensorsDataAPI.sharedInstance().track("PasswordInput", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void trackHistoryAccountClick(int uid) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("switch_user_id", uid);
            UniversalSensorsDataAPI.sharedInstance().track("HistoryAccountClick", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*****************************************************   SDKCORE 模块    *************************************************************/
    public static void trackGameLogout(String logoutType) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("logout_type", logoutType);
            // Looks up the user-center record for the current uid; when none is found, both
            // vip_level and current_user_id are left out of the event.
            UserCenterInfo userCenterInfo = DataManager.getInstance().getUserCenterInfo(DataManager.getInstance().getUid());
            // vip_level needs both the user record and its VIP info, so a user without VIP info
            // still reports current_user_id below.
            if (userCenterInfo != null && userCenterInfo.getVipInfo() != null) {
                properties.put("vip_level", userCenterInfo.getVipInfo().getLevel());
            }
            if (userCenterInfo != null) {
                properties.put("current_user_id", userCenterInfo.getUid());
            }
            // game_user_id is added only when a valid login exists and its game uid is non-empty.
            if (DataManager.getInstance().getValidLogin() != null && !TextUtils.isEmpty(DataManager.getInstance().getValidLogin().getGameUid())) {
                properties.put("game_user_id", DataManager.getInstance().getValidLogin().getGameUid());
            }
            // trackTimerEnd is used instead of track so the SDK can add the elapsed time of a
            // timer started under the same GameLogout name, if there is one.
            UniversalSensorsDataAPI.sharedInstance().trackTimerEnd("GameLogout", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * @param triggerInterval 触发间隔
     */
    public static void trackHeartbeat(int triggerInterval) {
        try {
            JSONObject properties = new JSONObject();
            // The interval is recorded as passed; this method only reports the value and does not
            // schedule any heartbeat.
            properties.put("trigger_interval", triggerInterval);
            UniversalSensorsDataAPI.sharedInstance().track("heartbeat", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void trackScreenTimeUpdate(long screenTime, long remainTime) {
        try {

            JSONObject properties = new JSONObject();
            properties.put("screen_time", screenTime);
            properties.put("remain_time", remainTime);
            UniversalSensorsDataAPI.sharedInstance().track("ScreenTimeUpdate",properties);
            } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void trackScreenTimeLogout() {
        // Ends the ScreenTimeLogout timer with no extra properties, so no JSONObject is built and
        // no JSONException can arise.
        UniversalSensorsDataAPI.sharedInstance().trackTimerEnd("ScreenTimeLogout");
    }

    /******************************************* 充值模块 ************************************************************/

    public static void trackPayPageView(FragmentActivity activity, String productId, String productName) {
        try {

            JSONObject properties = new JSONObject();
            // goods_type comes from the activity's current payOrder, not from the arguments, and
            // is omitted for other activity types or when the order or its params are missing.
            if (activity instanceof BaseSdkActivity) {
                PayContext payContext=((BaseSdkActivity)activity).payOrder;
                if(payContext != null && payContext.getParams() != null) {
                    properties.put("goods_type", payContext.getParams().goodsType);
                }
            }

            properties.put("product_id", productId);
            properties.put("product_name", productName);
            UniversalSensorsDataAPI.sharedInstance().track("PayPageView", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void trackPayApiCall(Activity activity,int code, String msg) {
        // The defaults mean failure with the caller's message, so code 0 and unsupported codes
        // both report an unsuccessful call with msg as the reason.
        boolean isCallSuccess = false;
        String failMsg = msg;
        switch (code) {
            case 0:
                isCallSuccess = false;
                break;
            // Code 1 is the only success case, and its reason is replaced with a fixed text even
            // though the call did not fail.
            case 1:
                isCallSuccess = true;
                failMsg = "支付成功";
                break;
            case 2:
                isCallSuccess = false;
                failMsg = "用户没有点击确认支付按钮";
                break;
            case 3:
                isCallSuccess = false;
                failMsg = "用户取消支付";
                break;
            // An unsupported code, for example 7, is logged and then still tracked as a failure
            // that carries msg.
            default:
                DebugLog.outerError("pay code not supported");
        }
        try {
            JSONObject properties = new JSONObject();
            if (activity instanceof BaseSdkActivity) {
                PayContext payContext=((BaseSdkActivity)activity).payOrder;
                if(payContext != null && payContext.getParams() != null) {
                    properties.put("goods_type", payContext.getParams().goodsType);
                }
            }
            properties.put("is_call_successful", isCallSuccess);
            properties.put("call_fail_reason", failMsg);
            UniversalSensorsDataAPI.sharedInstance().track("PayApiCall", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void trackMuCoinRecharge(Activity activity, PayContext payContext) {
        // Nothing is tracked without a pay context or its params, since every recharge property
        // below reads from them.
        if (payContext == null || payContext.getParams() == null) {
            return;
        }
        try {
            JSONObject properties = new JSONObject();
            // goods_type here is read from the activity's own payOrder, which may differ from the
            // payContext argument that supplies every other property.
            if (activity instanceof BaseSdkActivity) {
                PayContext activityPayContext=((BaseSdkActivity)activity).payOrder;
                if(activityPayContext != null && activityPayContext.getParams() != null) {
                    properties.put("goods_type", activityPayContext.getParams().goodsType);
                }
            }
            properties.put("recharge_order_id", payContext.getParams().orderId);
            // The activity name is built by string concatenation, so with payCoin 100 and freeCoin
            // 10 it reads 充值100Mu币送10Mu币.
            properties.put("activity_name", "充值" + payContext.getParams().payCoin + "Mu币" + "送" +  payContext.getParams().freeCoin  + "Mu币");
            properties.put("total_coin", payContext.getParams().payCoin+ payContext.getParams().freeCoin  );
            properties.put("free_coin", payContext.getParams().freeCoin);
            properties.put("coin_balance",  payContext.getParams().coinBalance);
            properties.put("custom_recharge_amount",payContext.getParams().customRechargeAmount);
            // sum_recharge_amount takes the order price from params and is kept separate from
            // custom_recharge_amount.
            properties.put("sum_recharge_amount", payContext.getParams().price);
            UniversalSensorsDataAPI.sharedInstance().track("MuCoinRecharge", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void trackInGamePaymentOrder(FragmentActivity activity, PayContext payContext, SDKChannelEnum sdkChannel, int payMode, String payModeName, boolean hasCoupon,String currentSdkCoinState) {
        // Returns early when payMode is 2 or when the context or its params are missing, so only
        // other pay modes reach the event.
        if (payContext == null || payContext.getParams() == null || payMode == 2) {
            return;
        }
        try {
            JSONObject properties = new JSONObject();
            if (activity instanceof BaseSdkActivity) {
                PayContext activityPayContext=((BaseSdkActivity)activity).payOrder;
                if(activityPayContext != null && activityPayContext.getParams() != null) {
                    properties.put("goods_type", activityPayContext.getParams().goodsType);
                }
            }
            properties.put("order_id", payContext.getParams().orderId);
            if (payMode == 2) {
                properties.put("product_type", "平台币充值");
            } else {
                properties.put("product_type", "新版本消费默认值,包含平台币消费");
                properties.put("use_pay_mode", payModeName);
            }

            // pay_sum_money is always the full order price, while pay_money below is either that
            // same price or the coupon-adjusted amount.
            properties.put("pay_sum_money", payContext.getParams().price);
            // The coupon branch needs the context's own pay mode to be 0 (separate from the
            // payMode argument), a channel other than SDKCOINPAY, and a coupon with a non-zero par
            // value; its amounts are divided by 100 to two decimals with half-up rounding, so a
            // deduct price of 1999 is recorded as 19.99.
            if (payContext.getPayMode() == 0 && SDKChannelEnum.SDKCOINPAY != sdkChannel
                    && payContext.getCoupon() != null && payContext.getCoupon().getCouponPar() != 0) {
                //已优惠的价格
                properties.put("pay_free_money", new BigDecimal(payContext.getCoupon().getDeductPrice()).divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP));
                //实际支付的价格
                properties.put("pay_money", new BigDecimal(payContext.getCoupon().getShouldPay()).divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP));
                properties.put("is_coupon", true);
                properties.put("coupon_name", payContext.getCoupon().getCouponName());
                properties.put("coupon_id", payContext.getCoupon().getCouponId());
                //面值
                properties.put("par_value", new BigDecimal(payContext.getCoupon().getCouponPar()).divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP));
            } else {
                // Without an applicable coupon, the full price is reported as paid and is_coupon
                // mirrors hasCoupon, even though no discount was applied.
                properties.put("pay_money", payContext.getParams().price);
                properties.put("is_coupon", hasCoupon);
            }
            // has_valid_coupon always mirrors hasCoupon; when it is true and a coupon exists,
            // coupon_id is written again, which replaces any value from the coupon branch with the
            // same id.
            properties.put("has_valid_coupon", hasCoupon);
            if(hasCoupon && payContext.getCoupon() != null) {
                properties.put("coupon_id", payContext.getCoupon().getCouponId());
            }
            properties.put("current_sdk_coin_state", currentSdkCoinState);
            // sdkChannel must be non-null here because getName is called on it, and a
            // NullPointerException is not handled by the JSONException catch.
            properties.put("payment_method", sdkChannel.getName());
            UniversalSensorsDataAPI.sharedInstance().track("InGamePaymentOrder", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void trackInGameMixPaymentOrder(FragmentActivity activity,PayContext payContext, SDKChannelEnum sdkChannel, int payMode) {

        // Uses the same guard as the single-channel order, so payMode 2 or a missing context or
        // params skips the event.
        if (payContext == null || payContext.getParams() == null || payMode == 2) {
            return;
        }
        try {
            JSONObject properties = new JSONObject();
            if (activity instanceof BaseSdkActivity) {
                PayContext activityPayContext=((BaseSdkActivity)activity).payOrder;
                if(activityPayContext != null && activityPayContext.getParams() != null) {
                    properties.put("goods_type", activityPayContext.getParams().goodsType);
                }
            }
            properties.put("order_id", payContext.getParams().orderId);
            // Mixed payments record the cash part with fixed values: is_coupon is false, and
            // pay_money equals pay_sum_money, both set to the order price.
            properties.put("product_type","混合支付现金支付");
            properties.put("pay_sum_money", payContext.getParams().price);
            properties.put("pay_money", payContext.getParams().price);
            properties.put("is_coupon", false);
            properties.put("payment_method", sdkChannel.getName());
            UniversalSensorsDataAPI.sharedInstance().track("InGameMixPaymentOrder", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /****************************************** 用户游戏行为 **************************************************************/

    public static void trackFunctionPageView(String functionPageType) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("function_page_type", functionPageType);
            UniversalSensorsDataAPI.sharedInstance().track("FunctionPageView", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void trackFunctionButtonClick(String buttonPageType, String buttonType) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("button_page_type", buttonPageType);
            properties.put("button_type", buttonType);
            UniversalSensorsDataAPI.sharedInstance().track("FunctionButtonClick", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every argument is copied one-to-one into a snake_case property, with nothing validated or
     * derived, so null strings and zero values are sent as given.
     */
    public static void trackGameEventInfo(
            String eventType,
            String accountId,
            String roleId,
            String roleName,
            long roleLevel,
            String serverId,
            String serverName,
            String roleType,
            String partyName,
            long powerNum,
            long gameVipLevel,
            long gameMoney) {
        try {
            JSONObject properties = new JSONObject();

            properties.put("event_type", eventType);
            properties.put("account_id", accountId);
            properties.put("role_id", roleId);
            properties.put("role_name", roleName);
            properties.put("role_level", roleLevel);
            properties.put("server_id", serverId);
            properties.put("server_name", serverName);
            properties.put("role_type", roleType);
            properties.put("party_name", partyName);
            properties.put("power_num", powerNum);
            properties.put("game_vip_level", gameVipLevel);
            properties.put("game_money", gameMoney);
            UniversalSensorsDataAPI.sharedInstance().track("GameEventInfo", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void trackQRCodeLoading(FragmentActivity activity,boolean isLoadQrSuccess, String qrType) {
        try {
            JSONObject properties = new JSONObject();
            // goods_type follows the same payOrder lookup on a BaseSdkActivity as the payment
            // events, and is left out for any other activity.
            if (activity instanceof BaseSdkActivity) {
                PayContext payContext=((BaseSdkActivity)activity).payOrder;
                if(payContext != null && payContext.getParams() != null) {
                    properties.put("goods_type", payContext.getParams().goodsType);
                }
            }
            properties.put("is_load_qr_success", isLoadQrSuccess);
            properties.put("qr_type", qrType);
            UniversalSensorsDataAPI.sharedInstance().track("QRCodeLoading", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void trackMuCoinPayPassword(FragmentActivity activity, boolean isInputPassword) {
        try {
            JSONObject properties = new JSONObject();
            if (activity instanceof BaseSdkActivity) {
                PayContext payContext=((BaseSdkActivity)activity).payOrder;
                if(payContext != null && payContext.getParams() != null) {
                    properties.put("goods_type", payContext.getParams().goodsType);
                }
            }
            // Only whether a password was entered is recorded, not the password itself.
            properties.put("is_input_password", isInputPassword);
            UniversalSensorsDataAPI.sharedInstance().track("EnterMuCoinPayPassword", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * vipLevel comes from the caller rather than being looked up from DataManager as in
     * trackGameLogout.
     */
    public static void trackFeedBackEntryClick(String fbEntry, int vipLevel) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("fb_entry", fbEntry);
            properties.put("vip_level", vipLevel);
            UniversalSensorsDataAPI.sharedInstance().track("FeedBackEntryClick", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
