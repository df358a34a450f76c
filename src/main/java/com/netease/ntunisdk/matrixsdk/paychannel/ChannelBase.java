/*
 * Payment channels share this base, which builds the server's order endpoints from the init
 * config, creates an order with a signed POST and later reads its status with signed GET requests.
 * setSDKInitConfig has to run first, because both endpoint URLs are built only there. A subclass
 * calls createMatrixOrder, receives the server's order through ICreateOrderCallBack, and can then
 * show a QR dialog or poll directly. Polling runs in rounds: each round waits 5 seconds on a new
 * thread, queries the order and either reports a final result or schedules the next round on the
 * UI thread. The static LoginInfoEntity fields supply the user id and token for every request.
 * Results reach the app through payCallBack on the UI thread.
 */
package com.netease.ntunisdk.matrixsdk.paychannel;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.netease.ntunisdk.matrixsdk.api.SDKChannelEnum;
import com.netease.ntunisdk.matrixsdk.api.SDKInitCallBack;
import com.netease.ntunisdk.matrixsdk.api.SDKInitConfig;
import com.netease.ntunisdk.matrixsdk.api.SDKPayCallBack;
import com.netease.ntunisdk.matrixsdk.api.SDKPayConfig;
import com.netease.ntunisdk.matrixsdk.api.SDKQrStatusCallBack;
import com.netease.ntunisdk.matrixsdk.base.SdkLog;
import com.netease.ntunisdk.matrixsdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.matrixsdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.matrixsdk.loginchannel.LoginInfoEntity;
import com.netease.ntunisdk.matrixsdk.paychannel.entity.CreateOrderResEntity;
import com.netease.ntunisdk.matrixsdk.paychannel.entity.OrderResEntity;
import com.netease.ntunisdk.matrixsdk.paychannel.entity.QueryOrderResEntity;
import com.netease.ntunisdk.matrixsdk.paychannel.ui.QRDialog;
import com.netease.yofun.support.HmacSigner;
import com.obbedex.services.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付渠道的基类
 */

public abstract class ChannelBase implements IChannel {

    /**
     * SDK初始化配置
     */
    protected SDKInitConfig initConfig;

    /**
     * 创建matrix order地址
     */
    private String createOrderUrl;

    /**
     * 查询订单地址
     */
    private String queryOrderUrl;

    /**
     * The create URL keeps a literal {userid} placeholder that is filled on each request. The
     * query URL ends in a slash so that an order id can be appended. With app id 7 the two paths
     * become /sdk/apps/7/users/{userid}/matrix_orders and /sdk/apps/7/orders/.
     */
    @Override
    public void setSDKInitConfig(SDKInitConfig initConfig) {
        SdkLog.d("initConfig:" + initConfig);
        this.initConfig = initConfig;

        //创建matrix订单地址 https://{host}/sdk/apps/{appid}/users/{userid}/matrix_orders
        this.createOrderUrl = String.format("https://%s/sdk/apps/%s/users/{userid}/matrix_orders", initConfig.getHost(), initConfig.getAppId());
        //查询matrix订单地址 https://{host}/sdk/apps/{appid}/orders/{matrixOrderId}
        this.queryOrderUrl = String.format("https://%s/sdk/apps/%s/orders/", initConfig.getHost(), initConfig.getAppId());
    }

    /**
     * Lifecycle hooks are empty here, and channel subclasses may override them.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     * Delivers the init result on the UI thread. context must be an Activity because it is cast to
     * one. A null callback only logs an error.
     */
    public void initCallBack(Context context, final int code, final String msg, final SDKChannelEnum[] failChannel, final SDKInitCallBack sdkInitCallBack) {
        if (null != sdkInitCallBack) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SdkLog.d("init callback, code:" + code + ",msg:" + msg);
                    sdkInitCallBack.initCallBack(code, msg, failChannel);
                }
            });
        } else {
            SdkLog.e("please set SDKInitCallBack...");
        }
    }

    /**
     * Reports a payment result with an empty order info string.
     */
    public void payCallBack(final Context context, final int code, final String msg, final SDKPayCallBack sdkPayCallBack) {
        payCallBack(context, code, msg, "", sdkPayCallBack);
    }

    /**
     * Delivers a payment result on the UI thread of context, which must be an Activity. This class
     * uses code 1 for success, 0 for failure, 2 for an unknown result and 3 for a user cancel.
     */
    public void payCallBack(final Context context, final int code, final String msg, final String orderInfo, final SDKPayCallBack sdkPayCallBack) {
        if (null != sdkPayCallBack) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SdkLog.d("pay callback, code:" + code + ",msg:" + msg);
                    sdkPayCallBack.payCallBack(code, msg, orderInfo);
                }
            });
        } else {
            SdkLog.e("please set SDKPayCallBack...");
        }
    }

    /**
     * True only when both the user id and the login token are non-empty. TextUtils.isEmpty treats
     * null and "" alike, so either one counts as not logged in.
     */
    protected boolean hasLogin() {
        return !TextUtils.isEmpty(LoginInfoEntity.userId) && !TextUtils.isEmpty(LoginInfoEntity.loginToken);
    }

    /**
     * 创建matrix order
     * @param context
     * @param channel
     * @param orderId
     * @param orderPrice
     * @param currency
     * @param productId
     * @param productName
     * @param payConfig
     * @param sdkPayCallBack
     * @param iCreateOrderCallBack
     */
    protected void createMatrixOrder(final Context context, SDKChannelEnum channel, final String orderId, double orderPrice, String currency,  String productId, String productName, final SDKPayConfig payConfig, final SDKPayCallBack sdkPayCallBack, final ICreateOrderCallBack iCreateOrderCallBack) {
        // Posts the order and calls iCreateOrderCallBack only when the reply carries code 1000.
        // Every failure path shown here, from the missing login through bad parameters to a bad or
        // empty reply, reports code 0 through sdkPayCallBack instead.
        SdkLog.d("create matrix order...");
        // Checked before anything is built, so no request goes out without credentials; the user
        // id also fills the URL placeholder below.
        if (!hasLogin()) {
            SdkLog.e("please login first");
            payCallBack(context, 0, "没有登陆成功", "", sdkPayCallBack);
            return;
        }

        // org.json's put removes a key when the value is null. A channel with no pay method or
        // mode mapping, or null coupons, therefore leaves that key out of the body.
        final JSONObject postBody = new JSONObject();
        try {
            postBody.put("platform", "ad");
            postBody.put("app_channel", initConfig.getAppChannel());
            postBody.put("sdk_version", initConfig.getSdkVersion());
            postBody.put("deviceid", DeviceUtils.getDeviceId(context));
            postBody.put("device_name", DeviceUtils.getDeviceModel());
            postBody.put("app_orderid", orderId);
            // put with a double throws JSONException for a NaN or infinite price, and that lands
            // in the catch below.
            postBody.put("order_price", orderPrice);
            postBody.put("order_currency", currency);
            postBody.put("pay_method", getPayMethod(channel));
            postBody.put("pay_mode", getPayMode(channel));
            postBody.put("productid", productId);
            postBody.put("product_name", productName);
            postBody.put("product_count", payConfig.getProductCount());
            postBody.put("serverid", payConfig.getServerId());
            postBody.put("roleid", payConfig.getRoleId());
            postBody.put("reserved", payConfig.getReserved());
            String extra = payConfig.getExtra();
            // extra is sent only when it has content; null, an empty string and the empty object
            // text "{}" are all left out.
            if (!TextUtils.isEmpty(extra) && !"{}".equals(extra)) {
                postBody.put("extra", extra);
            }
            postBody.put("notify_url", payConfig.getNotifyUrl());
            Object coupons = payConfig.getCoupons();
            // coupons may be a JSON object, a JSON array or a string, and it is stored as given; a
            // string stays a string value and is not parsed.
            if (coupons instanceof JSONObject) {
                postBody.put("coupons", (JSONObject)coupons);
            } else if (coupons instanceof JSONArray) {
                postBody.put("coupons", (JSONArray)coupons);
            } else if (coupons instanceof String) {
                postBody.put("coupons", (String)coupons);
            } else {
                postBody.put("coupons", coupons);
            }
            long expiredTime = payConfig.getExpiredTime();
            // An expiry of zero or less means none, so the key is omitted.
            if (expiredTime > 0) {
                postBody.put("expired_time", expiredTime);
            }
            postBody.put("product_type", payConfig.getProductType());

        } catch (JSONException e) {
            // Any rejected value stops the call before a request is queued and reports code 0,
            // asking the caller to check the pay parameters.
            SdkLog.e("JSONException:" + e.getMessage());
            payCallBack(context, 0, "请检查支付参数", "", sdkPayCallBack);
            return;
        }

        //替换createOrderUrl中的用户id
        final String createUrl = createOrderUrl.replace("{userid}", LoginInfoEntity.userId);
        // createUrl is rebuilt on every call from the current userId, so after a new login the
        // request targets the new user's path.
        SdkLog.d(String.format("/createMatrixOrder url=%s, body=%s", createUrl, postBody.toString()));

        HTTPQueue.QueueItem qItem = HTTPQueue.NewQueueItem();
        qItem.method = "POST";
        qItem.url = createUrl;
        qItem.bSync = true;
        qItem.leftRetry = 0;
        // The body set here must be the same text that is signed below; both come from the same
        // postBody, which is not changed in between.
        qItem.setBody(postBody.toString());

        qItem.transParam = "MATRIX_CREATEORDER_KEY";


        Map<String, String> headers = new HashMap<String, String>();
        try {
            // The signed string is the method, then the path after the host, then the body. For
            // user u1 and app id 7 it reads POST/sdk/apps/7/users/u1/matrix_orders followed by the
            // JSON text. It is signed with HMAC-SHA256 keyed by the app key and written as hex.
            String str2sign = "POST" + createUrl.substring(createUrl.indexOf(initConfig.getHost()) + initConfig.getHost().length()) + postBody.toString();
            SdkLog.d("str2sign:" + str2sign);
            headers.put("X-Client-Sign", HmacSigner.hmacSha256Hex(initConfig.getAppKey(), str2sign));
        } catch (Exception e) {
            // If signing fails, only the signature header is missing; the request is still sent.
            SdkLog.d("hmacSHA256Signature exception:" + e.getMessage());
        }
        // The token header is added only when a token exists, which hasLogin has already required
        // on this path.
        if (!TextUtils.isEmpty(LoginInfoEntity.loginToken)) {
            headers.put("X-Login-Token", LoginInfoEntity.loginToken);
        }

        qItem.setHeaders(headers);

        // Every path of this handler returns false.
        qItem.callback = new HTTPCallback() {

            @Override
            public boolean processResult(String result, String errorDetail) {
                SdkLog.d("/createMatrixOrder result=" + result);

                // A null or empty result counts as no response and is reported as a failed order.
                if (TextUtils.isEmpty(result)) {
                    SdkLog.e("/createMatrixOrder no response");
                    payCallBack(context, 0, "create order fail", "", sdkPayCallBack);
                    return false;
                }

                try {
                    JSONObject obj = new JSONObject(result);
                    // optInt gives 0 when code is missing, so only an explicit 1000 counts as
                    // success.
                    int code = obj.optInt("code");
                    if (1000 == code) {
                        String msg = obj.optString("msg");
                        String matrixOrderId = obj.optString("matrix_orderid");
                        String orderInfo = obj.optString("order_info");
                        // Times are read as ints; optDouble gives NaN for a missing price.
                        int createTime = obj.optInt("create_time");
                        int expiredTime = obj.optInt("expired_time");
                        double orderPrice = obj.optDouble("order_price");
                        String orderCurrency = obj.optString("order_currency");

                        CreateOrderResEntity createOrderResEntity = new CreateOrderResEntity();
                        // appOrderId is taken from the caller's orderId, not from the reply. The
                        // pollers later match the queried orders against it.
                        createOrderResEntity.appOrderId = orderId;
                        createOrderResEntity.code = code;
                        createOrderResEntity.msg = msg;
                        createOrderResEntity.matrixOrderId = matrixOrderId;
                        createOrderResEntity.orderInfo = orderInfo;
                        createOrderResEntity.createTime = createTime;
                        createOrderResEntity.expiredTime = expiredTime;
                        createOrderResEntity.orderPrice = orderPrice;
                        createOrderResEntity.orderCurrency = orderCurrency;
                        createOrderResEntity.payConfig = payConfig;

                        // Only the created order is passed on here; no pay result is reported on
                        // this path.
                        iCreateOrderCallBack.callBack(createOrderResEntity);

                        return false;
                    }

                } catch (JSONException e) {
                    SdkLog.e("/createMatrixOrder fail:" + e.getMessage());
                }

                // Reached for any code other than 1000 and for a reply that is not valid JSON.
                payCallBack(context, 0, "create order fail", "", sdkPayCallBack);
                return false;
            }
        };

        // The create and query requests both go through the same named queue instance.
        HTTPQueue.getInstance("UniMatrixSDK").addItem(qItem);
    }



    /**
     * 查询计费订单状态
     * @param orderResEntity
     * @param iQueryOrderCallBack
     */
    protected void queryMatrixOrder(final OrderResEntity orderResEntity, final IQueryOrderCallBack iQueryOrderCallBack) {
        // Fetches the orders for one matrix order id. The handler answers iQueryOrderCallBack with
        // a non-null list on every path. The list is empty when there is no response, when the
        // code is not 1000 or when the JSON cannot be parsed.
        SdkLog.d("query matrix order...");

        // The id is appended after the trailing slash; order M1 with app id 7 gives
        // /sdk/apps/7/orders/M1.
        final String queryUrl = queryOrderUrl + orderResEntity.matrixOrderId;
        SdkLog.d(String.format("/queryMatrixOrder url=%s",  queryUrl));

        HTTPQueue.QueueItem qItem = HTTPQueue.NewQueueItem();
        qItem.method = "GET";
        qItem.url = queryUrl;
        qItem.bSync = true;
        qItem.leftRetry = 0;
        qItem.transParam = "MATRIX_QUERYORDER_KEY";


        Map<String, String> headers = new HashMap<String, String>();
        try {
            // A GET signs only the method and the path, with no body; for the example above the
            // string is GET/sdk/apps/7/orders/M1.
            String str2sign = "GET" + queryUrl.substring(queryUrl.indexOf(initConfig.getHost()) + initConfig.getHost().length());
            headers.put("X-Client-Sign", HmacSigner.hmacSha256Hex(initConfig.getAppKey(), str2sign));
        } catch (Exception e) {
            SdkLog.d("hmacSHA256Signature exception:" + e.getMessage());
        }
        if (!TextUtils.isEmpty(LoginInfoEntity.loginToken)) {
            headers.put("X-Login-Token", LoginInfoEntity.loginToken);
        }

        qItem.setHeaders(headers);

        qItem.callback = new HTTPCallback() {

            @Override
            public boolean processResult(String result, String errorDetail) {
                // The list is created before parsing so that every exit can pass it back.
                List<QueryOrderResEntity> orderResEntityList = new ArrayList<>();
                SdkLog.d("/queryMatrixOrder result=" + result);

                if (TextUtils.isEmpty(result)) {
                    SdkLog.e("/queryMatrixOrder no response");
                    iQueryOrderCallBack.callBack(orderResEntityList);
                    return false;
                }

                try {
                    JSONObject obj = new JSONObject(result);
                    int code = obj.optInt("code");
                    if (1000 == code) {
                        JSONArray array = obj.optJSONArray("orders");
                        QueryOrderResEntity queryOrderResEntity = null;
                        // A missing or empty orders array yields an empty list, and entries that
                        // are not JSON objects are skipped.
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.optJSONObject(i);
                                if (item != null) {
                                    String matrixOrderId = item.optString("matrix_orderid");
                                    String appOrderId = item.optString("app_orderid");
                                    // The pollers read status as 4 paid, 3 failed, 2 timed out and
                                    // -1 unknown; any other value means still pending.
                                    int status = item.optInt("status");
                                    int createTime = item.optInt("create_time");
                                    double orderPrice = item.optDouble("order_price");
                                    String orderCurrency = item.optString("order_currency");

                                    queryOrderResEntity = new QueryOrderResEntity();
                                    queryOrderResEntity.appOrderId = appOrderId;
                                    queryOrderResEntity.matrixOrderId = matrixOrderId;
                                    queryOrderResEntity.status = status;
                                    queryOrderResEntity.createTime = createTime;
                                    queryOrderResEntity.orderPrice = orderPrice;
                                    queryOrderResEntity.orderCurrency = orderCurrency;

                                    orderResEntityList.add(queryOrderResEntity);
                                }
                            }
                        }
                        // A successful reply with no orders still calls back, with an empty list.
                        iQueryOrderCallBack.callBack(orderResEntityList);
                        return false;
                    }

                } catch (JSONException e) {
                    SdkLog.e("/queryMatrixOrder fail:" + e.getMessage());
                }

                iQueryOrderCallBack.callBack(orderResEntityList);
                return false;
            }
        };

        HTTPQueue.getInstance("UniMatrixSDK").addItem(qItem);
    }

    /**
     * Looks up a resource id by name and type in the app's package. Resources.getIdentifier
     * returns 0 when no such resource exists.
     */
    protected int getResId(Context context, String resIdName, String resType) {
        return context.getResources().getIdentifier(resIdName, resType, context.getPackageName());
    }

    /**
     * Maps the channel to the server's pay_method. Unlisted channels return null, which drops the
     * key from the order body.
     */
    private String getPayMethod(SDKChannelEnum channel) {
        switch (channel) {
            case ALIAPPPAY:
            case ALISUPERQRPAY:
                return "alipay";
            case WEIXINAPPPAY:
            case WEIXINQRPAY:
            case WEIXINH5PAY:
                return "weixinpay";
            case EPAY:
                return "epay";
            case QQAPPPAY:
                return "qqpay";
                default:
                    return null;
        }
    }

    /**
     * Maps the channel to pay_mode. ALISUPERQRPAY, WEIXINQRPAY and WEIXINH5PAY give superqr,
     * qrcode and h5; the other listed channels give app, and any unlisted channel gives null.
     */
    private String getPayMode(SDKChannelEnum channel) {
        switch (channel) {
            case ALIAPPPAY:
                return "app";
            case ALISUPERQRPAY:
                return "superqr";
            case WEIXINAPPPAY:
                return "app";
            case WEIXINQRPAY:
                return "qrcode";
            case WEIXINH5PAY:
                return "h5";
            case EPAY:
            case QQAPPPAY:
                return "app";
            default:
                return null;
        }
    }

    /**
     * Shows the order's QR code on the UI thread, then starts polling its status. Cancelling the
     * dialog reports code 3 and closes it.
     */
    protected void showQrDialog(final Context context, final Bitmap bitmap, final CreateOrderResEntity orderResEntity, final SDKPayCallBack sdkPayCallBack) {
        // A context that is not an Activity cannot host the dialog, so the call ends with a
        // failure report and no dialog is shown.
        if (!(context instanceof Activity)) {
            SdkLog.w("context must be Activity");
            payCallBack(context, 0, "context must be Activity", "", sdkPayCallBack);
            return;
        }
        Activity activity = (Activity)context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkLog.d("showQrDialog...");
                QRDialog qrDialog = new QRDialog(activity, bitmap, new QRDialog.QRDialogOnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        SdkLog.d("dialog cancel");
                        payCallBack(context, 3, "取消支付", "", sdkPayCallBack);
                        if (null != dialog) {
                            dialog.dismiss();
                        }
                    }
                });
                // Polling has to start after show, because queryMatrixOrderStatus only continues
                // while the dialog is showing.
                qrDialog.show();
                queryMatrixOrderStatus(qrDialog, context, orderResEntity, sdkPayCallBack);
            }
        });

    }

    // 扫码枪支付
    protected void queryMatrixOrderStatusByCall(final Context context, final CreateOrderResEntity orderResEntity, final SDKPayCallBack sdkPayCallBack, final SDKQrStatusCallBack sdkQrStatusCallBack) {

        // Polls the order for the scanner flow. At the start of each round the caller decides
        // through canQueryStatus whether to go on, and a false answer ends the loop without a
        // report from here. Otherwise a new thread waits 5 seconds and queries once.
        boolean isCanQueryStatus = sdkQrStatusCallBack.canQueryStatus();

        SdkLog.d("canQueryStatus:" + isCanQueryStatus);

        if (isCanQueryStatus) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The 5-second sleep sets the poll interval; an interrupt only cuts this
                        // one wait short.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    queryMatrixOrder(orderResEntity, new IQueryOrderCallBack() {
                        @Override
                        public void callBack(List<QueryOrderResEntity> orderResEntityList) {
                            SdkLog.d("orderResEntityList size :" + orderResEntityList.size());
                            boolean hasQueryRes = false;
                            if (orderResEntityList != null && !orderResEntityList.isEmpty()) {

                                for (QueryOrderResEntity queryOrderResEntity : orderResEntityList) {
                                    // An entry counts only when both its matrix order id and its
                                    // app order id equal those of the created order.
                                    if (orderResEntity.matrixOrderId.equals(queryOrderResEntity.matrixOrderId) && orderResEntity.appOrderId.equals(queryOrderResEntity.appOrderId)) {
                                        hasQueryRes = true;
                                        // Statuses 4, 3, 2 and -1 end polling with codes 1, 0, 0
                                        // and 2; any other status schedules another round.
                                        if (4 == queryOrderResEntity.status) {
                                            // 支付完成
                                            payCallBack(context, 1, "支付成功", "", sdkPayCallBack);
                                        } else if (3 == queryOrderResEntity.status) {
                                            // 支付失败
                                            payCallBack(context, 0, "支付失败", "", sdkPayCallBack);
                                        } else if (2 == queryOrderResEntity.status) {
                                            // 支付超时
                                            payCallBack(context, 0, "支付超时", "", sdkPayCallBack);
                                        } else if (-1 == queryOrderResEntity.status) {
                                            // 支付结果未知
                                            payCallBack(context, 2, "支付结果未知", "", sdkPayCallBack);
                                        } else {
                                            // 轮询
                                            ((Activity)context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The next round starts from the UI thread. It
                                                    // re-reads canQueryStatus and spawns its own
                                                    // sleeping thread, and the loop has no limit on the
                                                    // number of rounds.
                                                    queryMatrixOrderStatusByCall(context, orderResEntity, sdkPayCallBack, sdkQrStatusCallBack);
                                                }
                                            });
                                        }
                                        // Stops at the first matching entry, so at most one result
                                        // is reported per round.
                                        break;
                                    }
                                }
                                // Orders that came back but did not match are reported as unknown
                                // (code 2), the same as an empty list.
                                if (!hasQueryRes) {
                                    payCallBack(context, 2, "支付结果未知", "", sdkPayCallBack);
                                }
                            } else {
                                payCallBack(context, 2, "支付结果未知", "", sdkPayCallBack);
                            }
                        }
                    });
                }
            }).start();
        }

    }

    /**
     * QR-dialog form of the same polling loop. It continues only while the dialog is showing, and
     * every final status dismisses the dialog before the result is reported.
     */
    private void queryMatrixOrderStatus(final QRDialog qrDialog, final Context context, final CreateOrderResEntity orderResEntity, final SDKPayCallBack sdkPayCallBack) {

        // Checked at the start of each round; once the dialog is dismissed or cancelled, no
        // further round is started from here.
        if (qrDialog.isShowing()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    queryMatrixOrder(orderResEntity, new IQueryOrderCallBack() {
                        @Override
                        public void callBack(List<QueryOrderResEntity> orderResEntityList) {
                            SdkLog.d("orderResEntityList size :" + orderResEntityList.size());
                            boolean hasQueryRes = false;
                            if (orderResEntityList != null && !orderResEntityList.isEmpty()) {

                                for (QueryOrderResEntity queryOrderResEntity : orderResEntityList) {
                                    if (orderResEntity.matrixOrderId.equals(queryOrderResEntity.matrixOrderId) && orderResEntity.appOrderId.equals(queryOrderResEntity.appOrderId)) {
                                        hasQueryRes = true;
                                        // Same status mapping as the scanner loop, with the dialog
                                        // closed before each final report.
                                        if (4 == queryOrderResEntity.status) {
                                            // 支付完成
                                            qrDialog.dismiss();
                                            payCallBack(context, 1, "支付成功", "", sdkPayCallBack);
                                        } else if (3 == queryOrderResEntity.status) {
                                            // 支付失败
                                            qrDialog.dismiss();
                                            payCallBack(context, 0, "支付失败", "", sdkPayCallBack);
                                        } else if (2 == queryOrderResEntity.status) {
                                            // 支付超时
                                            qrDialog.dismiss();
                                            payCallBack(context, 0, "支付超时", "", sdkPayCallBack);
                                        } else if (-1 == queryOrderResEntity.status) {
                                            // 支付结果未知
                                            qrDialog.dismiss();
                                            payCallBack(context, 2, "支付结果未知", "", sdkPayCallBack);
                                        } else {
                                            // 轮询
                                            ((Activity)context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The next round is entered on the UI thread, where
                                                    // isShowing is checked again before another 5-second
                                                    // wait.
                                                    queryMatrixOrderStatus(qrDialog, context, orderResEntity, sdkPayCallBack);
                                                }
                                            });
                                        }
                                        break;
                                    }
                                }
                                // No matching order, or no orders at all in the else branch below,
                                // closes the dialog and reports code 2.
                                if (!hasQueryRes) {
                                    qrDialog.dismiss();
                                    payCallBack(context, 2, "支付结果未知", "", sdkPayCallBack);
                                }
                            } else {
                                qrDialog.dismiss();
                                payCallBack(context, 2, "支付结果未知", "", sdkPayCallBack);
                            }
                        }
                    });
                }
            }).start();
        }

    }



}
