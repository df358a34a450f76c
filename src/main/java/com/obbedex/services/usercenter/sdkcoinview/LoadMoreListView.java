/*
 * Installs itself as its own scroll listener and adds a hidden footer in the constructor. loading
 * stays true from a triggered load until onLoadMoreComplete, so only one onLoadMore call is
 * pending at a time. A later setOnScrollListener call would replace this class as the listener and
 * stop paging.
 */
package com.obbedex.services.usercenter.sdkcoinview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obbedex.services.util.ResourceHelper;

/**
 * 滑到底部时加载下一页的列表，加载期间显示页脚，直到 onLoadMoreComplete。
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    private View footerView;

    private OnLoadMoreListener onLoadMoreListener;

    private boolean loading;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        footerView = LayoutInflater.from(context).inflate(ResourceHelper.LayoutRes.listFootViewLayout, this, false);
        footerView.setVisibility(View.GONE);
        // The footer is not selectable, and it is added in the constructor, so it always comes
        // before any setAdapter call.
        addFooterView(footerView, null, false);
        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void onLoadMoreComplete() {
        // Must follow every load, failed ones included, or no further onLoadMore fires.
        loading = false;
        footerView.setVisibility(View.GONE);
    }

    /**
     * Loads the next page once the user stops scrolling with the last row in view. It waits for
     * onLoadMoreComplete before asking again.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && !loading && onLoadMoreListener != null
                && getCount() > getFooterViewsCount() && getLastVisiblePosition() >= getCount() - 1) {
            loading = true;
            footerView.setVisibility(View.VISIBLE);
            onLoadMoreListener.onLoadMore();
        }
    }

    /**
     * Unused, because loading is decided only when scrolling stops.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
