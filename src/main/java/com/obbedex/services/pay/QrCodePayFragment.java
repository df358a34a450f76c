/*
 * Runs a scan-to-pay flow. onCreateView calls startPay, which checks the current PayContext, logs
 * the valid login into the payment SDK, builds an SDKPayConfig with an optional coupon and calls
 * SDKApi pay. A callback with code 4 carries QR content, which loadQrCode turns into an image:
 * downloaded for ALIPAY_QR_CODE, or generated on a background AsyncTask for WEIXIN_QR_CODE. Other
 * codes go to onPayCallback, which shows a result screen, sets the pay status or reports
 * cancellation. The shared PayContext.pendingCheck gates all of this: startPay sets it and
 * cancelPay clears it, and once it is false the SDK callbacks are ignored and status polling
 * stops.
 */
package com.obbedex.services.pay;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.CouponsChoiceEnvelope;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.core.Availability;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.data.image.ImageLoader;
import com.obbedex.services.usercenter.recharge.OrderInfoFragment;
import com.obbedex.services.util.AnalyticsReporter;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.DebugLog;
import com.obbedex.services.util.ResourceHelper.DimenRes;
import com.obbedex.services.util.ResourceHelper.IdRes;
import com.obbedex.services.util.ResourceHelper.LayoutRes;
import com.obbedex.services.util.ResourceHelper.StringRes;
import com.obbedex.services.util.analytics.SensorsTracker;
import com.obbedex.services.view.MessageDialog;
import com.obbedex.services.view.NewTitleBarView;
import com.netease.ntunisdk.matrixsdk.api.SDKApi;
import com.netease.ntunisdk.matrixsdk.api.SDKChannelEnum;
import com.netease.ntunisdk.matrixsdk.api.SDKPayCallBack;
import com.netease.ntunisdk.matrixsdk.api.SDKPayConfig;
import com.netease.ntunisdk.matrixsdk.api.SDKQrStatusCallBack;
import com.netease.ntunisdk.matrixsdk.base.utils.ImageUtils;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ali/wechat qr pay fragment
 */
public class QrCodePayFragment extends FormFragment implements Availability {

    /**
     * Set by newInstance, and restored from the "pay_channel" argument when the fragment is
     * recreated.
     */
    private Const.PayChannel payChannel;

    private ImageView qrImage;
    private View payingView;
    private View successView;
    private View failView;

    private TextView qrHint;
    /**
     * Kept so a newer QR load or onDestroy can cancel a generation that is still running.
     */
    private AsyncTask<Void, Void, Bitmap> qrTask;

    /**
     * Read from the "PAY_TYPE" argument in startPay; 2 selects product type "point", drops
     * coupons, and sends success to the recharge screens with a buy_coin_success event.
     */
    private int purpose = 0;

    /**
     * purpose is stored under "PAY_TYPE" and payType under "pay_type"; startPay reads both back
     * with these same keys.
     */
    public static QrCodePayFragment newInstance(Const.PayChannel payChannel, int payType, int purpose) {
        QrCodePayFragment f = new QrCodePayFragment();
        Bundle args = new Bundle();
        args.putInt("PAY_TYPE", purpose);
        args.putInt("pay_type", payType);
        args.putSerializable("pay_channel", payChannel);
        f.setArguments(args);
        f.payChannel = payChannel;
        return f;
    }

    /**
     * Read from "pay_type"; a value of 1 also yields product type "point" when purpose is not 2.
     */
    private int payMethod;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("PAY_QR_CODE",": enter into pay page");
        if (payChannel == null && getArguments() != null) {
            payChannel = (Const.PayChannel) getArguments().getSerializable("pay_channel");
        }
        final View v = inflater.inflate(LayoutRes.fragmentScanPayLayout, container, false);

        // 标题栏
        NewTitleBarView titleBar = v.findViewById(IdRes.titleBarViewId);
        titleBar.hideRightButton();
        titleBar.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before cancelling, closePaymentOrder is sent for the current order when its id is
                // known; its result is ignored.
                if (activity != null && activity.payOrder != null
                        && activity.payOrder.getParams() != null
                        && !TextUtils.isEmpty(activity.payOrder.getParams().orderId)) {
                    MumuApi.getInstance().closePaymentOrder(activity.payOrder.getParams().orderId, new
                            ApiCallback<Envelope>(activity) {
                        @Override
                        public void onError(int code, String msg) {
                        }

                        @Override
                        public void onData(Envelope data) {
                        }
                    });
                }
                // cancelPay runs at once without waiting for the close request, so pendingCheck
                // drops and any later SDK callback is discarded.
                cancelPay();
            }
        });

        // 支付名称
        TextView title = v.findViewById(IdRes.payStyleNameId);
        title.setText(getString(payChannel.getTitleId()));

        // 支付二维码图片相关
        qrImage = v.findViewById(IdRes.payQrcodeId);
        payingView = v.findViewById(IdRes.payQrcodeLoadingLayoutId);
        successView = v.findViewById(IdRes.payQrcodeLoadedLayoutId);
        failView = v.findViewById(IdRes.payQrcodeLoadErrorLayoutId);
        qrHint = v.findViewById(IdRes.payQrcodeMsgId);

        // The loading view stays up until showQrBitmap or showErrorView swaps in one of the other
        // two.
        payingView.setVisibility(View.VISIBLE);
        successView.setVisibility(View.GONE);
        failView.setVisibility(View.GONE);

        // startPay runs synchronously while the view is created, so an unready order or a missing
        // login throws before the view is returned; the callback fires only for SDK code 4.
        startPay(payChannel, new Const.StringCallback() {
            @Override
            public void onResult(String s) {
                loadQrCode(s);
            }
        });

        return v;
    }

    /**
     * Throws IllegalArgumentException when there is no PayContext or isReady fails, and
     * RuntimeException when no valid login exists. purpose and payMethod are loaded here, before
     * getProductType reads them.
     */
    public void startPay(final Const.PayChannel payChannel, final Const.StringCallback callback) {
        if (activity.payOrder == null || !activity.payOrder.isReady()) {
            throw new IllegalArgumentException("pay param is invalid");
        }
        PayContext.PayParams params = activity.payOrder.getParams();

        CouponsChoiceEnvelope.Order coupon = activity.payOrder.getCoupon();
        
        if (getArguments() != null) {
            purpose = getArguments().getInt("PAY_TYPE");
            payMethod = getArguments().getInt("pay_type");
        }

        LoginInfo login = DataManager.getInstance().getValidLogin();
        if (login == null) {
            throw new RuntimeException("loginInfo should not be null in this step");
        } else {
            // The SDK session is set from the current login on every pay attempt, so a changed
            // account is picked up.
            SDKApi.getInst().login(getActivity(), login.getGameUid(), login.matrixToken);
        }

        SDKPayConfig config = new SDKPayConfig();

        // 商品数量
        config.setProductCount(1);
        // 区服
        config.setServerId(params.serverId);
        // 游戏角色id
        config.setRoleId(params.roleId);
        // 游戏商品自定义数据
        config.setReserved(params.customData);
        // 设置通知地址
        config.setNotifyUrl(params.notifyUrl);
        config.setProductType(getProductType(purpose));
        // 代金券
        if (purpose != 2 && coupon!=null && !TextUtils.isEmpty(coupon.getCouponId()) && activity.payOrder.getPayMode() == 0) {
            JSONArray couponsArray = new JSONArray();
            try {
                JSONObject couponsObject = new JSONObject();
                couponsObject.put("user_coupon_id", coupon.getCouponId());
                couponsObject.put("coupon_rebate", coupon.getDeductPrice());
                couponsArray.put(couponsObject);
            } catch (Exception e) {

            }
            config.setCoupons(couponsArray);
        }

        // Must be set before pay: both SDK callbacks check it, so without it the QR content would
        // be dropped and status polling would not run.
        activity.payOrder.pendingCheck = true; // 标记pending状态，处理支付回调

        Log.d("PAY_QR_CODE ",": call pay func");

        SDKApi.getInst().pay(getActivity(),
                Const.toSdkChannel(payChannel), // 支付渠道
                params.orderId, // 游戏订单号
                Double.valueOf(params.price), // 金额
                "CNY", // 货币类型
                params.productId, // 产品id
                params.productName, // 产品名称
                config, new SDKPayCallBack() {
                    @Override
                    public void payCallBack(int code, final String msg, String qrContent) {
                        Log.d("PAY_QR_CODE"," : payCallBack  = " + activity.payOrder.pendingCheck);

                        // After cancelPay or a close, late callbacks from the SDK are ignored
                        // here.
                        if (!activity.payOrder.pendingCheck) {
                            return;
                        }
                        // Code 4 delivers the QR content for display; every other code is routed
                        // to onPayCallback as a final or interim status.
                        if (code == 4) {
                            Log.d("PAY_QR_CODE"," : " + qrContent);
                            callback.onResult(qrContent);
                        } else {
                            DebugLog.innerDebug("other pay code: " + code);
                            onPayCallback(Const.toSdkChannel(payChannel), code, msg);
                        }
                    }
                }, new SDKQrStatusCallBack(){
                    @Override
                    public boolean canQueryStatus() {
                        DebugLog.innerDebug("canQueryStatus : " + activity.payOrder.pendingCheck);
                        // The SDK keeps querying the order status only while this returns true, so
                        // cancelPay also stops the polling.
                        return activity.payOrder.pendingCheck;
                    }
                });
    }




    public void onPayCallback(SDKChannelEnum channelEnum, int code, String msg) {
        DebugLog.innerDebug(String.format(Locale.getDefault(), "matrixSDK callback pay : [code : %d], [msg: %s]",
                code, msg));
        // The SDK channel is mapped back to a PayChannel for the result screen; the analytics at
        // the end still use the field payChannel.
        Const.PayChannel payChannel = Const.toPayChannel(channelEnum);

        SensorsTracker.trackPayApiCall(activity, code, msg);

        // Failure and success move on to a result screen, while cancel and in-progress only notify
        // the activity and leave this screen's state as it is.
        switch (code) {
            case 0: // 支付失败
                activity.showFragmentNoBackStack(PayResultFragment.newInstance(payChannel,
                        Const.PayResult.FAILED, msg));
                activity.setPayStatus(Const.PayStatus.FAILED);
                break;

            case 3:
                // 取消支付
                activity.notifyPayResult(Const.PayResult.CANCELED);
                break;

            case 1: // 支付成功

                activity.setPayStatus(Const.PayStatus.SUCCESS);
                // For purpose 2 the order id is reported only when non-empty; the next screen is
                // OrderInfoFragment if a pay password is set, else the recharge package's
                // PayResultFragment, a different class from the one in this package.
                if (purpose == 2) {
                    //上报返回购币付款成功
                    HashMap<String, Object> eventParams = new HashMap<>();
                    if (activity.payOrder!=null&&activity.payOrder.getParams()!=null&&!TextUtils.isEmpty(activity.payOrder.getParams().orderId)) {
                        eventParams.put("payment_order_id", activity.payOrder.getParams().orderId);
                    }
                    AnalyticsReporter.trackEventWithParams("buy_coin_success", eventParams);
                    UserCenterInfo info = DataManager.getInstance().getUserCenterInfo(DataManager.getInstance().getUid());
                    if (info != null && info.isSetPayPsw()) {
                        activity.showFragmentOptBackStack(OrderInfoFragment.newInstance(), true);
                    } else {
                        activity.showFragmentOptBackStack(com.obbedex.services.usercenter.recharge.PayResultFragment.newInstance(), true);
                    }
                } else {
                    activity.showFragmentNoBackStack(PayResultFragment.newInstance(payChannel,
                            Const.PayResult.SUCCESS, msg));
                }

                // 上报支付结果
                HashMap<String, Object> eventParams = new HashMap<>();
                if (activity.payOrder!=null&&activity.payOrder.getParams()!=null) {
                    eventParams.put("payment_order_id", activity.payOrder.getParams().orderId);
                }
                if (this.payChannel == Const.PayChannel.ALIPAY_QR_CODE) {
                    AnalyticsReporter.trackEventWithParams("payment_alipay_qrcode", eventParams);
                } else if (this.payChannel == Const.PayChannel.WEIXIN_QR_CODE) {
                    AnalyticsReporter.trackEventWithParams("payment_weixin_qrcode", eventParams);
                }
                break;

            case 2:  // 进行中
                activity.notifyPayResult(Const.PayResult.PAYING);
                break;

            default:
                DebugLog.outerError("pay code not supported");
        }
    }

    /**
     * 加载二维码
     */
    private void loadQrCode(String rawUrl) {
        Log.d("PAY_QR_CODE"," : onGetQrCodeUrl  = " + rawUrl + "    mPayChannel = " + payChannel);
        // Empty content from the SDK means no code can be shown, so the error view appears.
        if (TextUtils.isEmpty(rawUrl)) {
            showErrorView();
            return;
        }

        // ALIPAY_QR_CODE treats rawUrl as an image address fetched by ImageLoader; WEIXIN_QR_CODE
        // encodes rawUrl itself into a square bitmap of payQrCodeSize pixels; any other channel
        // shows the error view.
        if (payChannel == Const.PayChannel.ALIPAY_QR_CODE) { // ali

            ImageLoader loader = new ImageLoader(getActivity());
            loader.load(rawUrl, new ImageLoader.Callback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    AnalyticsReporter.trackEvent("payment_qrcoe_ali");
                    showQrBitmap(bitmap);
                    SensorsTracker.trackQRCodeLoading(activity, true, "payment_qrcoe_ali");
                }

                @Override
                public void onFailed() {
                    showErrorView();
                    SensorsTracker.trackQRCodeLoading(activity, false, "payment_qrcoe_ali");
                }
            });

        } else if (payChannel == Const.PayChannel.WEIXIN_QR_CODE) { // wechat

            final int qrSize = activity.getResources().getDimensionPixelSize(DimenRes.payQrCodeSize);
            // Final copies let the anonymous AsyncTask capture the size and content.
            final String url = rawUrl;

            // A cancelled AsyncTask does not run onPostExecute, so an earlier generation cannot
            // overwrite a newer QR image.
            if (qrTask != null) {
                qrTask.cancel(true);
            }
            Log.d("PAY_QR_CODE"," : start Get QrCodeUrl  start");
            qrTask = new AsyncTask<Void, Void, Bitmap>() {

                // Encoding runs off the main thread; onPostExecute runs on the main thread, where
                // the views may be updated.
                protected Bitmap doInBackground(Void... params) {
                    return createQrBitmap();
                }

                protected void onPostExecute(Bitmap bitmap) {
                    onBitmapCreated(bitmap);
                }

                protected Bitmap createQrBitmap() {
                    return ImageUtils.createQRBitmapFromStr(url, qrSize, qrSize);
                }

                protected void onBitmapCreated(Bitmap bitmap) {
                    Log.d("PAY_QR_CODE", " : start Get QrCodeUrl  end");
                    // A null bitmap means encoding failed and is shown as an error.
                    if (bitmap != null) {
                        AnalyticsReporter.trackEvent("payment_qrcoe_wechat");
                        showQrBitmap(bitmap);
                        SensorsTracker.trackQRCodeLoading(activity, true, "payment_qrcoe_wechat");
                    } else {
                        showErrorView();
                        SensorsTracker.trackQRCodeLoading(activity, false, "payment_qrcoe_wechat");
                    }
                }
            };
            qrTask.execute();

        } else {
            showErrorView();
        }
    }


    /**
     * purpose 2 returns "point" whatever payMethod is; otherwise payMethod 1 returns "point" and
     * anything else returns "", e.g. purpose 0 with payMethod 1 gives "point".
     */
    private String getProductType(int purpose) {
        if (purpose == 2) {
            return "point";
        } else if (payMethod == 1) {
            return "point";
        }
        return "";
    }

    /**
     * 显示错误提示
     */
    private void showErrorView () {
        payingView.setVisibility(View.GONE);
        successView.setVisibility(View.GONE);
        failView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示图片
     */
    private void showQrBitmap (Bitmap bitmap) {
        qrImage.setImageBitmap(bitmap);
        // The hint formats payScanOpenApp with the channel's name string.
        qrHint.setText(getString(StringRes.payScanOpenApp, getString(payChannel.getNameId())));
        payingView.setVisibility(View.GONE);
        successView.setVisibility(View.VISIBLE);
        failView.setVisibility(View.GONE);
    }

    /**
     * pendingCheck is cleared before notifying, so SDK callbacks arriving after the cancel are
     * ignored and polling stops.
     */
    private void cancelPay() {
        if (activity.payOrder != null) {
            activity.payOrder.resetPending();
        }
        activity.notifyPayResult(Const.PayResult.CANCELED);
    }

    /**
     * Cancels any QR generation still running so it does not touch views of a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (qrTask != null) {
            qrTask.cancel(true);
        }
    }

    /**
     * Returns true at once while the dialog is shown; payment is cancelled only through the
     * negative button, labelled payStopConfirmOk, and the positive button just closes the dialog
     * and leaves payment running.
     */
    @Override
    public boolean isAvailable() {
        // 弹出确认框，确认后取消支付
        new MessageDialog.Builder(getActivity())
                .setMessage(getString(StringRes.payStopConfirm))
                .setNegativeButton(StringRes.payStopConfirmOk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelPay();
                    }
                })
                .setPositiveButton(StringRes.payStopConfirmCancel, null)
                .show();
        return true;
    }
}
