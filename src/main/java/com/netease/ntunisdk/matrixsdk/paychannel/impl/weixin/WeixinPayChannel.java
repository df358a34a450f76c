/*
 * Implements the Weixin payment channel. channelPay first has the base class create a matrix
 * order, then sends the returned order to native app pay, QR pay or H5 pay according to the
 * channel. Native pay turns the order's query-string parameters into a PayReq and sends it through
 * the IWXAPI built in channelInit; the result comes back later through weixinPayCallBack, called
 * by the entry activity. QR pay either shows its own bitmap dialog or hands the raw QR content to
 * the caller and polls the order status. H5 pay tries the external pay controller first; otherwise
 * it opens a WebViewDialog, and onResume dismisses that dialog and queries the order for the final
 * result. The callback, order and context of the latest payment live in fields, so each new
 * payment overwrites them.
 */
package com.netease.ntunisdk.matrixsdk.paychannel.impl.weixin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.obbedex.services.core.MPayController;
import com.netease.ntunisdk.matrixsdk.api.SDKChannelEnum;
import com.netease.ntunisdk.matrixsdk.api.SDKInitCallBack;
import com.netease.ntunisdk.matrixsdk.api.SDKPayCallBack;
import com.netease.ntunisdk.matrixsdk.api.SDKPayConfig;
import com.netease.ntunisdk.matrixsdk.api.SDKQrStatusCallBack;
import com.netease.ntunisdk.matrixsdk.base.SdkLog;
import com.netease.ntunisdk.matrixsdk.base.utils.ImageUtils;
import com.netease.ntunisdk.matrixsdk.paychannel.ChannelBase;
import com.netease.ntunisdk.matrixsdk.paychannel.ICreateOrderCallBack;
import com.netease.ntunisdk.matrixsdk.paychannel.IQueryOrderCallBack;
import com.netease.ntunisdk.matrixsdk.paychannel.entity.CreateOrderResEntity;
import com.netease.ntunisdk.matrixsdk.paychannel.entity.QueryOrderResEntity;
import com.netease.ntunisdk.matrixsdk.paychannel.ui.WebViewDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinPayChannel extends ChannelBase {

    /**
     * Order of the current H5 payment; onResume matches query results against its matrixOrderId
     * and appOrderId.
     */
    private CreateOrderResEntity mOrderResEntity;
    /**
     * Set only once the order has been created; weixinPayCallBack and onResume report through it,
     * so a later channelPay replaces the target of any pending result.
     */
    private SDKPayCallBack payCallBack;
    /**
     * Created in channelInit and used by weixinAppPay without a null check, so init must run
     * before an app payment.
     */
    private IWXAPI api;
    /**
     * Makes repeated channelInit calls return without recreating the API or reporting init again.
     */
    private boolean hasInit = false;
    /**
     * Passed to WXAPIFactory when the API is created in channelInit.
     */
    private String appId = "YOUR_WEIXIN_APP_ID";

    /**
     * Context of the H5 payment, reused by onResume to deliver the result.
     */
    private Context mContext;
    /**
     * Non-null only while the H5 page is open; onResume treats a non-null value as the user's
     * return from paying.
     */
    private WebViewDialog mH5Dialog;  // 微信H5支付弹出web对话框，返回后通知用户支付结果

    @Override
    public void channelInit(final Context context, SDKInitCallBack initCallBack) {
        if (hasInit) {
            return;
        }
        api = WXAPIFactory.createWXAPI(context, appId, false);
        SdkLog.d("weixin pay init callback, code:1");
        // Init always reports code 1 with an empty message, and hasInit is set only after the
        // callback returns.
        initCallBack(context, 1, "", null, initCallBack);
        hasInit = true;
    }

    /**
     * Entry point for WeixinPayEntryActivity: forwards its already-translated code to the callback
     * stored by the last channelPay.
     */
    public void weixinPayCallBack(Context context, int resultCode, String message) {
        payCallBack(context, resultCode, message, payCallBack);
    }

    @Override
    public void channelPay(final Context context,
                           final SDKChannelEnum channel,
                           final String orderId,
                           final double price,
                           final String currency,
                           final String productId,
                           final String productName,
                           final SDKPayConfig payConfig,
                           final SDKPayCallBack payCallBack,
                           final SDKQrStatusCallBack qrStatusCallBack) {
        // Dispatch happens inside the order-creation callback, so no Weixin step runs until the
        // matrix order exists; channels not listed below get no callback at all.
        createMatrixOrder(context, channel,orderId,price,currency, productId, productName, payConfig, payCallBack, new ICreateOrderCallBack() {
            @Override
            public void callBack(CreateOrderResEntity orderResEntity) {
                WeixinPayChannel.this.payCallBack = payCallBack;
                switch (channel) {
                    case WEIXINAPPPAY:
                        weixinAppPay(context, orderResEntity, payCallBack);
                        break;
                    case WEIXINQRPAY:
                        // Without a status callback the SDK shows its own QR dialog; with one, the
                        // raw QR content goes to the caller and the status is polled.
                        if(null == qrStatusCallBack){
                            SdkLog.d("weixinQrPay...");
                            weixinQrPay(context, orderResEntity, payCallBack);
                        }
                        else{

                            SdkLog.d("weixinQrPayByCall...");
                            weixinQrPayByCall(context, orderResEntity, payCallBack,qrStatusCallBack);
                        }
                        break;
                    case WEIXINH5PAY:
                        weixinH5Pay(context, orderResEntity, payCallBack);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /** 微信原生支付*/
    private void weixinAppPay(Context context, CreateOrderResEntity orderResEntity, SDKPayCallBack payCallBack) {
        // orderInfo is a query string such as appId=a&prepayId=p&sign=s. Each pair splits at its
        // first '=', so a value may itself contain '='. Pairs without '=' and unknown keys are
        // skipped.
        if (TextUtils.isEmpty(orderResEntity.orderInfo)) {
            payCallBack(context, 0, "支付参数错误", "", payCallBack);
        } else {
            PayReq payReq = new PayReq();
            SdkLog.d("orderResEntity.orderInfo:" + orderResEntity.orderInfo);
            String[] arrParam = orderResEntity.orderInfo.split("&");
            for (String param : arrParam) {
                if (param.contains("=")) {
                    String key = param.substring(0, param.indexOf("="));
                    String value = param.substring(param.indexOf("=") + 1);
                    if ("appId".equals(key)) {
                        payReq.appId = value;
                    } else if ("nonceStr".equals(key)) {
                        payReq.nonceStr = value;
                    } else if ("package".equals(key)) {
                        payReq.packageValue = value;
                    } else if ("partnerId".equals(key)) {
                        payReq.partnerId = value;
                    } else if ("prepayId".equals(key)) {
                        payReq.prepayId = value;
                    } else if ("timeStamp".equals(key)) {
                        payReq.timeStamp = value;
                    } else if ("sign".equals(key)) {
                        payReq.sign = value;
                    }
                }
            }
            // Only the launch happens here; the outcome arrives later, through
            // WeixinPayEntryActivity.onResp and weixinPayCallBack.
            api.sendReq(payReq);
        }
    }

    /** 微信二维码支付*/
    private void weixinQrPay(Context context, CreateOrderResEntity orderResEntity, SDKPayCallBack payCallBack) {
        // An empty orderInfo fails with code 0 before any bitmap is built.
        if (TextUtils.isEmpty(orderResEntity.orderInfo)) {
            SdkLog.e("生成二维码失败");
            payCallBack(context, 0, "生成二维码失败", "", payCallBack);
            return;
        }
      //获取二维码尺寸
        int width  = 200;
        int  height = 200;
        // Size defaults to 200x200, and the payConfig extra JSON can override either side. For
        // example, {"width":300} gives 300x200. Malformed JSON is ignored and keeps the defaults.
        SDKPayConfig payConfig = orderResEntity.payConfig;
        if(null != payConfig) {
            String payConfigExtra = orderResEntity.payConfig.getExtra();
            if (!TextUtils.isEmpty(payConfigExtra)) {
                try {
                    JSONObject payExtInfo = new JSONObject(payConfigExtra);
                    width = payExtInfo.optInt("width", width);
                    height = payExtInfo.optInt("height", height);
                }catch (JSONException e) {
                }
            }
        }
        SdkLog.i("weixinQrPay : width = " + width + ",height = " + height);
        Bitmap qrBitmap = ImageUtils.createQRBitmapFromStr(orderResEntity.orderInfo, width, height);

        // A null bitmap from ImageUtils is reported as failure, so no empty dialog is shown.
        if(null == qrBitmap) {
            SdkLog.e("生成二维码图片失败");
            payCallBack(context, 0, "生成二维码图片失败", "", payCallBack);
            return;
        }
        showQrDialog(context, qrBitmap, orderResEntity,payCallBack);
    }
    //不会弹出show dailog，回调给应用
    private void weixinQrPayByCall(Context context, CreateOrderResEntity orderResEntity, SDKPayCallBack payCallBack,SDKQrStatusCallBack statusCallBack) {
        if (TextUtils.isEmpty(orderResEntity.orderInfo)) {
            SdkLog.e("生成二维码失败");
            payCallBack(context, 0, "生成二维码失败", "", payCallBack);
            return;
        }
        // Code 4 carries the QR content as its fourth argument so the caller can render it; status
        // polling starts right after.
        payCallBack(context, 4, "获取二维码信息成功", orderResEntity.orderInfo, payCallBack);
        queryMatrixOrderStatusByCall(context, orderResEntity, payCallBack,statusCallBack);
    }

    /** 微信H5支付*/
    private void weixinH5Pay(Context context, CreateOrderResEntity orderResEntity, SDKPayCallBack payCallBack) {

        if (TextUtils.isEmpty(orderResEntity.orderInfo)) {
            SdkLog.e("获取mweb_url失败");
            payCallBack(context, 0, "获取mweb_url失败", "", payCallBack);
            return;
        }

        // The external pay controller is tried first. If it accepts the request, the method
        // returns and onResult reports the result. If it refuses or throws, control falls through
        // to the WebView path.
        if(MPayController.isPaySupported()) {
            try {
                JSONObject payRequest = new JSONObject();
                payRequest.put("m", "payH5");
                payRequest.put("url", orderResEntity.orderInfo);

                if(MPayController.payWithCallback(payRequest.toString(), new MPayController.PayCallback() {
                    @Override
                    public void onResult(int code, String result) {
                        // 将外部支付结果码转换为SDK结果码
                        int sdkCode = 0;
                        // External codes map as follows: 0 to 1, 10 to 2 and 12 to 3. Any other
                        // code stays 0.
                        if (code == 0) {
                            sdkCode = 1;
                        } else if (code == 10) {
                            sdkCode = 2;
                        } else if (code == 12) {
                            sdkCode = 3;
                        }
                        payCallBack(context, sdkCode, result, payCallBack);
                    }
                })) {
                    return;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        // The WebView path needs the Weixin app installed and an Activity context, because the
        // dialog runs on that activity's UI thread.
        if (!isWeixinAvilible(context)) {
            SdkLog.e("未安装微信");
            payCallBack(context, 0, "未安装微信", "", payCallBack);
            return;
        }

        final String mwebUrl = orderResEntity.orderInfo;
        if (!(context instanceof Activity)) {
            SdkLog.w("context must be Activity");
            payCallBack(context, 0, "context must be Activity", "", payCallBack);
            return;
        }
        /** 打开微信H5支付页面 */
        SdkLog.d("mwebUrl : " + mwebUrl);

        // 使用自定义的Dialog打开微信H5支付，返回后通知用户支付结果
        mContext = context;
        // Saved for onResume, which queries this order after the dialog closes.
        mOrderResEntity = orderResEntity;
        final Activity activity = (Activity) context;
        // Posted with runOnUiThread, so the dialog is built on the UI thread whichever thread runs
        // this callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkLog.d("show weixinH5 Dialog...");
                mH5Dialog = new WebViewDialog(activity, mwebUrl);
                mH5Dialog.show();
            }
        });
    }

    @Override
    public void onResume() {
        // The dialog is dismissed and the field cleared before the query, so a later resume does
        // not query the same order again.
        if (mH5Dialog != null) {
            mH5Dialog.dismiss();
            mH5Dialog = null;

            queryMatrixOrder(mOrderResEntity, new IQueryOrderCallBack() {
                @Override
                public void callBack(List<QueryOrderResEntity> orderResEntityList) {
                    SdkLog.d("orderResEntityList size :" + (orderResEntityList == null ? 0 : orderResEntityList.size()));
                    // A null or empty query result is reported as unknown (code 2), not as
                    // failure.
                    if (orderResEntityList == null || orderResEntityList.isEmpty()) {
                        payCallBack(mContext, 2, "支付结果未知", "", payCallBack);
                        return;
                    }

                    boolean isExist = false;
                    for (QueryOrderResEntity order : orderResEntityList) {
                        // Only the entry whose two ids both match counts. Status 4 maps to 1; 3
                        // and 2 map to 0; -1 maps to 2; 0 maps to 3. A matching order with any
                        // other status sends no callback but still counts as found.
                        if (mOrderResEntity.matrixOrderId.equals(order.matrixOrderId)
                                && mOrderResEntity.appOrderId.equals(order.appOrderId)) {
                            // 4:表示订单成功，3:表示订单失败，2:表示支付超时
                            if (4 == order.status) {
                                payCallBack(mContext, 1, "支付成功", "", payCallBack);
                            } else if (3 == order.status) {
                                payCallBack(mContext, 0, "支付失败", "", payCallBack);
                            } else if (2 == order.status) {
                                payCallBack(mContext, 0, "支付超时", "", payCallBack);
                            } else if (-1 == order.status) {// 未知
                                payCallBack(mContext, 2, "支付结果未知", "", payCallBack);
                            } else if (order.status == 0) {// 视为取消
                                payCallBack(mContext, 3, "支付取消", "", payCallBack);
                            }
                            isExist = true;
                            break;
                        }
                    }

                    // When no order matches, the result is reported as unknown.
                    if (!isExist) {
                        payCallBack(mContext, 2, "支付结果未知", "", payCallBack);
                    }
                }
            });
        }
    }

    /** 需要判断微信是否安装*/
    private boolean isWeixinAvilible(Context context) {
        // Scans every installed package for the Weixin package name; a null list counts as not
        // installed.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                String packageName = installedPackages.get(i).packageName;
                if (packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }

        return false;
    }
}
