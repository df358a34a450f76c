/*
 * Shows a two-tab billing history screen: tab 0 lists coin orders and tab 1 lists normal
 * consumption orders, and a presenter fetches both lists. onCreateView builds the views, then
 * reload shows the loading state and asks the presenter to load. The presenter answers through
 * showData, showEmptyHint, showEmpty and finishLoading. The field tabType is shared state: it
 * starts at 2 (no tab chosen), only updateTabColors changes it, and it decides which incoming
 * results may change the screen. Tab clicks and load-more scrolling both go to the presenter
 * according to the current tabType.
 */
package com.obbedex.services.usercenter.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.core.FormFragment;
import com.obbedex.services.usercenter.history.model.OrderItem;
import com.obbedex.services.usercenter.sdkcoinview.LoadMoreListView;
import com.obbedex.services.util.ResourceHelper;

import java.util.List;

public class HistoryFragment extends FormFragment implements View.OnClickListener, HistoryView {
    private View rootView;
    private TextView coinTab;
    private TextView consumeTab;
    private View loadingView;
    private ViewGroup contentLayout;
    private View errorView;
    private TextView hintView;
    private TextView retryView;
    private LoadMoreListView listView;
    private OrderHistoryAdapter adapter;
    private HistoryLoader presenter;
    /**
     * Starting at 2 lets the first result from the presenter, for either mode, pass the filters in
     * showData and showEmptyHint, which then fix the tab to that mode.
     */
    private int tabType =2 ;// 0 SDK币，1 普通消费，2 未选定

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before reload, because reload calls showLoading and presenter.load,
        // and the views and presenter they use are assigned only in initViews.
        rootView = LayoutInflater.from(getContext()).inflate(ResourceHelper.LayoutRes.fragmentBillLayout, container, false);
        initViews();
        reload();
        return rootView;
    }

    private void initViews() {
        // The presenter exists only from this point on, so nothing may call it before initViews
        // has run.
        presenter = new HistoryPresenter(getActivity(), this);
        contentLayout = (ViewGroup) rootView.findViewById(ResourceHelper.IdRes.billDetailContainerId);
        coinTab = (TextView) rootView.findViewById(ResourceHelper.IdRes.billSdkCoinTabId);
        consumeTab = (TextView) rootView.findViewById(ResourceHelper.IdRes.billOtherTabId);
        loadingView = rootView.findViewById(ResourceHelper.IdRes.billLoadingId);
        errorView = rootView.findViewById(ResourceHelper.IdRes.billLoadFailContainerId);
        TextView reloadBtn = (TextView) errorView.findViewById(ResourceHelper.IdRes.billReloadBtnId);
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        hintView = (TextView) rootView.findViewById(ResourceHelper.IdRes.billEmptyContentId);
        retryView = (TextView) rootView.findViewById(ResourceHelper.IdRes.billReloadBtnId);
        listView = (LoadMoreListView) rootView.findViewById(ResourceHelper.IdRes.billListViewId);
        adapter = new OrderHistoryAdapter(getActivity());
        listView.setAdapter(adapter);
        // A load-more request reaches the presenter only for tab 0 or 1; while tabType is still 2,
        // no request is made.
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if(tabType==0){
                    presenter.loadMore(0);
                } else if(tabType==1){
                    presenter.loadMore(1);
                }
            }
        });

        rootView.setOnClickListener(this);
        TextView textView = (TextView) rootView.findViewById(ResourceHelper.IdRes.titleAfterBackId);
        textView.setText(ResourceHelper.StringRes.walletBill);
        rootView.findViewById(ResourceHelper.IdRes.layoutBackId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        rootView.findViewById(ResourceHelper.IdRes.closeBtnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pending pay status is dispatched instead of a plain close.
                if (activity.dispatchPendingPayStatus()) {
                    return;
                } else {
                    activity.finish();
                }
            }
        });
        consumeTab.setOnClickListener(this);
        coinTab.setOnClickListener(this);
    }

    /**
     * Both lists are fetched again from page 0, and the loading view stays up until the presenter
     * calls one of the show methods.
     */
    private void reload() {
        showLoading();
        presenter.load();
    }
    
    /*
        加载中
     */

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
    }

    /*
        加载失败
     */
    @Override
    public void showEmpty() {
        // The presenter calls this when either fetch fails; only the error container with its
        // reload button stays visible.
        loadingView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        hintView.setVisibility(View.GONE);
    }

    /*
    列表
     */
    public void showList() {
        loadingView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        hintView.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
    }

    /*
        没有数据
     */
    @Override
    public void showEmptyHint(int mode) {
        // A result for a mode other than the selected tab is dropped. While no tab is chosen (2),
        // any mode is accepted, and updateTabColors then fixes tabType to that mode.
        if(tabType == mode || tabType==2){

        } else {
            return;
        }
        updateTabColors(mode);
        hintView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        // The list is made INVISIBLE while its container stays VISIBLE, so the hint text shows in
        // the content area instead of the rows.
        listView.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.GONE);
        if (mode == 0) {
            hintView.setText(ResourceHelper.StringRes.sdkBillPageNoBillSdkCoin);
        } else if(mode == 1) {
            hintView.setText(ResourceHelper.StringRes.sdkBillPageNoBillNormalCoin);
        }
    }


    @Override
    public void showData(List<OrderItem> orders, int mode) {
        // A null or empty list falls back to the empty hint for that mode, and the load-more state
        // is still ended.
        if (orders == null || orders.size() == 0) {
            showEmptyHint(mode);
            finishLoading();
            return;
        }

        // This is the same filter as in showEmptyHint. For example, with tabType 1 a late mode 0
        // page only ends the load-more state and leaves the consume list on screen.
        if (mode == 0 && (tabType==0 || tabType ==2)) {// SDK币
            showList();
            adapter.setData(orders, 0);
            adapter.notifyDataSetChanged();
            finishLoading();
            updateTabColors(0);
        } else if (mode == 1 && (tabType==1 || tabType ==2)) { //普通消费
            showList();
            adapter.setData(orders, 1);
            adapter.notifyDataSetChanged();
            finishLoading();
            updateTabColors(1);
        } else {
            finishLoading();
        }
    }

    /**
     * Highlights the tab for mode with the brand color and dims the other. This is the only place
     * that writes tabType; any mode other than 0 or 1 resets it to 2.
     */
    private void updateTabColors(int mode) {
        if (mode == 0) {// SDK币
            coinTab.setTextColor(getActivity().getResources().getColor(ResourceHelper.ColorRes.globalBrand));
            consumeTab.setTextColor(getActivity().getResources().getColor(ResourceHelper.ColorRes.globalWhite30));
            tabType = 0;
        } else if (mode == 1) { // 普通消费
            coinTab.setTextColor(getActivity().getResources().getColor(ResourceHelper.ColorRes.globalWhite30));
            consumeTab.setTextColor(getActivity().getResources().getColor(ResourceHelper.ColorRes.globalBrand));
            tabType = 1;
        } else {
            tabType = 2;
        }
    }

    @Override
    public void finishLoading() {
        // Called after every result so the list's load-more footer doesn't stay in its busy state.
        listView.onLoadMoreComplete();
    }

    @Override
    public boolean isActive() {
        // The presenter's callbacks check this and ignore results that arrive after the fragment
        // is detached.
        return isAdded();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceHelper.IdRes.billSdkCoinTabId) {// SDK币账单
            selectTab(0);
        } else if (id == ResourceHelper.IdRes.billOtherTabId) {// 普通消费账单
            selectTab(1);
        }
    }

    /**
     * The tab is set before showCache so that the mode filter in showData and showEmptyHint
     * accepts the cached mode. Switching tabs shows cached lists and fetches nothing.
     */
    private void selectTab(int mode) {
        if (mode == 0) {
            updateTabColors(0);
            presenter.showCache(0);
            finishLoading();
        } else if (mode == 1) {
            updateTabColors(1);
            presenter.showCache(1);
            finishLoading();
        }
    }
}
