/*
 * Renders the checkout page for a product purchase (payType 1) or a coin recharge (payType 2). It
 * fetches the enabled payment channels and the coin balance from the server, then the coupon
 * order, and lets the user pick a discount mode (0 coupon, 1 SDK coin, 2 none) and a channel.
 * Shared state sits in activity.payOrder (pay mode, coupon, chosen method key) and in the fields
 * coinBalance, priceFen and couponMode that applyCoinBalance fills. The call order is
 * requestPayMethods, showPayMethods, fetchCouponOrder, chooseDefaultOption, refreshUI. The pay
 * button leads through a consume-limit check to doPay, and channel results come back through
 * onActivityResult into onPayCallback.
 */
package com.obbedex.services.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.activity.PayDummyActivity;
import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.CouponsChoiceEnvelope;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.api.envelope.PayMethodEnvelope;
import com.obbedex.services.api.network.ResponseCallback;
import com.obbedex.services.childdefend.ChildDefendManager;
import com.obbedex.services.core.Availability;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.usercenter.coupon.CouponSelectFragment;
import com.obbedex.services.usercenter.coupon.WebDialogFragment;
import com.obbedex.services.usercenter.recharge.OrderInfoFragment;
import com.obbedex.services.usercenter.goodsinfo.GoodsInfoTitleFragment;
import com.obbedex.services.usercenter.sdkcoinview.PayMethodView;
import com.obbedex.services.util.AnalyticsReporter;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.DebugLog;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.util.analytics.SensorsTracker;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.MessageDialog;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.NewTitleBarView;
import com.netease.ntunisdk.matrixsdk.api.SDKChannelEnum;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements Availability so that leaving the page first asks for confirmation; see isAvailable.
 */
public class GoodsInfoFragment extends FormFragment implements Availability {

    private View rootView;
    /**
     * Price in yuan as a string, taken from the arguments; applyCoinBalance and fetchCouponOrder
     * each convert it to fen separately.
     */
    private String price;
    /**
     * 1 for a product purchase with coupon and coin options, 2 for a recharge that has neither;
     * any other value also skips the option panels in refreshUI.
     */
    private int payType;

    /**
     * Created with the fragment, but every call reads activity.payOrder, so it is only usable once
     * the host activity is set.
     */
    private CouponController couponController = new CouponController();

    /**
     * The argument keys written here must match the ones onCreateView reads back; payType falls
     * back to 1 there if it is missing.
     */
    public static GoodsInfoFragment newInstance(String userName, String productName, String price, int payType) {
        GoodsInfoFragment fragment = new GoodsInfoFragment();
        Bundle args = new Bundle();
        args.putString("USER_NAME", userName);
        args.putString("PRODUCT_NAME", productName);
        args.putString("PRICE", price);
        args.putInt("PAY_TYPE", payType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Sizes the host dialog before the view is built, on every onCreateView, including when
        // the cached view is reused.
        activity.setContentSize(getResources().getDimensionPixelOffset(ResourceHelper.DimenRes.ucDialogWidth), getResources().getDimensionPixelOffset(ResourceHelper.DimenRes.goodsInfoFrameWidthNewNew));

        String ucId = getArguments().getString("USER_NAME", "");
        String productName = getArguments().getString("PRODUCT_NAME", "");
        price = getArguments().getString("PRICE", "");
        payType = getArguments().getInt("PAY_TYPE", 1);

        // Marks the order as paying up front; onPayCallback moves it to SUCCESS or FAILED later.
        activity.setPayStatus(Const.PayStatus.PAYING);
        activity.setPageMode(payType);

        // The root view is kept across view recreations, so it is inflated once and the page-view
        // event is tracked once. A reused view is detached from its old parent first, because
        // adding a view that still has a parent throws. endViewTransition ends a pending removal
        // animation so that removeView takes effect.
        if (rootView == null) {
            rootView = inflater.inflate(ResourceHelper.LayoutRes.fragmentGoodsInfoNewSdkCoinLayout, container, false);
            if (activity.payOrder!=null && activity.payOrder.getParams()!=null && !TextUtils.isEmpty(activity.payOrder.getParams().productId)) {
                SensorsTracker.trackPayPageView(activity, activity.payOrder.getParams().productId, productName);
            }
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }

        NewTitleBarView newTitleBarView = (NewTitleBarView) rootView.findViewById(ResourceHelper.IdRes.titleBarViewId);
        newTitleBarView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsReporter.trackEvent("payment_cancel");
                activity.notifyPayResult(Const.PayResult.CANCELED);
            }
        });

        TextView payNicknameText = (TextView) rootView.findViewById(ResourceHelper.IdRes.payNicknameId);
        payNicknameText.setText(String.format(getString(ResourceHelper.StringRes.userCenterIdGoodsInfoPage), String.valueOf(DataManager.getInstance().getUid())));
        TextView payIdText = (TextView) rootView.findViewById(ResourceHelper.IdRes.payIdId);

        // The account id line is shown only when a valid login with a bound mobile exists;
        // otherwise it is removed from layout.
        if (DataManager.getInstance().getValidLogin() != null && DataManager.getInstance().getValidLogin().isBindMobile()) {
            payIdText.setText(String.format(getString(ResourceHelper.StringRes.userCenterIdGoodsInfoId), ucId));
        } else {
            payIdText.setVisibility(View.GONE);
        }
        ((TextView) rootView.findViewById(ResourceHelper.IdRes.payItemNameId))
                .setText(productName);
        ((TextView) rootView.findViewById(ResourceHelper.IdRes.payPriceId))
                .setText(getString(ResourceHelper.StringRes.payPriceOrigin, price));
        // These view fields are reassigned on every onCreateView, but with a reused root view they
        // resolve to the same views as before.
        methodsContentView = rootView.findViewById(ResourceHelper.IdRes.goodsInfoContainerId);
        loadingView = (LoadingView) rootView.findViewById(ResourceHelper.IdRes.loadingId);
        retryView = rootView.findViewById(ResourceHelper.IdRes.retryViewId);
        emptyView = rootView.findViewById(ResourceHelper.IdRes.emptyPayMethodsViewId);
        payMethodContainer = (LinearLayout) rootView
                .findViewById(ResourceHelper.IdRes.payMethodsContainerId);

        // Maps tapped views to pay modes: the coupon radio or label selects 0, the coin row
        // selects 1, the no-discount row selects 2.
        View.OnClickListener optionSelectListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == ResourceHelper.IdRes.payModeCouponRadioId || id == ResourceHelper.IdRes.payCouponId) {
                    selectOption(0);
                } else if (id == ResourceHelper.IdRes.coinContainerId) {
                    selectOption(1);
                } else if (id == ResourceHelper.IdRes.nothingContainerId) {
                    selectOption(2);
                }
            }
        };

        //选择优惠卷
        option0Label = (TextView) rootView.findViewById(ResourceHelper.IdRes.payCouponId);

        walletPanel = rootView.findViewById(ResourceHelper.IdRes.couponContainerId);
        couponAction = (TextView) rootView.findViewById(ResourceHelper.IdRes.payCouponArrowId);
        couponText = (TextView) rootView.findViewById(ResourceHelper.IdRes.payCouponNotifyId);
        payAmountLabel = (TextView) rootView.findViewById(ResourceHelper.IdRes.payRealPayId);
        payAmountText = (TextView) rootView.findViewById(ResourceHelper.IdRes.totalPriceId);
        payButton = (TextView) rootView.findViewById(ResourceHelper.IdRes.consumeNoticeId);

        View.OnClickListener couponClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coupon selection is ignored while the SDK coin channel is selected and on the
                // recharge page (payType 2).
                if (selectedChannel != SDKChannelEnum.SDKCOINPAY && payType != 2) {
                    AnalyticsReporter.trackEvent("payment_coupon");
                    couponController.openCouponSelector();
                }
            }
        };

        couponText.setOnClickListener(couponClickListener);
        couponAction.setOnClickListener(couponClickListener);

        //优惠券页面
        option0Icon = (ImageView) rootView.findViewById(ResourceHelper.IdRes.payModeCouponRadioId);

        //SDK币页面
        option1Icon = (ImageView) rootView.findViewById(ResourceHelper.IdRes.payModeSdkCoinRadioId);

        //不使用优惠劵页面
        option2Icon = (ImageView) rootView.findViewById(ResourceHelper.IdRes.payModeNothingRadioId);

        //SDK币容器
        option1Container = (ViewGroup) rootView.findViewById(ResourceHelper.IdRes.coinContainerId);
        //不使用优惠劵容器
        option2Container = (ViewGroup) rootView.findViewById(ResourceHelper.IdRes.nothingContainerId);

        //用币余额
        coinBalanceText = (TextView) rootView.findViewById(ResourceHelper.IdRes.totalSdkCoinDesId);

        //可用币
        coinDeductText = (TextView) rootView.findViewById(ResourceHelper.IdRes.totalSdkCoinDeductId);

        //充值满返提示
        rebateText = (TextView) rootView.findViewById(ResourceHelper.IdRes.chargeSdkCoinDesId);

        extraContainer = (ViewGroup) rootView.findViewById(ResourceHelper.IdRes.payModeContainerId);

        option1Container.setOnClickListener(optionSelectListener);
        option2Container.setOnClickListener(optionSelectListener);
        option0Icon.setOnClickListener(optionSelectListener);
        option0Label.setOnClickListener(optionSelectListener);

        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPayMethods();
            }
        });

        // This view opens the screen-time FAQ web dialog and does not start a payment; the real
        // pay button is bound in bindPayButton.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCouponPage();
            }
        });


        // In mix mode requestPayMethods returns at once and restorePayState launches the channel
        // instead; in normal mode restorePayState does nothing.
        requestPayMethods();

        restorePayState();

        return rootView;
    }

    /**
     * Writes the mode straight into payOrder and redraws; it does not check whether the tapped
     * option is currently visible.
     */
    private void selectOption(int state) {
        activity.payOrder.setPayMode(state);
        refreshUI();
    }

    /**
     * Always returns true after showing the dialog. The negative button cancels the whole payment,
     * and the positive button only dismisses the dialog.
     */
    @Override
    public boolean isAvailable() {
        new MessageDialog.Builder(getActivity())
                .setMessage(getActivity().getString(ResourceHelper.StringRes.payStopConfirm))
                .setNegativeButton(ResourceHelper.StringRes.payStopConfirmOk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.notifyPayResult(Const.PayResult.CANCELED);
                    }
                })
                .setPositiveButton(ResourceHelper.StringRes.payStopConfirmCancel, null).show();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one startPayDummy is called with; the result extras are read under
        // the same literal keys that were passed to it as resultCodeKey, resultMsgKey and
        // channelKey.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // A missing code defaults to -1, which ends in the unsupported-code branch of
            // onPayCallback.
            int payResultCode = data.getIntExtra("pay_result_code", -1);
            String resultMsg = data.getStringExtra("pay_result_msg");
            SDKChannelEnum sdkChannel = (SDKChannelEnum) data.getSerializableExtra("pay_result_channel");
            onPayCallback(sdkChannel, payResultCode, resultMsg);
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            couponController.onCouponSelected(data);
        }
    }

    /**
     * Picks the initial mode. For a purchase, a coupon (or an earlier mode 0) wins, then coins if
     * usable, else no discount. A recharge always gets mode 2. Example: payType 1, no coupon,
     * coinBalance 300 with an SDK coin method gives mode 1.
     */
    private void chooseDefaultOption() {
        if (activity == null
                || activity.payOrder == null) {
            return;
        }
        if (payType == 1 && (activity.payOrder.hasCoupon() || activity.payOrder.getPayMode() == 0)) {
            activity.payOrder.setPayMode(0);
        } else if (payType == 1 && canUseSdkCoin()) {
            activity.payOrder.setPayMode(1);
        } else {
            activity.payOrder.setPayMode(2);
        }
        refreshUI();
    }

    /**
     * Both conditions are needed: a positive balance from the server and a payment_sdk_coin entry
     * in the unfiltered method list.
     */
    private boolean canUseSdkCoin() {
        return coinBalance > 0 && hasSdkCoinMethod;
    }

    /**
     * Redraws the page from payOrder's mode and coupon and from couponMode. Mode -1 cancels the
     * payment before anything is drawn. All three radios are cleared first, so that exactly one is
     * shown selected for modes 0 to 2.
     */
    private void refreshUI() {
        if (activity != null
                && activity.payOrder != null
                && activity.payOrder.getPayMode() == -1) {
            Log.i("GoodsInfoFragment", "refreshCurrentPageUI: state is error");
            activity.notifyPayResult(Const.PayResult.CANCELED);
            return;
        }
        //各款选择框设置为未选中
        option0Icon.setImageResource(ResourceHelper.DrawableRes.iconPayNoSelected);
        option1Icon.setImageResource(ResourceHelper.DrawableRes.iconPayNoSelected);
        option2Icon.setImageResource(ResourceHelper.DrawableRes.iconPayNoSelected);

        if (activity.payOrder.getPayMode() == 0) {
            //优惠券选中
            option0Icon.setImageResource(ResourceHelper.DrawableRes.iconPaySelectedBg);
        } else if (activity.payOrder.getPayMode() == 1) {
            //用币抵扣
            option1Icon.setImageResource(ResourceHelper.DrawableRes.iconPaySelectedBg);
        } else if (activity.payOrder.getPayMode() == 2) {
            //不使用优惠券
            option2Icon.setImageResource(ResourceHelper.DrawableRes.iconPaySelectedBg);
        }
        if (payType == 1) {
            // The coupon panel stays visible while a payment with a coupon id is in progress, even
            // if hasCoupon reports none.
            if (activity.payOrder.hasCoupon() || activity.payOrder.isPayInProgress()) {
                walletPanel.setVisibility(View.VISIBLE);
            } else {
                walletPanel.setVisibility(View.GONE);
            }
            if (canUseSdkCoin()) {
                option1Container.setVisibility(View.VISIBLE);
            } else {
                option1Container.setVisibility(View.GONE);
            }
            // The no-discount row only appears when some discount alternative is shown; with no
            // coupon and no coins it would be the only choice, so it is hidden.
            if (activity.payOrder.hasCoupon() || activity.payOrder.isPayInProgress() || canUseSdkCoin()) {
                option2Container.setVisibility(View.VISIBLE);
            } else {
                option2Container.setVisibility(View.GONE);
            }
        } else {
            //引入 sdk币不可见
            extraContainer.setVisibility(View.GONE);
            // The rebate hint appears only on the recharge page, and only when both payCoin and
            // freeCoin are positive.
            if (payType == 2 && activity != null && activity.payOrder != null && activity.payOrder.getParams() != null && activity.payOrder.getParams().payCoin > 0 && activity.payOrder.getParams().freeCoin > 0) {
                rebateText.setVisibility(View.VISIBLE);
                rebateText.setText(getString(ResourceHelper.StringRes.coinChargeContentDiscounts, activity.payOrder.getParams().payCoin, activity.payOrder.getParams().freeCoin));
                rebateText.setTextColor(option0Label.getResources().getColor(ResourceHelper.ColorRes.globalTips));
            }
        }

        //去掉选择优惠券按钮的样式
        if (!activity.payOrder.hasCoupon()) {
            couponText.setVisibility(View.VISIBLE);
            couponText.setText(ResourceHelper.StringRes.userCenterCouponPleaseSelect);
            couponAction.setTextColor(getResources().getColor(ResourceHelper.ColorRes.optionGray));
            updateCouponStyle(false,true,true);
        }
        //使用优惠券时样式
        if (activity.payOrder.getPayMode() == 0) {//使用优惠券时处理全局优惠券部分
            if (activity.payOrder.hasCoupon()) {
                couponText.setText(String.format(getString(ResourceHelper.StringRes.newCouponDeductValueInt), formatPrice(activity.payOrder.getCoupon().getDeductPrice())));
                couponText.setVisibility(View.VISIBLE);
                couponAction.setVisibility(View.VISIBLE);
                couponAction.setTextColor(getResources().getColor(ResourceHelper.ColorRes.optionGray));
                updateCouponStyle(true,false,true);
            }
        } else {
            if (activity.payOrder.hasCoupon()) {
                couponText.setText(String.format(getString(ResourceHelper.StringRes.couponDeductValueDes), formatPrice(activity.payOrder.getCoupon().getDeductPrice())));
                couponText.setVisibility(View.VISIBLE);
                couponAction.setVisibility(View.VISIBLE);
                couponAction.setTextColor(getResources().getColor(ResourceHelper.ColorRes.globalDisEnable));
                updateCouponStyle(false,true,true);
            }
        }

        //sdk币不为空，显示用币余额
        if (canUseSdkCoin()) {
            coinBalanceText.setText(String.format(getString(ResourceHelper.StringRes.newCoinBalanceValue), coinBalance));
            //是否使用sdk币
            if (activity.payOrder.getPayMode() == 1) {
                coinDeductText.setTextColor(getContext().getResources().getColor(ResourceHelper.ColorRes.globalRed));
                if (couponMode == 1) {
                    coinDeductText.setText(String.format(getString(ResourceHelper.StringRes.newCouponDeductValue), price));
                } else if (couponMode == 2) {
                    coinDeductText.setText(String.format(getString(ResourceHelper.StringRes.newCouponDeductValue), formatPrice(coinBalance)));
                }
            } else { //不使用sdk币，= 0元显示xx元
                coinDeductText.setTextColor(getContext().getResources().getColor(ResourceHelper.ColorRes.globalDisEnable));
                if (couponMode == 1) {
                    coinDeductText.setText(String.format(getString(ResourceHelper.StringRes.newCoinDeductValue), price));
                } else if (couponMode == 2) {
                    coinDeductText.setText(String.format(getString(ResourceHelper.StringRes.newCoinDeductValue), formatPrice(coinBalance)));
                }
            }
        }

        //应付！！！
        if (activity.payOrder.getPayMode() == 0) {
            if (activity.payOrder.hasCoupon()) {
                CouponsChoiceEnvelope.Order coupon = activity.payOrder.getCoupon();
                if (coupon != null) {
                    // shouldPay is in fen and clamped to at least 1. Example: 0 becomes 1 and
                    // shows 0.01; 1234 shows 12.34, rounded half-up to two places.
                    int shouldPay = coupon.getShouldPay() <= 0 ? 1 : coupon.getShouldPay();
                    payAmountText.setText(getString(ResourceHelper.StringRes.payPriceFormatNew, new BigDecimal(shouldPay)
                            .divide(new BigDecimal(100),2, RoundingMode.HALF_UP).floatValue()));
                    payAmountLabel.setText(getString(ResourceHelper.StringRes.payPriceFormatNew, new BigDecimal(shouldPay)
                            .divide(new BigDecimal(100),2, RoundingMode.HALF_UP).floatValue()));
                }
            } else {
                payAmountText.setText(String.format(getString(ResourceHelper.StringRes.payPriceFinal), price));
                payAmountLabel.setText(String.format(getString(ResourceHelper.StringRes.payPriceFinal), price));
            }
        } else if (activity.payOrder.getPayMode() == 1) {
            if (couponMode == 1) {
                payAmountText.setText(String.format(getString(ResourceHelper.StringRes.payPriceFinal), "0"));
                payAmountLabel.setText(String.format(getString(ResourceHelper.StringRes.payPriceFinal), "0"));
            } else if (couponMode == 2) {
                // Remaining amount after coins, in fen. Example: 600 - 250 = 350, formatted as
                // "3.5".
                payAmountText.setText(String.format(getString(ResourceHelper.StringRes.payPriceFinal), formatPrice(priceFen - coinBalance)));
                payAmountLabel.setText(String.format(getString(ResourceHelper.StringRes.payPriceFinal), formatPrice(priceFen - coinBalance)));
            } else {
                payAmountText.setText(String.format(getString(ResourceHelper.StringRes.payPriceFinal), price));
                payAmountLabel.setText(String.format(getString(ResourceHelper.StringRes.payPriceFinal), price));
            }
        } else if (activity.payOrder.getPayMode() == 2) {
            payAmountText.setText(String.format(getString(ResourceHelper.StringRes.payPriceFinal), price));
            payAmountLabel.setText(String.format(getString(ResourceHelper.StringRes.payPriceFinal), price));
        } else {
            // 状态错误
            activity.notifyPayResult(Const.PayResult.FAILED);
        }
    }

    /**
     * Opens a web dialog with the screen-time FAQ URL that MumuApi supplies.
     */
    private void openCouponPage() {
        String screenTimeUrl = MumuApi.getInstance().getScreenTimeFaqUrl();
        DebugLog.innerDebug(screenTimeUrl);
        WebDialogFragment.show2(getActivity(), screenTimeUrl);
    }

    /**
     * Keeps the coupon order in activity.payOrder. The order survives view rebuilds and is
     * shared with the coin and pay flows.
     */
    private class CouponController {

        /**
         * Requests a coupon order only when payOrder holds none, and then re-runs
         * chooseDefaultOption. With a cached coupon it only redraws, so a mode the user already
         * picked survives view rebuilds.
         */
        private void fetchCouponOrder() {
            if (activity.payOrder == null) {
                return;
            }
            if (activity.payOrder.getCoupon() == null) {
                // Converts yuan to fen with rounding, because the double product can fall just
                // short. Example: "6.99" * 100 gives 698.999..., which rounds to 699.
                MumuApi.getInstance().chooseCoupon((int) Math.round(Double.valueOf(price).doubleValue() * 100.0), payType, new ResponseCallback<CouponsChoiceEnvelope>(getActivity()) {
                    @Override
                    public void onResponse(CouponsChoiceEnvelope couponsChoiceEnvelope) {
                        // The response can arrive after the fragment is detached; the check stops
                        // it from touching views or resources then.
                        if (!GoodsInfoFragment.this.isAdded()) {
                            return;
                        }
                        CouponsChoiceEnvelope.Order couponOrder = couponsChoiceEnvelope.getOrderInfo();
                        if (couponOrder != null) {
                            couponOrder.setHasUsableCoupon(couponsChoiceEnvelope.getUsableCount() > 0);
                            // 如果优惠券不为空 则支付过程中
                            activity.payOrder.setPayInProgress(!TextUtils.isEmpty(couponOrder.getCouponId()));
                        }
                        // The order is stored even when it is null, which clears any previous
                        // coupon before the default mode is chosen.
                        activity.payOrder.setCoupon(couponsChoiceEnvelope.getOrderInfo());
                        refreshPayOption();
                    }

                    @Override
                    public void handleSpecialError(String errorMsg) {
                        if (!GoodsInfoFragment.this.isAdded()) {
                            return;
                        }
                        super.handleSpecialError(errorMsg);
                        // On the special error path the coupon is cleared, so chooseDefaultOption
                        // falls back to coins or no discount.
                        activity.payOrder.setCoupon(null);

                        refreshPayOption();
                    }
                });
            } else {
                refreshUI();
            }
        }

        /**
         * Passes the price and the current coupon to the selector. This fragment is set as its
         * target so the chosen coupon can be returned here.
         */
        private void openCouponSelector() {
            if (activity.payOrder == null) {
                return;
            }
            Fragment fragment = CouponSelectFragment.newInstance(price,
                    activity.payOrder.getCoupon());
            fragment.setTargetFragment(GoodsInfoFragment.this, 0);
            activity.showFragmentWithAnim(fragment, ResourceHelper.AnimRes.slideInRightAnim,
                    ResourceHelper.AnimRes.slideOutLeftAnim, true);
        }

        /**
         * Replaces the coupon only when the extra really is a coupon order. It redraws without
         * changing the pay mode.
         */
        private void onCouponSelected(Intent data) {
            if (activity.payOrder == null) {
                return;
            }
            Serializable couponObject = data.getSerializableExtra("select_coupon");
            if (couponObject instanceof CouponsChoiceEnvelope.Order) {
                activity.payOrder.setCoupon((CouponsChoiceEnvelope.Order) couponObject);
                refreshUI();
            }
        }

        /**
         * Delegates to chooseDefaultOption; it is called after every coupon fetch, whether it
         * succeeded or failed.
         */
        private void refreshPayOption() {
            if (activity.payOrder == null) {
                return;
            }
            chooseDefaultOption();
        }
    }

    /**
     * Set only by PayMethodClickListener, either from a tap or from selectPayMethod's
     * performClick; while it is null the pay button does nothing.
     */
    private SDKChannelEnum selectedChannel;

    /**
     * Copies the order parameters into a PayDummyActivity option and starts it for a result. It
     * throws IllegalArgumentException when payOrder is missing or not ready. The three key
     * arguments name the extras under which the result comes back.
     */
    public void startPayDummy(Fragment fragment, int requestCode, SDKChannelEnum channelEnum,
                              String resultCodeKey, String resultMsgKey, String channelKey) {
        if (activity.payOrder == null
                || !activity.payOrder.isReady()) {
            throw new IllegalArgumentException("pay param is invalid");
        }

        PayContext.PayParams params = activity.payOrder.getParams();
        CouponsChoiceEnvelope.Order couponOrder = activity.payOrder.getCoupon();

        //充值界面没有 优惠券的选择
        if (payType == 2) {
            // Recharges never send a coupon, so couponId becomes null and couponRebate 0.
            couponOrder = null;
        }

        PayDummyActivity.Option option = new PayDummyActivity.Option();
        option.SDKChannel = channelEnum;
        option.customData = params.customData;
        option.serverId = params.serverId;
        option.roleId = params.roleId;
        option.callbackUrl = params.notifyUrl;
        option.orderId = params.orderId;
        option.price = params.price;
        option.productId = params.productId;
        option.productName = params.productName;
        option.resultCodeKey = resultCodeKey;
        option.resultMsgKey = resultMsgKey;
        option.resultChannelKey = channelKey;
        option.couponId = (couponOrder != null ? couponOrder.getCouponId() : null);
        option.couponRebate = (couponOrder != null ? couponOrder.getDeductPrice() : 0);
        option.payType = payType;
        option.payMode = activity.payOrder.getPayMode();
        PayDummyActivity.startPay(fragment, requestCode, option);
    }


    /**
     * Handles a channel result. Code 1 is success, 0 failure, 3 canceled and 2 still paying;
     * anything else is only logged.
     */
    public void onPayCallback(final SDKChannelEnum channelEnum, final int resultCode, String resultMsg) {
        DebugLog.innerDebug(String.format(Locale.getDefault(),
                "matrixSDK callback pay : [code : %d], [msg: %s]", resultCode, resultMsg));
        final Const.PayChannel payChannel = Const.toPayChannel(channelEnum);
        SensorsTracker.trackPayApiCall(activity,resultCode,resultMsg);
        // Every code except 1, including 2 (still paying), asks the server to close the order when
        // an order id exists. Both callbacks ignore the outcome.
        if (resultCode != 1 && activity != null && activity.payOrder != null && activity.payOrder.getParams() != null && !TextUtils.isEmpty(activity.payOrder.getParams().orderId)){
            MumuApi.getInstance().closePaymentOrder(activity.payOrder.getParams().orderId, new ApiCallback<Envelope>(GoodsInfoFragment.this.activity) {
                @Override
                public void onSuccess(Envelope data) {

                }

                @Override
                public void onError(int errorCode, String serverMsg) {

                }
            });
        }

        switch (resultCode) {
            case 1:
                activity.setPayStatus(Const.PayStatus.SUCCESS);
                // After a successful recharge, the order info page is shown when a pay password is
                // set; otherwise the recharge result page is shown.
                if (payType == 2) {//nut charge

                    UserCenterInfo userCenterInfo = DataManager.getInstance().getUserCenterInfo(DataManager.getInstance().getUid());
                    if (userCenterInfo != null && userCenterInfo.isSetPayPsw()){
                        activity.showFragmentOptBackStack(OrderInfoFragment.newInstance(), true);
                    }
                    else {
                        com.obbedex.services.usercenter.recharge.PayResultFragment rechargeFragment = com.obbedex.services.usercenter.recharge.PayResultFragment.newInstance();
                        activity.showFragmentOptBackStack(rechargeFragment, true);
                    }

                } else {
                    PayResultFragment fragment = PayResultFragment.newInstance(payChannel, Const.PayResult.SUCCESS, resultMsg);
                    activity.showFragmentNoBackStack(fragment);
                }
                // extra stays empty when no order id is known; the events are still sent.
                HashMap<String, Object> extra = new HashMap<>();
                if (activity.payOrder!=null && activity.payOrder.getParams()!=null && !TextUtils.isEmpty(activity.payOrder.getParams().orderId)){
                    extra.put("payment_order_id",activity.payOrder.getParams().orderId);
                }
                // The two WeChat channels share one event name; QR channels send no channel event.
                if (SDKChannelEnum.ALIAPPPAY.equals(channelEnum)){
                    AnalyticsReporter.trackEventWithParams("payment_alipay_app",extra);
                }else if (SDKChannelEnum.WEIXINAPPPAY.equals(channelEnum) || SDKChannelEnum.WEIXINH5PAY.equals(channelEnum)){
                    AnalyticsReporter.trackEventWithParams("payment_weixin_h5",extra);
                }
                if (payType == 2) {//nut charge
                    AnalyticsReporter.trackEventWithParams("buy_coin_success",extra);
                }
                break;
            case 0:
                activity.showFragmentNoBackStack(PayResultFragment.newInstance(payChannel, Const.PayResult.FAILED, resultMsg));
                activity.setPayStatus(Const.PayStatus.FAILED);
                break;
            case 3:
                activity.notifyPayResult(Const.PayResult.CANCELED);
                break;
            case 2:
                activity.notifyPayResult(Const.PayResult.PAYING);
                break;
            default:
                DebugLog.outerError("pay code not supported");
                break;
        }
    }

    /**
     * Status views that hideStatusViews resets, so that only one of them is visible at a time.
     */
    private View methodsContentView, retryView, emptyView;

    private TextView option0Label, payAmountLabel, payAmountText, payButton, couponText, couponAction;

    private TextView rebateText;

    private TextView coinDeductText;

    private TextView coinBalanceText;

    private ImageView option0Icon, option1Icon, option2Icon;

    /**
     * Coin balance from the server. It is compared with priceFen and formatted through
     * formatPrice, so it is held in fen.
     */
    private int coinBalance;
    /**
     * Price in fen, derived from price in applyCoinBalance.
     */
    private int priceFen;
    /**
     * 1 when the balance covers the price, 2 when it covers part of it, 3 when it is zero; it
     * stays 0 until applyCoinBalance first runs.
     */
    private int couponMode;

    /**
     * Only ever set to true and never reset, so once seen it stays true for this fragment
     * instance.
     */
    private boolean hasSdkCoinMethod;

    private LoadingView loadingView;

    private LinearLayout payMethodContainer;
    private ViewGroup option1Container,option2Container, extraContainer;

    private View walletPanel;

    /**
     * Example with priceFen 600: balance 0 gives 3, balance 250 gives 2, and balance 600 or more
     * gives 1.
     */
    private void updateCouponMode() {
        if (coinBalance == 0) {
            couponMode = 3;
        } else if (coinBalance < priceFen) {
            couponMode = 2;
        } else {
            couponMode = 1;
        }
    }

    /**
     * Listener for one channel row. It clears every row, selects this one, and stores the method
     * key in payOrder so that showPayMethods can reselect it after a rebuild. It then records the
     * channel for the pay button.
     */
    private class PayMethodClickListener implements View.OnClickListener {

        private SDKChannelEnum channel;
        private String payMethodKey;

        PayMethodClickListener(SDKChannelEnum channel, String payMethodKey) {
            this.channel = channel;
            this.payMethodKey = payMethodKey;
        }

        @Override
        public void onClick(View view) {
            resetPayMethodViews();
            PayMethodView payMethodView = (PayMethodView) view;
            payMethodView.select();

            if (activity != null && activity.payOrder != null) {
                activity.payOrder.setExtraInfo(payMethodKey);
            }
            selectedChannel = channel;
        }
    }

    /**
     * Only PayMethodView children are unselected; any other child is skipped.
     */
    private void resetPayMethodViews() {
        int count = payMethodContainer.getChildCount();
        if (count <= 0) {
            return;
        }
        for (int i = 0; i < count; ++i) {
            View view = payMethodContainer.getChildAt(i);
            if (view instanceof PayMethodView) {
                ((PayMethodView) view).unselect();
            }
        }
    }

    /**
     * Uses INVISIBLE rather than GONE so that the views keep their layout space while the caller
     * shows exactly one of them.
     */
    private void hideStatusViews() {
        methodsContentView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
        retryView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * Mix mode is detected from non-null order params; restorePayState handles it, so no methods
     * are fetched. On success, showPayMethods must run before fetchCouponOrder: it sets
     * coinBalance and hasSdkCoinMethod, which chooseDefaultOption reads through canUseSdkCoin.
     */
    private void requestPayMethods() {
        boolean isMix = false;
        if (activity != null && activity.payOrder != null && activity.payOrder.getOrderParams() != null) {
            isMix = true;
        }
        if (isMix) {
            Log.d("GoodsInfoFragment", "requestPayMethods: do nothing for mix pay");
            return;
        }

        hideStatusViews();
        loadingView.setVisibility(View.VISIBLE);
        MumuApi.getInstance().fetchPayMethods(payType, new ApiCallback<PayMethodEnvelope>(getActivity()) {
            @Override
            public void onSuccess(PayMethodEnvelope data) {
                if (!GoodsInfoFragment.this.isAdded()) {
                    return;
                }
                showPayMethods(data);
                couponController.fetchCouponOrder();
            }

            @Override
            public void onError(int errorCode, String serverMsg) {
                if (!GoodsInfoFragment.this.isAdded()) {
                    return;
                }
                hideStatusViews();
                // A failed fetch leaves only the retry view, whose click repeats this request.
                retryView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fills the fixed rows of payMethodContainer from the server list. The balance and the pay
     * button are applied before the list is checked, so they are set even when the empty view ends
     * up shown.
     */
    private void showPayMethods(PayMethodEnvelope data) {
        if (data == null) {
            hideStatusViews();
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        applyCoinBalance(data);
        bindPayButton();

        ArrayList<PayMethodEnvelope.PayMethod> allMethods = data.items;
        if (allMethods == null || allMethods.size() == 0) {
            hideStatusViews();
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        // 过滤支付方式.
        ArrayList<PayMethodEnvelope.PayMethod> methods = new ArrayList<>();
        for (PayMethodEnvelope.PayMethod method : allMethods) {
            // Only keys in SUPPORTED_PAY_METHOD that are enabled on the server are kept.
            if (PayMethodEnvelope.PayMethod.SUPPORTED_PAY_METHOD.contains(method.key)
                    && method.enabled) {
                methods.add(method);
            }
        }

        if (methods.size() == 0) {
            hideStatusViews();
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        int childCount = payMethodContainer.getChildCount();

        // ↓↓↓ important!!!! 必须将所有child设置成非visible,然后按需显示 ↓↓↓.
        for (int i = 0; i < childCount; i++) {
            payMethodContainer.getChildAt(i).setVisibility(View.INVISIBLE);
        }
        //开始渲染控件.
        int currentItemIdx = 0;
        for (PayMethodEnvelope.PayMethod method : methods) {
            // Methods beyond the number of prebuilt rows are dropped.
            if (currentItemIdx >= childCount) {
                break;
            }
            PayMethodView payMethod = (PayMethodView) payMethodContainer.getChildAt(currentItemIdx);
            payMethod.setVisibility(View.VISIBLE);
            ImageView imageView = (ImageView) payMethod.findViewById(ResourceHelper.IdRes.payMethodsIconId);
            TextView payMethodText = (TextView) payMethod.findViewById(ResourceHelper.IdRes.payMethodsNameId);
            // The row is made visible and labelled before its key is checked. The index advances
            // only for the four keys below, so an unrecognised key's row is reused by the next
            // method.
            payMethod.setLabel(method.label);
            if ("payment_alipay_app".equals(method.key)) {
                payMethod.setPayMethodKey(method.key);
                imageView.setImageResource(ResourceHelper.DrawableRes.iconPayAlipayNew);
                payMethodText.setText(method.name);
                payMethod.setOnClickListener(
                        new PayMethodClickListener(SDKChannelEnum.ALIAPPPAY, method.key));
                payMethod.setVisibility(View.VISIBLE);
                currentItemIdx++;
            } else if ("payment_alipay_qrcode".equals(method.key)) {
                payMethod.setPayMethodKey(method.key);
                imageView.setImageResource(ResourceHelper.DrawableRes.iconPayAlipayNew);
                payMethodText.setText(method.name);
                payMethod.setOnClickListener(
                        new PayMethodClickListener(SDKChannelEnum.ALISUPERQRPAY, method.key));
                payMethod.setVisibility(View.VISIBLE);
                currentItemIdx++;
            } else if ("payment_weixin_qrcode".equals(method.key)) {
                payMethod.setPayMethodKey(method.key);
                imageView.setImageResource(ResourceHelper.DrawableRes.iconPayWeixinNew);
                payMethodText.setText(method.name);
                payMethod.setOnClickListener(
                        new PayMethodClickListener(SDKChannelEnum.WEIXINQRPAY, method.key));
                payMethod.setVisibility(View.VISIBLE);
                currentItemIdx++;
            } else if ("payment_weixin_h5".equals(method.key)) {
                payMethod.setPayMethodKey(method.key);
                imageView.setImageResource(ResourceHelper.DrawableRes.iconPayWeixinNew);
                payMethodText.setText(method.name);
                payMethod.setOnClickListener(
                        new PayMethodClickListener(SDKChannelEnum.WEIXINH5PAY, method.key));
                payMethod.setVisibility(View.VISIBLE);
                currentItemIdx++;
            }
        }

        // Unused rows are removed from layout only when at least one row was filled; with none,
        // they stay INVISIBLE behind the empty view.
        if (currentItemIdx < childCount && currentItemIdx > 0) {
            for (int i = currentItemIdx; i < childCount; i++) {
                payMethodContainer.getChildAt(i).setVisibility(View.GONE);
            }
        }
        // A method key stored in payOrder wins over the server default, so a rebuilt page keeps
        // the user's earlier choice.
        String defaultPM = data.defaultChoice;
        // 优先选中已记录的支付方式，否则使用默认选项
        if (activity != null && activity.payOrder != null && !TextUtils.isEmpty(activity.payOrder.getExtraInfo())){
            defaultPM = activity.payOrder.getExtraInfo();
        }
        selectPayMethod(defaultPM);

        if (currentItemIdx == 0) {
            hideStatusViews();
            emptyView.setVisibility(View.VISIBLE);
        } else {
            hideStatusViews();
            methodsContentView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Clicks the first row whose key matches, which runs its PayMethodClickListener and sets
     * selectedChannel. Every child is cast to PayMethodView, so the container must hold only those
     * views.
     */
    private void selectPayMethod(String payMethodKey) {
        if (TextUtils.isEmpty(payMethodKey) || payMethodContainer == null || payMethodContainer.getChildCount() <= 0) {
            return;
        }
        for (int i = 0; i < payMethodContainer.getChildCount(); ++i) {
            PayMethodView payMethodView = (PayMethodView) payMethodContainer.getChildAt(i);
            if (TextUtils.equals(payMethodKey, payMethodView.getPayMethodKey())) {
                payMethodView.performClick();
                return;
            }
        }
    }

    /**
     * Takes the coin balance and looks for payment_sdk_coin in the unfiltered list, then derives
     * priceFen and couponMode.
     */
    private void applyCoinBalance(PayMethodEnvelope data) {
        if (data != null
                && rootView != null) {
            coinBalance = data.coinBalance;
            if (data.items != null && data.items.size() > 0) {
                for (int i = 0; i < data.items.size(); ++i) {
                    if ("payment_sdk_coin".equals(data.items.get(i).key)) {
                        hasSdkCoinMethod = true;
                        break;
                    }
                }
            }
        }
        // BigDecimal avoids the double rounding problem, but intValue truncates any third decimal
        // place. Example: "6.99" gives 699 and "1.005" gives 100.
        priceFen = new BigDecimal(price).multiply(new BigDecimal(100)).intValue();
        updateCouponMode();
    }

    /**
     * Rebinds the pay button after each successful method fetch; the listener reads
     * selectedChannel and payOrder at click time.
     */
    private void bindPayButton() {
        if (rootView == null) {
            return;
        }

        MuMuLoadingButton payBtnView = (MuMuLoadingButton) rootView.findViewById(ResourceHelper.IdRes.inputButtonId);
        payBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedChannel == null) {
                    return;
                }
                // Coin payment with a known user who has not set a pay password goes to the
                // password guide instead of paying. If the user info is missing, payment goes
                // ahead.
                if (needsPayPassword(activity.payOrder.getPayMode())) {
                    // 支付方式为充值平台币并且没有设置支付密码，弹出设置支付密码的页面
                    GoodsInfoTitleFragment infoTitleFragment = GoodsInfoTitleFragment.newInstance();
                    activity.showFragmentToStack(infoTitleFragment, true, "PayPswSetGuideFragment");
                    return;
                }
                loadingView.startAnimation();
                loadingView.setVisibility(View.VISIBLE);
                // The consume-limit check runs before any channel starts; if payment is refused,
                // the message is shown through startMultiLaunch instead of paying.
                ChildDefendManager.instance.checkConsumeLimit(activity.payOrder.getParams().price, getSceneType(), new ChildDefendManager.LimitCallback() {
                    @Override
                    public void onResult(boolean allowPay, String msg) {
                        loadingView.setVisibility(View.INVISIBLE);
                        loadingView.stopAnimation();
                        if (allowPay) {
                            doPay(selectedChannel);
                        } else {
                            ChildDefendManager.instance.startMultiLaunch(activity, msg, false);
                        }
                    }
                });
            }
        });
    }

    /**
     * The scene is 2 for recharge and 1 for everything else, matching payType only for those two
     * values.
     */
    private int getSceneType() {
        return payType == 2 ? 2 : 1;
    }

    /**
     * Reports the order to analytics and then starts payment. Coin mode opens the coin pay page.
     * Other modes dispatch on the channel: app and H5 channels go through PayDummyActivity with
     * request code 1, and QR channels open QrCodePayFragment. Any other channel does nothing.
     */
    private void doPay(SDKChannelEnum channelEnum) {
        if (payType == 2) {
            SensorsTracker.trackMuCoinRecharge(activity, activity.payOrder);
        }

        //sensorsData trackPayOrder
        SensorsTracker.trackInGamePaymentOrder(activity,activity.payOrder,channelEnum,payType,activity.payOrder.getPayModeName(),activity.payOrder.hasCoupon(),getPayDescription());

        //begin pay
        if (activity.payOrder.getPayMode() == 1) {
            // Coin payment goes to the SDK coin pay page for full (1) or partial (2) coverage. With
            // no balance (3) the page closes as canceled.
            if (couponMode == 2 || couponMode == 1) {
                // This is the goodsinfo package's GoodsInfoFragment, a different class from this
                // one. It receives the amounts in fen together with couponMode.
                activity.showFragmentOptBackStack(com.obbedex.services.usercenter.goodsinfo.GoodsInfoFragment.newInstance(priceFen, coinBalance, activity.payOrder.getParams().productName, couponMode), true);
            } else {
                Log.i("GoodsInfoFragment", "doPay: sdk coin mode state error");
                activity.notifyPayResult(Const.PayResult.CANCELED);
            }
        } else {
            switch (channelEnum) {
                case ALIAPPPAY:
                    startPayDummy(this, 1, channelEnum,
                            "pay_result_code", "pay_result_msg",
                            "pay_result_channel");
                    break;
                case WEIXINH5PAY:
                    startPayDummy(this, 1, channelEnum,
                            "pay_result_code", "pay_result_msg",
                            "pay_result_channel");
                    break;
                case ALISUPERQRPAY:
                case WEIXINQRPAY:
                    activity.showFragmentNoBackStack(QrCodePayFragment.newInstance(Const.toPayChannel(channelEnum), activity.payOrder.getPayMode(), payType));
                    break;
            }
        }

    }

    /**
     * Converts fen to a yuan string with at most two decimals and no trailing zeros. Example: 350
     * gives "3.5", 600 gives "6" and 1234 gives "12.34". DecimalFormat uses the default locale's
     * decimal separator.
     */
    private String formatPrice(int fen) {
        DecimalFormat decimalFormat = new DecimalFormat("0.##");
        decimalFormat.setMinimumFractionDigits(0);
        decimalFormat.setMaximumFractionDigits(2);
        return decimalFormat.format(new BigDecimal(fen).divide(new BigDecimal(100),2, RoundingMode.HALF_UP));
    }

    /**
     * Only coin mode can need a pay password, and only when the user info is present and reports
     * none set.
     */
    private boolean needsPayPassword(int payMode) {
        if (payMode == 1) {
            UserCenterInfo userCenterInfo = DataManager.getInstance().getUserCenterInfo(DataManager.getInstance().getUid());
            return userCenterInfo != null && !userCenterInfo.isSetPayPsw();
        }
        return false;
    }

    /**
     * In mix mode, copies the stored order into the params, clears the order and launches the
     * channel directly, using whatever selectedChannel this instance holds.
     */
    private void restorePayState() {
        boolean isMix = false;
        if (activity != null && activity.payOrder != null && activity.payOrder.getOrderParams() != null) {
            isMix = true;
        }
        if (isMix) {
            activity.payOrder.syncOrderToParams();
            activity.payOrder.clearOrder();
            launchChannelPay(selectedChannel);
        }
    }

    /**
     * Same channel dispatch as the non-coin branch of doPay, but it uses mix-order tracking and
     * skips both the consume-limit check and the coin path.
     */
    private void launchChannelPay(SDKChannelEnum channelEnum) {
        SensorsTracker.trackInGameMixPaymentOrder(activity, activity.payOrder, channelEnum, payType);

        switch (channelEnum) {
            case ALIAPPPAY:
                startPayDummy(this, 1, channelEnum,
                        "pay_result_code", "pay_result_msg",
                        "pay_result_channel");
                break;
            case WEIXINH5PAY:
                startPayDummy(this, 1, channelEnum,
                        "pay_result_code", "pay_result_msg",
                        "pay_result_channel");
                break;
            case ALISUPERQRPAY:
            case WEIXINQRPAY:
                activity.showFragmentNoBackStack(QrCodePayFragment.newInstance(Const.toPayChannel(channelEnum), activity.payOrder.getPayMode(), payType));
                break;
        }
    }

    /**
     * The first flag gives red text, otherwise the second gives grey, otherwise white. The third
     * flag shows or removes the arrow, and every call in this class passes true for it.
     */
    private void updateCouponStyle(boolean isCouponUsable,boolean couponUnusable,boolean couponUseAble){
        if (isCouponUsable){
            couponText.setTextColor(getContext().getResources().getColor(ResourceHelper.ColorRes.globalRed));
        }else if (couponUnusable){
            couponText.setTextColor(getContext().getResources().getColor(ResourceHelper.ColorRes.globalDisEnable));
        }else {
            couponText.setTextColor(getContext().getResources().getColor(ResourceHelper.ColorRes.globalWhite));
        }
        if (couponUseAble){
            couponAction.setVisibility(View.VISIBLE);
        }else {
            couponAction.setVisibility(View.GONE);
        }
    }

    /**
     * Analytics text for couponMode. It returns an empty string while couponMode is still 0,
     * before any balance has been applied.
     */
    private String getPayDescription() {
        if (couponMode == 1) {
            return getString(ResourceHelper.StringRes.coinEnough);
        } else if (couponMode == 2) {
            return getString(ResourceHelper.StringRes.coinNoEnough);
        } else if (couponMode == 3) {
            return getString(ResourceHelper.StringRes.coinNoCoin);
        }
        return "";
    }
}
