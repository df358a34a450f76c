/*
 * Lets the user pick a coupon for an order and sends the repriced order back to the target
 * fragment. newInstance stores the price string and the current order in the arguments.
 * onCreateView builds the views and checks the first tab. onActivityCreated turns the price into
 * hundredths, restores the order, attaches the adapter and starts loadCoupons. Loaded coupons are
 * split into a usable and an unusable list by whether the adapter holds a reason for their id, and
 * tabType picks which list is shown. Back, confirm, the none view and isAvailable all end in
 * finishWithResult, which pops the back stack.
 */
package com.obbedex.services.usercenter.coupon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.CouponsChoiceEnvelope;
import com.obbedex.services.api.envelope.CouponsChoiceListEnvelope;
import com.obbedex.services.api.envelope.CouponsEnvelope;
import com.obbedex.services.core.Availability;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.view.LoadingView;

import java.io.Serializable;
import java.util.ArrayList;

public class CouponSelectFragment extends FormFragment implements Availability {

    /**
     * Order being edited; replaced from the arguments or by createEmptyOrder in onActivityCreated,
     * and its coupon id is sent with the coupon fetch as the current choice.
     */
    private CouponsChoiceEnvelope.Order order = new CouponsChoiceEnvelope.Order();
    /**
     * Price in hundredths, parsed in onActivityCreated; stays 0 until then, so an empty order
     * built earlier would carry shouldPay 0.
     */
    private int price = 0;

    /**
     * Coupon last tapped on the usable tab, or null when nothing is picked or the pick was tapped
     * again to clear it.
     */
    private CouponsEnvelope.Item selectedItem;
    /**
     * Stays true until the user taps an item on the usable tab; while true, confirm keeps the
     * incoming order's usable coupon and returns nothing.
     */
    private boolean isDefaultChoice = true;

    private LoadingView loadingView;
    private ListView listView;
    private CouponAdapter adapter;
    private CouponNoneView noneView;
    private TextView emptyText;
    private Button confirmButton;
    private RadioGroup tabGroup;
    /**
     * 1 for the usable tab, 2 for the unusable tab; 0 until a tab is checked, which
     * updateListVisibility shows as empty.
     */
    private int tabType;

    /**
     * Both lists are cleared and refilled on each fetch response and cleared on error; the adapter
     * is handed one of them depending on tabType.
     */
    private ArrayList<CouponsEnvelope.Item> availableCoupons = new ArrayList<>();
    private ArrayList<CouponsEnvelope.Item> unavailableCoupons = new ArrayList<>();

    /**
     * The price travels as a string; finishWithResult later reuses the "select_price" key for the
     * integer hundredths value.
     */
    public static CouponSelectFragment newInstance(String price, CouponsChoiceEnvelope.Order order) {
        CouponSelectFragment fragment = new CouponSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("select_coupon", order);
        bundle.putString("select_price", price);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(
                ResourceHelper.LayoutRes.couponSelectLayout, container, false);
        View backBtn = root.findViewById(ResourceHelper.IdRes.couponSelectedBackId);

        // Back leaves without sending a result, so the caller keeps its order.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(false);
            }
        });
        listView = root.findViewById(ResourceHelper.IdRes.ucCouponSelectListId);
        emptyText = root.findViewById(ResourceHelper.IdRes.ucCouponSelectPlaceHolderId);
        confirmButton = root.findViewById(ResourceHelper.IdRes.couponSetBtnId);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks whether the incoming order already carries a coupon the adapter has no
                // reason against, meaning a usable coupon.
                if (order != null && !TextUtils.isEmpty(order.getCouponId()) && !adapter.hasReason(order.getCouponId())) {
                    if (isDefaultChoice) {
                        // Nothing was tapped, so the caller's existing coupon stays as it is.
                        finishWithResult(false);
                    } else {
                        if (selectedItem != null && !TextUtils.isEmpty(selectedItem.getId()) && !adapter.hasReason(selectedItem.getId())) {
                            // Example with price 1000: a 300 coupon gives pay 700, deduct 300; a
                            // 1200 coupon gives pay -200, so deduct becomes 999 and pay 1, keeping
                            // deduct plus pay equal to price with at least 1 left to pay.
                            int pay = price - selectedItem.getValue();
                            int deduct = pay <= 0 ? price - 1 : selectedItem.getValue();
                            pay = pay <= 0 ? 1 : pay;

                            order.setCouponId(selectedItem.getId());
                            order.setDeductPrice(deduct);
                            order.setCouponPar(selectedItem.getValue());
                            order.setShouldPay(pay);
                            finishWithResult(true);
                        } else {
                            // Here the user has tapped the selected coupon again to clear it, so
                            // an empty order is returned to drop the coupon; an unusable or
                            // id-less pick returns nothing.
                            if (!isDefaultChoice && selectedItem == null) {
                                order = createEmptyOrder();
                                finishWithResult(true);
                            } else {
                                finishWithResult(false);
                            }
                        }
                    }
                } else {
                    // No usable coupon came in, so only a usable pick yields a result, priced with
                    // the same formula as above.
                    if (selectedItem != null && !TextUtils.isEmpty(selectedItem.getId()) && !adapter.hasReason(selectedItem.getId())) {
                        int pay = price - selectedItem.getValue();
                        int deduct = pay <= 0 ? price - 1 : selectedItem.getValue();
                        pay = pay <= 0 ? 1 : pay;

                        order.setCouponId(selectedItem.getId());
                        order.setDeductPrice(deduct);
                        order.setCouponPar(selectedItem.getValue());
                        order.setShouldPay(pay);
                        finishWithResult(true);
                    } else {
                        finishWithResult(false);
                    }
                }

            }
        });

        loadingView = root.findViewById(ResourceHelper.IdRes.ucCouponSelectLoadingId);
        // Detaches any adapter, and a noneView left from an earlier view, before a new noneView is
        // built; the noneView field outlives the view.
        listView.setAdapter(null);
        if (noneView != null) {
            listView.removeHeaderView(noneView);
        }

        // Choosing none returns an empty order with coupon id "", clears the adapter's selection,
        // and sets the none view with false, since the id is empty.
        noneView = new CouponNoneView(getActivity()).setOnCouponNoneClickListener(new CouponNoneView.OnCouponNoneClickListener() {
            @Override
            public void onNoneClick() {
                order = createEmptyOrder();
                if (adapter != null) {
                    adapter.setSelectedId(order.getCouponId());
                }
                noneView.setSelect(!TextUtils.isEmpty(order.getCouponId()));
                finishWithResult(true);
            }
        });

        tabGroup = root.findViewById(ResourceHelper.IdRes.couponSelectedTabId);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every child is cast to RadioButton; the checked one is made bold and the rest
                // normal.
                int childCount = group.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    RadioButton radioButton = (RadioButton) group.getChildAt(i);
                    radioButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
                RadioButton check = group.findViewById(checkedId);
                check.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                if (checkedId == ResourceHelper.IdRes.couponCanUsedId) {
                    Log.d("TAG", "onCheckedChanged: 1");
                    tabType = 1;
                    // If the new tab's list is empty, the adapter keeps its previous items, but
                    // updateListVisibility then hides the list and shows the empty text.
                    if (availableCoupons != null && availableCoupons.size() > 0) {
                        adapter.setItems(availableCoupons);
                    }
                } else if (checkedId == ResourceHelper.IdRes.couponCanDisUsedId) {
                    Log.d("TAG", "onCheckedChanged: 2");
                    tabType = 2;
                    if (unavailableCoupons != null && unavailableCoupons.size() > 0) {
                        adapter.setItems(unavailableCoupons);
                    }
                }

                updateListVisibility();
            }
        });
        // Checking the first tab fires the listener above, setting tabType before any data loads;
        // the adapter is still null then, and only the empty-list checks keep setItems from being
        // reached.
        View view = tabGroup.getChildAt(0);
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(true);
        }


        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Missing price argument falls back to "0".
        String priceText = getArguments().getString("select_price", "0");
        // "12.34" becomes 1234. The value is rounded, so a binary rounding error such as 1233.999
        // becomes 1234. A non-numeric string throws.
        price = (int) Math.round(Double.valueOf(priceText) * 100);

        Serializable serializable = getArguments().getSerializable("select_coupon");
        // A missing or wrongly typed order argument is replaced by an empty order priced at the
        // parsed price.
        if (serializable instanceof CouponsChoiceEnvelope.Order) {
            order = (CouponsChoiceEnvelope.Order) serializable;
        } else {
            order = createEmptyOrder();
        }
        // The adapter exists only from here on, so tab switches before this point depend on the
        // lists being empty.
        adapter = new CouponAdapter(getActivity(), true);
        adapter.setSelectedId(order.getCouponId());
        noneView.setSelect(!TextUtils.isEmpty(order.getCouponId()));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CouponsEnvelope.Item item = getItemAt(position);
                if (item == null) {
                    return;
                }
                // 只有第一个Tab上的才允许点击选择
                if (tabType == 1) {
                    // Set only on the usable tab, so a tap on the unusable tab does not count as
                    // the user making a choice.
                    isDefaultChoice = false;
                    // Tapping the already selected coupon clears the selection; any other tap
                    // selects the tapped coupon.
                    if (!TextUtils.isEmpty(adapter.getSelectedId()) && !TextUtils.isEmpty(item.getId()) && item.getId().equals(adapter.getSelectedId())) {
                        adapter.setSelectedId("");
                        selectedItem = null;
                    } else {
                        adapter.setSelectedId(item.getId());
                        selectedItem = item;
                    }
                }
            }
        });

        loadCoupons();
    }

    /**
     * Maps a list position to the coupon of the current tab; returns null for tabType 0 or an
     * out-of-range position.
     */
    private CouponsEnvelope.Item getItemAt(int position) {
        if (tabType == 1 && availableCoupons != null && availableCoupons.size() > 0 && availableCoupons.size() > position) {
            return availableCoupons.get(position);
        }
        if (tabType == 2 && unavailableCoupons != null && unavailableCoupons.size() > 0 && unavailableCoupons.size() > position) {
            return unavailableCoupons.get(position);
        }
        return null;
    }

    @Override
    public boolean isAvailable() {
        finishWithResult(false);
        return true;
    }

    /**
     * A result is sent only when selected is true and a target fragment is set, with request code
     * 2, the order, and price in hundredths as an int; the back stack is popped in every case.
     */
    private void finishWithResult(boolean selected) {
        if (selected && getTargetFragment() != null) {
            Intent intent = new Intent();
            intent.putExtra("select_coupon", order);
            intent.putExtra("select_price", price);
            // 向目标页面返回组装好的Order
            getTargetFragment().onActivityResult(2, Activity.RESULT_OK, intent);
        }
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Example with price 1000: coupon id "", shouldPay 1000, deductPrice 0, couponPar 0.
     */
    private CouponsChoiceEnvelope.Order createEmptyOrder() {
        CouponsChoiceEnvelope.Order emptyOrder = new CouponsChoiceEnvelope.Order();
        emptyOrder.setCouponId("");
        emptyOrder.setShouldPay(price);
        emptyOrder.setDeductPrice(0);
        emptyOrder.setCouponPar(0);
        return emptyOrder;
    }

    /**
     * Sends the price in hundredths and the current coupon id; the loading view replaces the tab
     * bar until a callback arrives.
     */
    private void loadCoupons() {
        setLoading(true);

        MumuApi.getInstance().fetchCouponChoices(price,
                order.getCouponId(),
                new ApiCallback<CouponsChoiceListEnvelope>(getActivity()) {
                    @Override
                    public void onError(int code, String errorMsg) {
                        // The response can arrive after the fragment is detached; returning early
                        // keeps it from touching views or the activity.
                        if (!isAdded()) {
                            return;
                        }
                        // On failure the none header is removed and both lists are emptied, so
                        // either tab shows the empty text.
                        if (listView.getHeaderViewsCount() > 0 && noneView != null) {
                            listView.removeHeaderView(noneView);
                        }
                        // 处理异常情况
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                        setLoading(false);
                        clearCouponLists();
                        updateListVisibility();
                    }

                    @Override
                    public void onSuccess(CouponsChoiceListEnvelope data) {
                        if (!isAdded()) {
                            return;
                        }
                        // 更新Adapter
                        setLoading(false);

                        clearCouponLists();

                        ArrayList<CouponsEnvelope.Item> coupons = data.getCoupons();

                        // Reasons must be set before the split, since hasReason decides it: a
                        // coupon whose id has a reason goes to the unusable list, any other to the
                        // usable list.
                        adapter.setReasons(data.getReasons());
                        if (coupons != null && !coupons.isEmpty()) {
                            // 分类不可用的和可用的优惠券
                            for (int i = 0; i < coupons.size(); i++) {
                                final CouponsEnvelope.Item coupon = coupons.get(i);
                                if (adapter.hasReason(coupon.getId())) {
                                    unavailableCoupons.add(coupon);
                                } else {
                                    availableCoupons.add(coupon);
                                }
                            }
                            // Setting the adapter again makes the list rebuild its rows from the
                            // new data.
                            listView.setAdapter(null);
                            listView.setAdapter(adapter);
                        }
                        // 根据当前Tab Type刷新列表
                        refreshAdapterList();
                        // 根据当前Tab Type刷新列表显示样式
                        updateListVisibility();
                    }
                }
        );
    }

    private void clearCouponLists() {
        availableCoupons.clear();
        unavailableCoupons.clear();
    }

    private void refreshAdapterList() {
        // An empty list for the current tab leaves the adapter's items unchanged; the list is
        // hidden instead.
        if (tabType == 1 && availableCoupons != null && availableCoupons.size() > 0) {
            adapter.setItems(availableCoupons);
        }
        if (tabType == 2 && unavailableCoupons != null && unavailableCoupons.size() > 0) {
            adapter.setItems(unavailableCoupons);
        }
    }

    private void setLoading(boolean value) {
        if (value) {
            loadingView.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the tab bar's space in the layout while loading.
            tabGroup.setVisibility(View.INVISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
            tabGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The confirm button shows only on the usable tab with coupons; each tab with coupons gets its
     * own bottom margin, and tabType 0 or an empty list shows the empty text instead of the list.
     */
    private void updateListVisibility() {
        boolean isEmpty = false;
        if (tabType == 1) {
            if (availableCoupons == null || availableCoupons.size() == 0) {
                isEmpty = true;
                confirmButton.setVisibility(View.GONE);
            } else {
                confirmButton.setVisibility(View.VISIBLE);
                // 有数据时调整布局内参数
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                params.setMargins(0, listView.getResources().getDimensionPixelSize(
                        ResourceHelper.DimenRes.couponSelectedPageListMarginTop),
                        listView.getResources().getDimensionPixelSize(
                                ResourceHelper.DimenRes.couponSelectedPageListMarginRight),
                        listView.getResources().getDimensionPixelSize(
                                ResourceHelper.DimenRes.couponSelectedPageListMarginBottomNoEmpty));
                listView.setLayoutParams(params);
            }
        } else if (tabType == 2) {
            confirmButton.setVisibility(View.GONE);
            if (unavailableCoupons == null || unavailableCoupons.size() == 0) {
                isEmpty = true;
            } else {
                // 有数据时调整布局内参数
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                params.setMargins(0, listView.getResources().getDimensionPixelSize(
                        ResourceHelper.DimenRes.couponSelectedPageListMarginTop),
                        listView.getResources().getDimensionPixelSize(
                                ResourceHelper.DimenRes.couponSelectedPageListMarginRight),
                        listView.getResources().getDimensionPixelSize(
                                ResourceHelper.DimenRes.couponSelectedPageListMarginBottomDisUsableNoEmpty));
                listView.setLayoutParams(params);
            }
        } else {
            isEmpty = true;
        }
        emptyText.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        listView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }
}
