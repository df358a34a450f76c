/*
 * Loads two paginated order histories, coin orders and normal consumption orders, through MumuApi,
 * converts them to OrderItem lists and pushes them to a HistoryView. load requests the first page
 * of both at once. Each success sets its loaded flag, and dispatchIfReady chooses a list to show
 * only after both have arrived. loadMore appends the next page to one mode's cached list, and
 * showCache replays the cached lists on tab switches without any network call. Every callback
 * returns early when view.isActive() is false.
 */
package com.obbedex.services.usercenter.history;

import android.app.Activity;

import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.NormalConsumeHistoryOrdersEnvelope;
import com.obbedex.services.api.envelope.SdkCoinHistoryOrdersEnvelope;
import com.obbedex.services.usercenter.history.model.OrderItem;
import com.obbedex.services.util.ApiCallback;

import java.util.ArrayList;
import java.util.List;

public class HistoryPresenter implements HistoryLoader {
    private HistoryView view;
    private Activity activity;
    /**
     * Both caches are null until the first load succeeds. loadMore then grows them in place, and
     * they are handed to the view by reference.
     */
    private ArrayList<OrderItem> coinOrders;//SDK币
    private List<OrderItem> consumeOrders;//普通消费
    /**
     * Each flag is set true when its first page succeeds and false when it fails; dispatchIfReady
     * needs both to be true.
     */
    private boolean coinLoaded = false;
    private boolean consumeLoaded = false;
    /**
     * Besides the request size, this value is used to work out the next page index and whether
     * more pages may exist.
     */
    private static final int PAGE_SIZE = 10;

    public HistoryPresenter(Activity activity, HistoryView view) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void load() {
        // The two first-page requests can finish in either order, so both success paths go through
        // dispatchIfReady, which waits for the other one.
        MumuApi.getInstance().fetchSdkCoinOrders(0, PAGE_SIZE, new ApiCallback<SdkCoinHistoryOrdersEnvelope>(activity) {
            @Override
            public void onError(int code, String message) {
                if (!view.isActive()) return;
                coinLoaded = false;
                // A failure of either request shows the error view. Its flag stays false, so a
                // later success of the other request cannot dispatch over the error.
                view.showEmpty();
            }

            @Override
            public void onSuccess(SdkCoinHistoryOrdersEnvelope data) {
                if (!view.isActive()) return;
                coinLoaded = true;
                if (data != null && data.items != null) {
                    coinOrders = convertCoinOrders(data.items);
                } else {
                    // Null data or items become an empty list so that the non-null checks in
                    // dispatchIfReady pass.
                    coinOrders = new ArrayList<>();
                }
                // Both first-page callbacks pass mode 0, so the coin list is preferred when both
                // lists have orders.
                dispatchIfReady(0);
            }
        });

        MumuApi.getInstance().fetchConsumeOrders(0, PAGE_SIZE, new ApiCallback<NormalConsumeHistoryOrdersEnvelope>(activity) {
            @Override
            public void onError(int code, String message) {
                if (!view.isActive()) return;
                consumeLoaded = false;
                view.showEmpty();
            }

            @Override
            public void onSuccess(NormalConsumeHistoryOrdersEnvelope data) {
                if (!view.isActive()) return;
                consumeLoaded = true;
                if (data != null && data.items != null) {
                    consumeOrders = convertConsumeOrders(data.items);
                } else {
                    consumeOrders = new ArrayList<>();
                }
                dispatchIfReady(0);
            }
        });
    }

    @Override
    public void loadMore(int mode) {
        if (mode == 0) { // SDK币
            // With nothing cached yet there is no page to extend, so the view's load-more state is
            // ended at once.
            if (coinOrders == null || coinOrders.size() == 0) {
                view.finishLoading();
            } else if (hasMorePages(coinOrders.size())) {
                // The next page index is the cached size divided by PAGE_SIZE. For example, with
                // 20 cached orders page 2 is requested, since pages 0 and 1 already hold them.
                MumuApi.getInstance().fetchSdkCoinOrders(coinOrders.size() / PAGE_SIZE, PAGE_SIZE, new ApiCallback<SdkCoinHistoryOrdersEnvelope>(activity) {
                    @Override
                    public void onError(int code, String message) {
                        if (!view.isActive()) return;
                        view.finishLoading();
                    }

                    @Override
                    public void onSuccess(SdkCoinHistoryOrdersEnvelope data) {
                        if (!view.isActive()) return;
                        if (data != null && data.items != null) {
                            ArrayList<OrderItem> tmp = convertCoinOrders(data.items);
                            if (tmp.size() > 0) {
                                coinOrders.addAll(tmp);
                                // The view gets the same grown list, so the adapter shows every
                                // page loaded so far.
                                view.showData(coinOrders, 0);
                            } else {
                                view.finishLoading();
                            }
                        } else {
                            view.finishLoading();
                        }
                    }
                });
            } else {
                view.finishLoading();
            }
        } else if (mode == 1) { // 普通消费
            // The consume branch follows the same steps as the coin branch, using consumeOrders
            // and mode 1.
            if (consumeOrders == null || consumeOrders.size() == 0) {
                view.finishLoading();
            } else if (hasMorePages(consumeOrders.size())) {
                MumuApi.getInstance().fetchConsumeOrders(consumeOrders.size() / PAGE_SIZE, PAGE_SIZE, new ApiCallback<NormalConsumeHistoryOrdersEnvelope>(activity) {
                    @Override
                    public void onError(int code, String message) {
                        if (!view.isActive()) return;
                        view.finishLoading();
                    }

                    @Override
                    public void onSuccess(NormalConsumeHistoryOrdersEnvelope data) {
                        if (!view.isActive()) return;
                        if (data != null && data.items != null) {
                            List<OrderItem> tmp = convertConsumeOrders(data.items);
                            if (tmp.size() > 0) {
                                consumeOrders.addAll(tmp);
                                view.showData(consumeOrders, 1);
                            } else {
                                view.finishLoading();
                            }
                        } else {
                            view.finishLoading();
                        }
                    }

                });
            } else {
                view.finishLoading();
            }

        }
    }

    @Override
    public void showCache(int mode) {
        if (mode == 0) {// SDK币
            if (coinOrders != null && coinOrders.size() > 0) {
                view.showData(coinOrders, 0);
            } else {
                view.showEmptyHint(0);
            }
        } else if (mode == 1) {// 普通消费
            if (consumeOrders != null && consumeOrders.size() > 0) {
                view.showData(consumeOrders, 1);
            } else {
                view.showEmptyHint(1);
            }
        }
    }

    /**
     * A cache whose size is an exact multiple of PAGE_SIZE may have more pages: 20 gives true,
     * while 23 gives false because the last page was short. If the final page holds exactly 10
     * orders, one more request follows, and its empty result only ends loading.
     */
    private boolean hasMorePages(int ordersSize) {
        return ordersSize % PAGE_SIZE == 0;
    }

    /**
     * Does nothing until both first pages have arrived. With mode 0, an empty coin list and a
     * consume list of 3 orders shows the consume list as mode 1; if both lists are empty, the
     * empty hint for mode 0 is shown.
     */
    private void dispatchIfReady(int mode) {
        if (consumeLoaded && coinLoaded && coinOrders != null && consumeOrders != null) {
            if (mode == 0) {// SDK币
                if (coinOrders.size() > 0) {
                    view.showData(coinOrders, 0);
                } else {
                    if (consumeOrders.size() > 0) {
                        view.showData(consumeOrders, 1);
                    } else {
                        view.showEmptyHint(0);
                    }
                }
            } else if (mode == 1) {// 普通消费
                if (consumeOrders.size() > 0) {
                    view.showData(consumeOrders, 1);
                } else {
                    if (coinOrders.size() > 0) {
                        view.showData(coinOrders, 0);
                    } else {
                        view.showEmptyHint(1);
                    }
                }
            }
        }
    }

    /**
     * Copies coin order fields into OrderItem with type 0 and leaves orderPrice unset. An empty
     * input gives an empty list, which loadMore treats as no new page.
     */
    private ArrayList<OrderItem> convertCoinOrders(List<SdkCoinHistoryOrdersEnvelope.Order> orders) {
        ArrayList<OrderItem> tmp = new ArrayList<>();
        for (int i = 0; i < orders.size(); i++) {
            OrderItem item = new OrderItem();
            SdkCoinHistoryOrdersEnvelope.Order orig = orders.get(i);
            item.type = 0;
            item.coin = orig.coin;
            item.occurredTime = orig.occurredTime;
            item.orderId = orig.orderId;
            item.orderType = orig.orderType;
            item.payMethod = orig.pay_method;
            item.productName = orig.productName;
            item.status = orig.status; //订单状态,0表示未完成,1成功
            tmp.add(item);
        }
        return tmp;
    }

    /**
     * Copies consumption order fields with type 1 and leaves coin and orderType unset.
     */
    private List<OrderItem> convertConsumeOrders(List<NormalConsumeHistoryOrdersEnvelope.Order> orders) {
        List<OrderItem> tmp = new ArrayList<>();
        for (int i = 0; i < orders.size(); i++) {
            OrderItem item = new OrderItem();
            NormalConsumeHistoryOrdersEnvelope.Order orig = orders.get(i);
            item.type = 1;
            item.orderPrice = orig.orderPrice;
            item.occurredTime = orig.occurredTime;
            item.orderId = orig.orderId;
            item.payMethod = orig.pay_method;
            item.productName = orig.productName;
            item.status = orig.status;
            tmp.add(item);
        }
        return tmp;
    }
}
