/*
 * load() takes no mode, while loadMore and showCache act on one of the two lists.
 */
package com.obbedex.services.usercenter.history;

/**
 * 账单数据加载。mode 0 SDK币，1 普通消费。
 */
public interface HistoryLoader {
    void load();

    void loadMore(int mode);

    void showCache(int mode);
}
