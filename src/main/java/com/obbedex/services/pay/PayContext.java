/*
 * Holds the state of one payment: the caller's parameters read from an Intent, an optional order
 * returned by the server, the login captured at construction, the chosen coupon and pay mode, and
 * flags for progress and callback handling. Building from an Intent parses PayParams and then
 * stamps the device id and key from DataManager. isReady checks the five required fields.
 * setOrderDetail builds a separate orderParams, and syncOrderToParams copies its order fields over
 * the caller's, so it must run after setOrderDetail. pendingCheck starts false and is
 * package-visible so pay code can raise it before calling the SDK and clear it through
 * resetPending.
 */
package com.obbedex.services.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obbedex.services.api.envelope.CouponsChoiceEnvelope;
import com.obbedex.services.api.envelope.MixPayOrderEnvelope;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.DeviceInfo;
import com.obbedex.services.data.bean.LoginInfo;

/**
 * 维护支付过程中的状态信息
 */
public class PayContext {

    private PayParams params; // 外部参数
    private PayParams orderParams; // 创单参数
    private LoginInfo loginInfo; // 登录信息
    private boolean payInProgress; // 支付中
    boolean pendingCheck; // 是否继续处理支付回调
    private String extraInfo = "";
    private CouponsChoiceEnvelope.Order coupon = null;
    /**
     * -1 means no mode chosen yet; getPayModeName maps it, and any value other than 0, 1 or 2, to
     * "empty".
     */
    private int payMode = -1;

    /**
     * Overwrites deviceId and deviceKey on the given params, setting both to null when DataManager
     * has no device info; loginInfo is a snapshot taken here and is not refreshed later.
     */
    private PayContext(PayParams params) {
        this.params = params;
        DeviceInfo di = DataManager.getInstance().getDeviceInfo();
        this.params.deviceId = di == null ? null : di.deviceId;
        this.params.deviceKey = di == null ? null : di.deviceKey;
        this.loginInfo = DataManager.getInstance().getCurrentLogin();
        pendingCheck = false;
    }

    public PayContext(Intent intent) {
        this(new PayParams().parseIntent(intent));
    }

    public PayParams getParams() {
        return params;
    }

    public PayParams getOrderParams() {
        return orderParams;
    }

    public void clearOrder() {
        orderParams = null;
    }

    /**
     * Precondition: setOrderDetail has run and clearOrder has not run since, otherwise reading
     * orderParams throws NullPointerException. Only the five order fields are replaced; serverId,
     * roleId, customData and the coin fields keep the caller's values.
     */
    public PayParams syncOrderToParams() {
        params.orderId = orderParams.orderId;
        params.productId = orderParams.productId;
        params.productName = orderParams.productName;
        params.price = orderParams.price;
        params.notifyUrl = orderParams.notifyUrl;
        return params;
    }

    public void setOrderDetail(MixPayOrderEnvelope.OrderDetail order) {
        orderParams = new PayParams();

        orderParams.orderId = order.orderId;
        // productId and product_price are turned into text with String.valueOf so they fit the
        // String fields that isComplete and the pay call read.
        orderParams.productId = String.valueOf(order.productId);
        orderParams.productName = order.productName;
        orderParams.price = String.valueOf(order.product_price);
        orderParams.notifyUrl = order.notifyUrl;
    }

    public boolean isPayInProgress() {
        return payInProgress;
    }

    public void setPayInProgress(boolean payInProgress) {
        this.payInProgress = payInProgress;
    }

    /**
     * False when any of orderId, productId, productName, price or notifyUrl is null or empty; the
     * other fields are optional.
     */
    public boolean isReady() {
        return params != null && params.isComplete();
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public int getPayMode() {
        return payMode;
    }

    public String getPayModeName() {
        switch (payMode) {
            case 0:
                return "mode_coupon";
            case 1:
                return "mode_sdk_coin";
            case 2:
                return "mode_nothing";
            default:
                return "empty";
        }
    }

    public void setPayMode(int mode) {
        payMode = mode;
    }

    public CouponsChoiceEnvelope.Order getCoupon() {
        return coupon;
    }

    /**
     * A coupon object whose id is null or empty counts as no coupon.
     */
    public boolean hasCoupon() {
        return coupon != null && !TextUtils.isEmpty(coupon.getCouponId());
    }

    void setCoupon(CouponsChoiceEnvelope.Order coupon) {
        this.coupon = coupon;
    }

    void resetPending() {
        pendingCheck = false;
    }

    /**
     * 外部传入的支付参数
     */
    public static class PayParams {
        public String orderId; // 游戏订单号
        public String productId; // 商品id，游戏指定的id
        public String productName; // 商品名称
        public String price; // 商品价格
        public String notifyUrl; // 支付结果回调地址
        public String customData; // 游戏保存字段
        public String serverId; // 区服id
        public String roleId; // 角色id
        public String deviceId; // 设备id
        public String deviceKey; // 设备key

        public String payResultTitle;//支付结果页面标题
        public String payResultContent;//支付结果页面内容
        public String goodsType = "game_product";//商品类型

        // ------------ 定制渠道接入 ------------
        public int payCoin; // 该商品需要多少代币
        public int freeCoin; // 当前使用的免费代币数量
        public int coinBalance; // 代币余额
        public int customRechargeAmount; // 定制渠道充值金额

        /**
         * Fills this instance from Intent extras and returns it so the constructor can chain it; a
         * missing string extra leaves its field null, and pay_coin and free_coin default to 0.
         */
        PayParams parseIntent(Intent intent) {
            orderId = intent.getStringExtra("app_order_id");
            productId = intent.getStringExtra("product_id");
            productName = intent.getStringExtra("product_name");
            price = intent.getStringExtra("price");
            notifyUrl = intent.getStringExtra("callback_url");
            customData = intent.getStringExtra("custom_data");
            serverId = intent.getStringExtra("server_id");
            roleId = intent.getStringExtra("role_id");

            // 定制渠道接入
            payCoin = intent.getIntExtra("pay_coin", 0);
            freeCoin = intent.getIntExtra("free_coin", 0);
            // These two arrive as text and are parsed only when non-empty; since both parses share
            // one try, a non-numeric coin_balance leaves both fields at 0, e.g. "12a" stops before
            // custom_recharge_amount is read.
            String coinBalance = intent.getStringExtra("coin_balance");
            String customRechargeAmount = intent.getStringExtra("custom_recharge_amount");
            try {
                if (!TextUtils.isEmpty(coinBalance)) {
                    this.coinBalance = Integer.parseInt(coinBalance);
                }
                if (!TextUtils.isEmpty(customRechargeAmount)) {
                    this.customRechargeAmount = Integer.parseInt(customRechargeAmount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //获取payResultTitle、payResultContent和goodsType
            Bundle customOtherData = intent.getBundleExtra("custom_other_data");
            // goodsType keeps "game_product" only when no custom_other_data bundle is sent; with a
            // bundle it takes whatever goods_type holds there.
            if (customOtherData != null) {
                payResultTitle = customOtherData.getString("pay_result_title");
                payResultContent = customOtherData.getString("pay_result_content");
                goodsType = customOtherData.getString("goods_type");
            }


            return this;
        }

        boolean isComplete() {
            // 必填参数 -- 检查
            return !anyEmpty(orderId, productId, productName, price, notifyUrl);
        }

        /**
         * A null varargs array also counts as empty, so the check fails closed.
         */
        private boolean anyEmpty(String... args) {
            if (args == null) {
                return true;
            }
            for (String arg : args) {
                if (TextUtils.isEmpty(arg)) {
                    return true;
                }
            }
            return false;
        }
    }

}
