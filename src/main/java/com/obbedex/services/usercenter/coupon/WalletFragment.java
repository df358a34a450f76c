/*
 * Runs a wallet screen with two tabs, coins and coupons, inside the host activity. onCreateView
 * builds and wires the view tree once and reuses it whenever the fragment's view is created again.
 * onActivityCreated then attaches a plain-mode coupon adapter and fetches the wallet config. The
 * config decides which tabs show, their unread badges and which tab is clicked first. Each tab
 * click fetches its own data: coin choices fill a grid whose cells start a recharge order or open
 * a custom-amount page, and coupons fill a list to which exchanged coupons are added at the top.
 * onActivityCreated relies on views that onCreateView has already found.
 */
package com.obbedex.services.usercenter.coupon;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.CoinChoicesEnvelope;
import com.obbedex.services.api.envelope.CouponsEnvelope;
import com.obbedex.services.api.envelope.SdkCoinRechargeOrderEnvelope;
import com.obbedex.services.api.envelope.WalletConfigEnvelope;
import com.obbedex.services.api.network.ResponseCallback;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.image.ImageLoader;
import com.obbedex.services.usercenter.history.HistoryFragment;
import com.obbedex.services.usercenter.recharge.CoinRechargeFragment;
import com.obbedex.services.util.AnalyticsReporter;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.DebugLog;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.MuMuLinearListView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class WalletFragment extends FormFragment {
    /**
     * Tab requested by the caller, read from the arguments on each view creation. The values
     * checked are "wallet", "coin_recharge" and "coupon".
     */
    private String tabChoice;
    private View loadingContainer;
    private TextView balanceText;
    private View coinSection;
    private View coinTab;
    private View coinBadge;
    private View couponTab;
    private View couponBadge;
    private View coinPanel;
    private View couponPanel;
    private View coinLoading;
    private TextView rateText;
    private GridView coinGrid;
    private CoinChoiceAdapter coinAdapter;
    private CoinChoiceListener coinChoiceListener;
    /**
     * Rate from the latest coin-choices response, passed to the custom-amount page. It is 0 until
     * that response arrives.
     */
    private int rate;
    /**
     * Custom-amount choice id from the same response. It is also 0 until loaded, and it is sent as
     * the analytics level id.
     */
    private int customChoiceId;
    private CouponExchangeView exchangeView;
    private MuMuLinearListView couponList;
    private View emptyView;
    private LoadingView couponLoading;
    /**
     * Created in onActivityCreated, after the exchange listener that uses it is registered in
     * onCreateView.
     */
    private CouponAdapter couponAdapter;
    private LoadingView loadingView;
    /**
     * Kept after the view is destroyed, so the tree, its listeners and the loaded data are reused
     * when the fragment shows again.
     */
    private View contentView;

    /**
     * The choice goes into the arguments bundle, so it survives recreation of the fragment.
     * onCreateView reads it back under the same key.
     */
    public static WalletFragment newInstance(String choice) {
        Bundle bundle = new Bundle();
        bundle.putString("config_tab_choice", choice);
        WalletFragment fragment = new WalletFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Resizes the host window on every call, including when the cached view is reused.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.activity.setContentSize(this.getResources().getDimensionPixelOffset(ResourceHelper.DimenRes.ucDialogWidth), this.getResources().getDimensionPixelOffset(ResourceHelper.DimenRes.payDiaologHeight));
        // The tree is built only the first time. Later calls take the else branch, which only
        // detaches the cached view.
        if (this.contentView == null) {
            this.contentView = inflater.inflate(ResourceHelper.LayoutRes.walletDisplayLayout, container, false);
            TitleBarView feedbackTitleBarView = (TitleBarView) this.contentView.findViewById(ResourceHelper.IdRes.feedbackTitleBarViewId);
            feedbackTitleBarView.setCloseListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // When dispatchPendingPayStatus reports true, closing stops here. Otherwise
                    // the activity is closed.
                    if (WalletFragment.this.activity.dispatchPendingPayStatus()) {
                        return;
                    }

                    WalletFragment.this.activity.closeActivity();
                }
            });
            feedbackTitleBarView.showLeftButton(new View.OnClickListener() {
                public void onClick(View v) {
                    WalletFragment.this.activity.goBack();
                }
            }, this.getString(ResourceHelper.StringRes.userCenterWalletTitle));
            feedbackTitleBarView.setBackTextSize(this.activity.getResources().getDimension(ResourceHelper.DimenRes.subtitleTextLarge));
            feedbackTitleBarView.setActionText(this.getString(ResourceHelper.StringRes.walletBill), true, new View.OnClickListener() {
                public void onClick(View v) {
                    WalletFragment.this.activity.showFragmentOptBackStack(HistoryFragment.newInstance(), true);
                }
            });
            this.coinSection = this.contentView.findViewById(ResourceHelper.IdRes.walletTabId);
            this.coinTab = this.contentView.findViewById(ResourceHelper.IdRes.walletTabCoinId);
            this.coinBadge = this.contentView.findViewById(ResourceHelper.IdRes.walletTabCoinRedDotId);
            this.couponTab = this.contentView.findViewById(ResourceHelper.IdRes.walletTabCouponId);
            this.couponBadge = this.contentView.findViewById(ResourceHelper.IdRes.walletTabCouponRedDotId);
            this.loadingView = (LoadingView) this.contentView.findViewById(ResourceHelper.IdRes.displayLoadingId);
            // These handlers use coinPanel and couponPanel, which are assigned only further down.
            // This works because clicks can only happen after onCreateView has finished. Each
            // click also fetches that tab's data again.
            this.coinTab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    WalletFragment.this.coinTab.setSelected(true);
                    WalletFragment.this.couponTab.setSelected(false);
                    WalletFragment.this.coinPanel.setVisibility(View.VISIBLE);
                    WalletFragment.this.couponPanel.setVisibility(View.GONE);
                    WalletFragment.this.loadCoinChoices();
                }
            });
            this.couponTab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AnalyticsReporter.trackEvent("coupon_clicked");
                    WalletFragment.this.coinTab.setSelected(false);
                    WalletFragment.this.couponTab.setSelected(true);
                    WalletFragment.this.coinPanel.setVisibility(View.GONE);
                    WalletFragment.this.couponPanel.setVisibility(View.VISIBLE);
                    WalletFragment.this.loadCoupons();
                }
            });
            this.coinPanel = this.contentView.findViewById(ResourceHelper.IdRes.displayCoinId);
            this.couponPanel = this.contentView.findViewById(ResourceHelper.IdRes.displayCouponId);
            this.coinPanel.findViewById(ResourceHelper.IdRes.ucCoinNoticeId).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    WalletFragment.this.openPage(MumuApi.getInstance().getCoinIntroUrl());
                }
            });
            this.coinLoading = this.coinPanel.findViewById(ResourceHelper.IdRes.ucCoinLoadingId);
            this.balanceText = (TextView) this.coinPanel.findViewById(ResourceHelper.IdRes.coinBalanceId);
            this.rateText = (TextView) this.coinPanel.findViewById(ResourceHelper.IdRes.walletRateId);
            this.coinGrid = (GridView) this.coinPanel.findViewById(ResourceHelper.IdRes.coinChoicesId);
            // One listener, shared by every coin adapter that loadCoinChoices builds.
            this.coinChoiceListener = new CoinChoiceListener() {
                public void onChoiceClick(CoinChoicesEnvelope.CoinChoiceItem item) {
                    if (item != null) {
                        HashMap<String, Object> params = new HashMap();
                        params.put("coin_level_id", item.choiceId);
                        AnalyticsReporter.trackEventWithParams("coin_level_clicked", params);
                        // The order is created on the server first. The pay page opens only from
                        // the success callback, using the returned order id and product fields.
                        MumuApi.getInstance().createRechargeOrder(item.price, item.coins, item.getChoiceId(), new ApiCallback<SdkCoinRechargeOrderEnvelope>(WalletFragment.this.activity) {
                            public void onError(int code, String message) {
                                // A response may arrive after the fragment is detached. The
                                // isAdded check stops it from touching the UI then.
                                if (!WalletFragment.this.isAdded()) {
                                    return;
                                }

                                ToastHelper.showToast(message);
                            }

                            public void onSuccess(SdkCoinRechargeOrderEnvelope envelope) {
                                if (WalletFragment.this.isAdded()) {
                                    HashMap<String, Object> params = new HashMap();
                                    params.put("by_coin_product_id", envelope.data.productId);
                                    params.put("by_coin_product_name", envelope.data.productName);
                                    params.put("by_coin_product_price", envelope.data.productPrice);
                                    AnalyticsReporter.trackEventWithParams("by_coin_pay_page", params);
                                    // A coin recharge belongs to the account, not to a game role: the app id and
                                    // the game uid stand for the server and role ids that the pay page requires.
                                    LaunchActivity.startPayActivity(WalletFragment.this.activity, envelope.data.orderId, String.valueOf(envelope.data.productId), envelope.data.productName, String.valueOf(envelope.data.productPrice), envelope.data.notify_url, null, DataManager.getAppId(), DataManager.getInstance().getGameUid(), 2);
                                }
                            }
                        });
                    }

                }

                // The rate argument comes from the adapter, which reads the fragment's rate when
                // the cell is clicked, so it reflects the latest coin-choices load.
                public void onCustomChoiceClick(int rate) {
                    HashMap<String, Object> params = new HashMap();
                    params.put("coin_level_id", WalletFragment.this.customChoiceId);
                    AnalyticsReporter.trackEventWithParams("coin_level_clicked", params);
                    WalletFragment.this.activity.showFragmentOptBackStack(CoinRechargeFragment.newInstance(rate, WalletFragment.this.customChoiceId), true);
                }
            };
            this.couponPanel.findViewById(ResourceHelper.IdRes.ucCouponNoticeId).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    WalletFragment.this.openPage(MumuApi.getInstance().getCouponFaqUrl());
                }
            });
            this.exchangeView = (CouponExchangeView) this.couponPanel.findViewById(ResourceHelper.IdRes.ucCouponExchangeViewId);
            this.couponList = (MuMuLinearListView) this.couponPanel.findViewById(ResourceHelper.IdRes.ucCouponListId);
            this.emptyView = this.couponPanel.findViewById(ResourceHelper.IdRes.ucCouponPlaceHolderId);
            this.couponLoading = (LoadingView) this.couponPanel.findViewById(ResourceHelper.IdRes.ucCouponLoadingId);
            // An exchanged coupon is added to the top of the list, and the placeholder and list
            // are then updated without fetching again.
            this.exchangeView.setOnCouponExchangeListener(new CouponExchangeView.OnCouponExchangeListener() {
                public void onExchanged(CouponsEnvelope.Item item) {
                    WalletFragment.this.couponAdapter.addItem(item);
                    // The placeholder shows only while the list is empty.
                    WalletFragment.this.emptyView.setVisibility(WalletFragment.this.couponAdapter.isEmpty() ? View.VISIBLE : View.GONE);
                    WalletFragment.this.couponList.refresh();
                }
            });
        } else {
            // The cached view may still belong to its old container. A view can have only one
            // parent, so it is detached here before being returned. Otherwise adding it again
            // would throw IllegalStateException. endViewTransition releases any pending removal
            // animation so that removeView takes effect at once.
            ViewGroup parent = (ViewGroup) this.contentView.getParent();
            if (parent != null) {
                parent.endViewTransition(this.contentView);
                parent.removeView(this.contentView);
            }
        }

        // Read on every call, so the arguments apply even when the view is cached.
        this.tabChoice = this.getArguments().getString("config_tab_choice");
        return this.contentView;
    }

    /**
     * Runs after onCreateView, so couponList exists by now. Each run builds a fresh adapter, which
     * starts empty and is refilled when the coupon tab is clicked. Plain mode shows coupons with
     * only an expired or none status.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.couponAdapter = new CouponAdapter(this.getContext(), false);
        this.couponAdapter.setPlainMode();
        this.couponList.setAdapter(this.couponAdapter);
        this.loadWalletConfig();
    }

    private void loadWalletConfig() {
        // Hides the tab row and both panels until the config arrives. applyWalletConfig shows tabs
        // again on success. On error only the animation stops.
        this.showLoading();
        MumuApi.getInstance().fetchWalletConfig(new ApiCallback<WalletConfigEnvelope>(this.getActivity()) {
            public void onError(int code, String message) {
                if (!WalletFragment.this.isAdded()) {
                    return;
                }

                ToastHelper.showToast(message);
                WalletFragment.this.hideLoading();
            }

            public void onSuccess(WalletConfigEnvelope envelope) {
                if (!WalletFragment.this.isAdded()) {
                    return;
                }

                WalletFragment.this.applyWalletConfig(envelope);
                WalletFragment.this.hideLoading();
            }
        });
    }

    /**
     * This method makes tabs visible but never hides one, so a tab that is not enabled keeps the
     * visibility it already had.
     */
    private void applyWalletConfig(WalletConfigEnvelope envelope) {
        if (envelope != null) {
            if (envelope.data != null && envelope.data.coin != null && envelope.data.coin.enabled) {
                this.coinSection.setVisibility(View.VISIBLE);
                this.coinTab.setVisibility(View.VISIBLE);
                if (envelope.data.coin.unReadCount > 0) {
                    this.coinBadge.setVisibility(View.VISIBLE);
                }
            }

            if (envelope.data != null && envelope.data.coupon != null && envelope.data.coupon.enabled) {
                this.coinSection.setVisibility(View.VISIBLE);
                this.couponTab.setVisibility(View.VISIBLE);
                if (envelope.data.coupon.unReadCount > 0) {
                    this.couponBadge.setVisibility(View.VISIBLE);
                }
            }

            // chooseTab checks tab visibility, so it has to run after the visibility updates
            // above.
            String selectedTab = this.chooseTab(envelope);
            if ("coin_recharge".equals(selectedTab)) {
                this.coinTab.performClick();
            } else if ("coupon".equals(selectedTab)) {
                this.couponTab.performClick();
            } else if ("NONE".equals(selectedTab)) {
                if ("coupon".equals(this.tabChoice)) {
                    this.couponTab.performClick();
                } else if ("coin_recharge".equals(this.tabChoice)) {
                    this.coinTab.performClick();
                } else {
                    this.coinTab.performClick();
                }
            }
        } else {
            // With no config at all, both tabs are shown.
            this.coinSection.setVisibility(View.VISIBLE);
            this.coinTab.setVisibility(View.VISIBLE);
            this.couponTab.setVisibility(View.VISIBLE);
            // With no config, this clicks the coin tab.
            this.coinTab.performClick();
        }

    }

    /**
     * A tab counts as preselected when three things hold: the config flags it, the caller asked
     * for it or for "wallet", and the tab is visible. Coins win when both qualify. For example,
     * "wallet" with both flags set and both tabs visible returns "coin_recharge". "coupon" with
     * only the coin flag set returns "NONE", and applyWalletConfig then clicks the coupon tab.
     */
    private String chooseTab(WalletConfigEnvelope walletConfigEnvelope) {
        boolean coinSelect = walletConfigEnvelope.data != null && walletConfigEnvelope.data.coin != null && walletConfigEnvelope.data.coin.isSelected && ("wallet".equals(this.tabChoice) || "coin_recharge".equals(this.tabChoice)) && this.coinTab.getVisibility() == View.VISIBLE;
        boolean couponSelect = walletConfigEnvelope.data != null && walletConfigEnvelope.data.coupon != null && walletConfigEnvelope.data.coupon.isSelected && ("wallet".equals(this.tabChoice) || "coupon".equals(this.tabChoice)) && this.couponTab.getVisibility() == View.VISIBLE;
        return coinSelect && couponSelect ? "coin_recharge" : (coinSelect ? "coin_recharge" : (couponSelect ? "coupon" : "NONE"));
    }

    private void showLoading() {
        this.loadingView.startAnimation();
        // The tab row keeps its space while loading.
        this.coinSection.setVisibility(View.INVISIBLE);
        this.coinPanel.setVisibility(View.GONE);
        this.couponPanel.setVisibility(View.GONE);
    }

    private void hideLoading() {
        this.loadingView.stopAnimation();
    }

    private void loadCoinChoices() {
        // The unread badge is cleared as soon as the tab opens, before any data arrives.
        this.coinBadge.setVisibility(View.GONE);
        // The result arrives untyped. The cast below expects fetchCoinChoices to deliver a
        // CoinChoicesEnvelope.
        MumuApi.getInstance().fetchCoinChoices(new ResponseCallback(this.getActivity()) {
            public void onSuccess(Object result) {
                this.showCoinChoices((CoinChoicesEnvelope) result);
            }

            public void showCoinChoices(CoinChoicesEnvelope envelope) {
                // The base callback's success handling runs before the views are updated.
                super.onSuccess(envelope);
                WalletFragment.this.coinLoading.setVisibility(View.GONE);
                WalletFragment.this.rate = envelope.data.rate;
                WalletFragment.this.customChoiceId = envelope.data.customChoiceId;
                WalletFragment.this.balanceText.setText(String.valueOf(envelope.data.balance));
                // A fresh adapter replaces the grid's adapter on every load, so a reload shows the
                // new choice list.
                WalletFragment.this.coinAdapter = new CoinChoiceAdapter(envelope.data.choices, envelope.data.rate, WalletFragment.this.coinChoiceListener);
                WalletFragment.this.coinGrid.setAdapter(WalletFragment.this.coinAdapter);
            }

            public void onError(String reason) {
                super.onError(reason);
                WalletFragment.this.coinLoading.setVisibility(View.GONE);
            }
        });
    }

    private void loadCoupons() {
        this.couponBadge.setVisibility(View.GONE);
        // As with coin choices, the untyped result is cast, here to a CouponsEnvelope.
        MumuApi.getInstance().fetchCoupons(new ResponseCallback(this.getActivity()) {
            public void onSuccess(Object result) {
                this.showCoupons((CouponsEnvelope) result);
            }

            public void showCoupons(CouponsEnvelope envelope) {
                // setItems treats a null coupon list as empty.
                WalletFragment.this.couponAdapter.setItems(envelope.getCoupons());
                // The placeholder is hidden only when the code is 0 and the list has items. For
                // example, code 0 with a null or empty list still shows it.
                WalletFragment.this.emptyView.setVisibility(envelope.getCode() == 0 && envelope.getCoupons() != null && !envelope.getCoupons().isEmpty() ? View.GONE : View.VISIBLE);
                WalletFragment.this.couponList.refresh();
                WalletFragment.this.couponLoading.setVisibility(View.GONE);
            }

            public void onError(String reason) {
                super.onError(reason);
                // On failure the placeholder shows, and the list keeps whatever items it held
                // before.
                WalletFragment.this.emptyView.setVisibility(View.VISIBLE);
                WalletFragment.this.couponLoading.setVisibility(View.GONE);
            }
        });
    }

    private void openPage(String url) {
        DebugLog.innerDebug(url);
        // Logs the address and then shows the page in a web dialog over the current activity.
        WebDialogFragment.show2(this.getActivity(), url);
    }

    /**
     * Grid adapter over the server's coin choices, plus one trailing custom-amount cell. It keeps
     * the list it is given.
     */
    private class CoinChoiceAdapter extends BaseAdapter {
        private ArrayList<CoinChoicesEnvelope.CoinChoiceItem> choices;
        private ImageLoader imageLoader;
        private ImageLoader.ImageOptions imageOptions;
        private CoinChoiceListener listener;

        public CoinChoiceAdapter(ArrayList<CoinChoicesEnvelope.CoinChoiceItem> choices, long rate, CoinChoiceListener listener) {
            this.choices = choices;
            this.listener = listener;
            this.imageLoader = new ImageLoader(WalletFragment.this.getActivity());
            // Label images are cached both in memory and on disk.
            this.imageOptions = (new ImageLoader.ImageOptions()).memoryCache(true).diskCache(true);
        }

        // One extra cell at the end for the custom amount.
        public int getCount() {
            // With 3 choices the grid shows 4 cells, and position 3 is the custom cell.
            return this.choices.size() + 1;
        }

        public Object getItem(int position) {
            // Positions past the last choice return the marker string "custom" instead of a choice
            // item.
            return position < this.choices.size() ? this.choices.get(position) : "custom";
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells keep earlier visibility and click handlers, so both branches below
            // reset the normal and custom parts and the click handler.
            View view = convertView;
            if (convertView == null) {
                view = View.inflate(WalletFragment.this.getContext(), ResourceHelper.LayoutRes.coinChoiceItemLayout, null);
            }

            TextView price = (TextView) view.findViewById(ResourceHelper.IdRes.coinChoicePriceId);
            TextView coins = (TextView) view.findViewById(ResourceHelper.IdRes.coinChoiceCoinsId);
            TextView custom = (TextView) view.findViewById(ResourceHelper.IdRes.coinChoiceCustomId);
            View normal = view.findViewById(ResourceHelper.IdRes.coinChoiceNormalId);
            final ImageView label = (ImageView) view.findViewById(ResourceHelper.IdRes.coinChoiceActivityIvId);
            if (position < this.choices.size()) {
                normal.setVisibility(View.VISIBLE);
                custom.setVisibility(View.INVISIBLE);
                final CoinChoicesEnvelope.CoinChoiceItem item = this.choices.get(position);
                // The price is followed by a currency character; the coin count is followed by the
                // coin-unit string.
                price.setText(String.format("%s元", item.price));
                coins.setText(String.format("%s%s", item.coins, WalletFragment.this.getString(ResourceHelper.StringRes.coinUnit)));
                if (!TextUtils.isEmpty(item.label)) {
                    label.setVisibility(View.VISIBLE);
                    this.imageLoader.displayImage(item.label, label, this.imageOptions);
                }

                // The handler captures this cell's item, so a click reports the choice shown, even
                // after the cell is reused.
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        CoinChoiceAdapter.this.listener.onChoiceClick(item);
                    }
                });
            } else {
                normal.setVisibility(View.INVISIBLE);
                custom.setVisibility(View.VISIBLE);
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Reads the fragment's rate when clicked, not when bound.
                        CoinChoiceAdapter.this.listener.onCustomChoiceClick(WalletFragment.this.rate);
                    }
                });
            }

            return view;
        }
    }

    /**
     * Callbacks from coin grid cells to the fragment: one for a fixed choice and one for the
     * custom amount.
     */
    private interface CoinChoiceListener {
        void onChoiceClick(CoinChoicesEnvelope.CoinChoiceItem item);

        void onCustomChoiceClick(int rate);
    }
}
