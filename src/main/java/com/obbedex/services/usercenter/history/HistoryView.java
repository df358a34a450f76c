/*
 * Page callbacks for the empty states, the order list for one mode, the end of loading, and
 * whether the page is still active.
 */
package com.obbedex.services.usercenter.history;

import com.obbedex.services.usercenter.history.model.OrderItem;

import java.util.List;

/**
 * 账单页面。mode 0 SDK币，1 普通消费。
 */
public interface HistoryView {
    void showEmpty();

    void showEmptyHint(int mode);

    void showData(List<OrderItem> orders, int mode);

    void finishLoading();

    boolean isActive();
}
