/*
 * Pay-password confirmation screen built on the verification-code fragment, showing the product
 * name and price from its arguments. The confirm action branches on the pay state argument. State
 * 2 verifies the password, then creates a mixed order for the value minus the remaining coin
 * count. State 1 creates a coin order and polls its status on the main thread every 500 ms until
 * it succeeds or fails. Any other state cancels. Server code 2102 means a wrong password: the
 * screen shows the remaining attempts and locks confirm at zero. Callbacks return early once the
 * fragment is detached, and polling stops in onStop.
 */
package com.obbedex.services.usercenter.goodsinfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.CheckPayPasswordEnvelope;
import com.obbedex.services.api.envelope.MixPayOrderEnvelope;
import com.obbedex.services.api.envelope.SdkCoinPayOrderEnvelope;
import com.obbedex.services.api.envelope.SdkCoinPayOrderResultEnvelope;
import com.obbedex.services.core.Const;
import com.obbedex.services.pay.PayResultFragment;
import com.obbedex.services.usercenter.IdentifyUserFragment;
import com.obbedex.services.util.AnalyticsReporter;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.util.analytics.SensorsTracker;
import com.obbedex.services.view.ToastHelper;

import java.math.BigDecimal;
import java.util.HashMap;

public class GoodsInfoFragment extends VerificationCodeFragment {
    private TextView chanceText;
    private View infoButton;
    /**
     * Bound to the main looper, so the poll runnable and the UI updates it makes run on the main
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written by the coin-order callback and read by the poll runnable. An empty value ends
     * polling on its first run.
     */
    private String orderId;
    /**
     * Starts true and is only set to false in onStop, never back. Once stopped, this instance
     * ignores all later poll results, even after a restart.
     */
    private boolean active = true;

    public GoodsInfoFragment() {
        // Assigned in the constructor so the base class sees it before any lifecycle callback
        // runs.
        layoutType = 1;
    }

    /**
     * Value and remaining coin count are stored as integers that are divided by 100 for display,
     * so 1250 shows as 12.5. These keys are read back in onCreateView, and the state picks the
     * confirm path.
     */
    public static GoodsInfoFragment newInstance(int value, int currentRemainSdkCoinCount, String nameForSdk, int payStateBySdkCoinState) {
        GoodsInfoFragment goodsInfoFragment = new GoodsInfoFragment();

        Bundle bundle = new Bundle();

        bundle.putInt("good_value_for_sdk", value);
        bundle.putInt("current_remain_sdk_coin_count", currentRemainSdkCoinCount);
        bundle.putInt("good_pay_by_sdk_coin_state", payStateBySdkCoinState);
        bundle.putString("good_name_for_sdk", nameForSdk);

        goodsInfoFragment.setArguments(bundle);

        return goodsInfoFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);

        infoButton = rootView.findViewById(ResourceHelper.IdRes.chagePwsBtnId);

        chanceText = rootView.findViewById(ResourceHelper.IdRes.commitSdkPayPwsFailTipsId);

        // The base view must be created by super.onCreateView first, since both lookups above
        // search its root.
        showInfoButton();

        // If the lock is already set when the view is rebuilt, this re-shows the zero-attempts tip
        // and keeps confirm disabled.
        if (buttonLocked) {
            showRemainChance(5, 0);
        }

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IdentifyUserFragment.startUpdatePayPsw(activity, "fragment_tag_goods_info", true);
            }
        });
        // Without arguments, no confirm handler, price or name is set up.
        Bundle arguments = getArguments();
        if (arguments != null) {
            final int value = arguments.getInt("good_value_for_sdk");
            final int remain = arguments.getInt("current_remain_sdk_coin_count");
            final int payState = arguments.getInt("good_pay_by_sdk_coin_state");
            String name = arguments.getString("good_name_for_sdk");

            // This listener runs the payment. It returns early when the activity has no pay order
            // or order params, because every request below reads them.
            showError(activity.getResources().getString(ResourceHelper.StringRes.sdkCoinCommitSdkPayPswTips), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (activity.payOrder == null || activity.payOrder.getParams() == null) {
                        return;
                    }
                    // The state chooses the flow: 2 checks the password before the mixed order, 1
                    // goes straight to a coin order, and any other value cancels.
                    if (payState == 2) {
                        checkPayPassword(getCode(), value, remain, payState);
                    } else if (payState == 1) {
                        // The confirm button is disabled and relabelled while the coin order is
                        // created. showMessage or showRemainChance later restores it.
                        showLoadingMessage(activity.getResources().getString(ResourceHelper.StringRes.sdkCoinPaying));
                        // Quantity is fixed at 1. The price is passed as a float converted through
                        // BigDecimal, and the entered code serves as the password.
                        MumuApi.getInstance().createSdkCoinPayOrder(value, getCode(), activity.payOrder.getParams().orderId
                                , activity.payOrder.getParams().productId, activity.payOrder.getParams().productName, 1,
                                new BigDecimal(activity.payOrder.getParams().price).floatValue(),
                                activity.payOrder.getParams().notifyUrl, activity.payOrder.getParams().serverId, activity.payOrder.getParams().roleId, null, new ApiCallback<SdkCoinPayOrderEnvelope>(activity) {
                                    @Override
                                    public void onError(int code, String msg) {
                                        // Callbacks can arrive after the fragment is detached.
                                        // getString and the view updates need it attached, so the
                                        // callback stops here.
                                        if (!isAdded()) return;
                                        ToastHelper.showToast(msg);
                                        clearCode();
                                        showMessage(getString(ResourceHelper.StringRes.alertConfirm));
                                    }

                                    @Override
                                    public void onSuccess(SdkCoinPayOrderEnvelope data) {
                                        if (!isAdded()) return;
                                        if (data != null) {
                                            // 2102：支付密码错误，显示剩余次数
                                            if (data.getCode() == 2102) {
                                                // A wrong password keeps the user on this screen
                                                // with the tip updated, instead of starting to poll.
                                                showRemainChance(data.errorCount, data.remainChance);
                                                clearCode();
                                            } else {
                                                // The nested order id is preferred, with the
                                                // top-level one as a fallback. If both are empty,
                                                // the poll runnable restores the button and stops.
                                                if (data.data != null && !TextUtils.isEmpty(data.data.orderId)) {
                                                    orderId = data.data.orderId;
                                                } else {
                                                    orderId = data.orderId;
                                                }

                                                // Posted rather than called directly, so a later
                                                // onStop can still remove it before it runs.
                                                handler.post(pollOrderRunnable);
                                            }
                                        }

                                    }
                                });
                    } else {

                        // An unexpected state ends the flow as canceled without sending any
                        // request.
                        Log.i("GoodsInfoFragment", "sdk coin pay pwd success, but payState is not right");
                        activity.notifyPayResult(Const.PayResult.CANCELED);
                    }
                }
            });

            // The confirm button is resized to the large spacing dimension before its label is
            // replaced.
            ViewGroup.LayoutParams confirmButtonLayoutParams = confirmButton.getLayoutParams();
            confirmButtonLayoutParams.height = getResources().getDimensionPixelSize(ResourceHelper.DimenRes.spacingLarge);
            confirmButton.setLayoutParams(confirmButtonLayoutParams);
            confirmButton.setText(activity.getResources().getString(ResourceHelper.StringRes.payPageBtnContent));

            TextView valueText = rootView.findViewById(ResourceHelper.IdRes.shouldPayValueId);
            valueText.setVisibility(View.VISIBLE);
            // Dividing by the float 100f keeps cents. For example, 1999 becomes 19.99 before
            // formatting.
            valueText.setText(String.format(getString(ResourceHelper.StringRes.payPriceFormat), value / 100f));

            TextView goodName = rootView.findViewById(ResourceHelper.IdRes.shouldGoodsNameId);
            goodName.setVisibility(View.VISIBLE);
            goodName.setText(name);
        }

        return rootView;
    }

    /**
     * Verifies the password with the "pay_psw_change" purpose. Only a non-2102 success continues
     * to submitMixPay with the same password.
     */
    private void checkPayPassword(final String pwd, final int payValue, final int remain, final int payState) {
        MumuApi.getInstance().checkPayPassword(
                pwd, "pay_psw_change",
                new ApiCallback<CheckPayPasswordEnvelope>(activity) {
                    @Override
                    public void onError(int code, String msg) {
                        if (!isAdded()) return;
                        ToastHelper.showToast(msg);
                        clearCode();
                        showMessage(getString(ResourceHelper.StringRes.alertConfirm));
                    }

                    @Override
                    public void onSuccess(CheckPayPasswordEnvelope data) {
                        if (!isAdded()) return;
                        if (data != null) {
                            if (data.getCode() == 2102) {
                                showRemainChance(data.errorCount, data.remainChance);
                                clearCode();
                            } else {
                                submitMixPay(pwd, payValue, remain);
                            }
                        }
                    }
                }
        );
    }

    private void showInfoButton() {
        infoButton.setVisibility(View.VISIBLE);
    }

    /**
     * Re-enables confirm with a new label. Error and failed-order paths use it so the user can
     * retry.
     */
    private void showMessage(String msg) {
        enableConfirm();
        confirmButton.setText(msg);
    }

    /**
     * Disables confirm while a request is in flight, which blocks a second submission.
     */
    private void showLoadingMessage(String msg) {
        disableConfirm();
        confirmButton.setText(msg);
    }

    /**
     * Always clears the code and resets the confirm label. A negative remainChance stops there,
     * with no tip and no tracking. Otherwise the HTML tip shows the count. At 0, the lock is set
     * and confirm is disabled; at 3, confirm keeps its current state.
     */
    private void showRemainChance(int errorCount, int remainChance) {
        clearCode();

        confirmButton.setText(activity.getResources().getString(ResourceHelper.StringRes.payPageBtnContent));

        if (remainChance < 0) {
            return;
        }

        chanceText.setVisibility(View.VISIBLE);
        chanceText.setText(Html.fromHtml(activity.getResources().getString(ResourceHelper.StringRes.commitPayPwsFailTips, remainChance)));

        if (remainChance == 0) {
            buttonLocked = true;
            disableConfirm();
        }

        // The rendered tip is reported as plain text with a result of 0. An empty tip is reported
        // as an empty string.
        if (chanceText.getText() != null) {
            String tipText = chanceText.getText().toString();
            if (!TextUtils.isEmpty(tipText)) {
                SensorsTracker.trackPayApiCall(activity, 0, tipText);
            } else {
                SensorsTracker.trackPayApiCall(activity, 0, "");
            }
        }
    }

    /**
     * With no pay order, the payment ends as canceled. Otherwise the price is scaled by 100 and
     * truncated by intValue, so 12.345 gives 1234. The order also carries payValue minus remain,
     * for example 1500 - 1000 = 500.
     */
    private void submitMixPay(String pwd, int payValue, int remain) {
        if (activity.payOrder == null || activity.payOrder.getParams() == null) {
            activity.notifyPayResult(Const.PayResult.CANCELED);
        } else {
            BigDecimal price = new BigDecimal(activity.payOrder.getParams().price);
            BigDecimal priceBD = price.multiply(new BigDecimal(100));
            int priceInt = priceBD.intValue();

            MumuApi.getInstance().createMixPayOrder(priceInt, (payValue - remain), activity.payOrder.getParams().orderId
                    , activity.payOrder.getParams().productId, activity.payOrder.getParams().productName, 1,
                    new BigDecimal(activity.payOrder.getParams().price).floatValue(),
                    activity.payOrder.getParams().notifyUrl, activity.payOrder.getParams().serverId, activity.payOrder.getParams().roleId, "", pwd, new ApiCallback<MixPayOrderEnvelope>(activity) {

                        @Override
                        public void onError(int code, String msg) {
                            if (!isAdded()) return;
                            ToastHelper.showToast(msg);
                            // Unlike the coin path, a failed mixed order ends the payment as
                            // FAILED rather than letting the user retry here.
                            activity.notifyPayResult(Const.PayResult.FAILED);
                        }

                        @Override
                        public void onSuccess(MixPayOrderEnvelope data) {
                            if (!isAdded()) return;
                            if (data != null && data.data != null && !TextUtils.isEmpty(data.data.orderId)) {
                                // The returned order details are stored on the shared pay order
                                // before navigating back, so the previous screen can read them.
                                activity.payOrder.setOrderDetail(data.data);
                                activity.onBackPressed();
                            } else {
                                // A response without an order id counts as a failed payment.
                                activity.notifyPayResult(Const.PayResult.FAILED);
                            }

                        }
                    });
        }
    }

    // 轮询金币支付订单状态：4 成功，2 或 3 失败，其余继续轮询
    private Runnable pollOrderRunnable = new Runnable() {
        @Override
        public void run() {
            // Without an order id there is nothing to query, so the button is restored and polling
            // ends.
            if (TextUtils.isEmpty(orderId)) {
                showMessage(getString(ResourceHelper.StringRes.alertConfirm));
                return;
            }
            // Each run makes one request. The next run is scheduled only from the success
            // callback, so requests never overlap within one polling chain.
            MumuApi.getInstance().fetchPayOrderResult(orderId, new ApiCallback<SdkCoinPayOrderResultEnvelope>(activity) {
                @Override
                public void onError(int code, String msg) {
                    // Any request error ends polling and re-enables confirm for another attempt.
                    if (!isAdded()) return;
                    SensorsTracker.trackPayApiCall(activity, 0, msg);
                    ToastHelper.showToast(msg);
                    showMessage(getString(ResourceHelper.StringRes.alertConfirm));
                }

                @Override
                public void onSuccess(SdkCoinPayOrderResultEnvelope data) {
                    if (!isAdded()) return;
                    // Results that arrive after onStop are dropped, even when the fragment is
                    // still attached.
                    if (!active) {
                        return;
                    }
                    // A missing body ends polling without changing the button.
                    if (data == null) return;
                    if (data.data == null) return;
                    int orderStatus = data.data.status;
                    // Status 4 is success. Tracking and the event carry the merchant order id when
                    // present. This screen is then popped immediately, and the result page is
                    // shown without a back-stack entry.
                    if (orderStatus == 4) {
                        SensorsTracker.trackPayApiCall(activity, 1, "");
                        HashMap<String, Object> properties = new HashMap<>();
                        if (activity.payOrder != null && activity.payOrder.getParams() != null && !TextUtils.isEmpty(activity.payOrder.getParams().orderId)) {
                            properties.put("payment_order_id", activity.payOrder.getParams().orderId);
                        }
                        AnalyticsReporter.trackEventWithParams("funds_with_coin_pay_success", properties);
                        activity.getSupportFragmentManager().popBackStackImmediate();
                        activity.showFragmentNoBackStack(PayResultFragment.newInstance(Const.PayChannel.SDK_COIN, Const.PayResult.SUCCESS, data.getMsg()));

                    } else if (orderStatus == 3 || orderStatus == 2) {
                        ToastHelper.showToast(data.getMsg());
                        showMessage(getString(ResourceHelper.StringRes.alertConfirm));
                        SensorsTracker.trackPayApiCall(activity, 0, data.getMsg());
                    } else {
                        // Any other status is still pending, so the same runnable is queued again
                        // 500 ms later.
                        handler.postDelayed(pollOrderRunnable, 500);
                    }
                }
            });

        }
    };


    @Override
    public void onStop() {
        super.onStop();
        active = false;
        // Removes a queued poll. A request already in flight still calls back, and the active flag
        // then makes that callback ignore its result.
        handler.removeCallbacks(pollOrderRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reports whether the user entered any input, using the base class's hasInput.
        SensorsTracker.trackMuCoinPayPassword(activity, hasInput);
    }
}
