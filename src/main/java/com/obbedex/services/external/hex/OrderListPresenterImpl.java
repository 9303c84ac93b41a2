/*
 * Presents two order histories, coin orders and payment orders, fetched in pages of ten and
 * converted to OrderRecord rows for the view. onAction requests the first page of both, and
 * notifyView shows a list only once both have succeeded, preferring the coin tab. onResult
 * switches tabs from cached lists without a request. onChanged fetches a tab's next page when its
 * list length is a multiple of ten. Every response is dropped without touching state when
 * view.hasNextPage() returns false.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class OrderListPresenterImpl implements ActionCallback {

    private PagedListCallback view;
    private Activity activity;
    /**
     * Each flag is set when its first-page request succeeds and cleared when it fails; notifyView
     * needs both to be set.
     */
    private boolean coinLoaded = false;
    private boolean payLoaded = false;
    /**
     * Null until the first payment page arrives with items. Later pages are appended to this list
     * in place.
     */
    private List<OrderRecord> payOrders;
    private ArrayList<OrderRecord> coinOrders;

    public OrderListPresenterImpl(Activity activity, PagedListCallback view) {
        this.view = view;
        this.activity = activity;
    }

    /**
     * Marks each row as payment type 1 and copies the price, time, method, product and status.
     */
    private List<OrderRecord> toPayItems(List<OrderListResponse.OrderItem> from) {
        List<OrderRecord> to = new ArrayList<OrderRecord>();
        for (int i = 0; i < from.size(); i++) {
            OrderRecord itemView = new OrderRecord();
            OrderListResponse.OrderItem item = from.get(i);
            itemView.orderPayType = 1;
            itemView.orderPrice = item.orderPrice;
            itemView.occurredTime = item.occurredTime;
            String orderId = item.orderId;
            itemView.payMethod = item.pay_method;
            itemView.productName = item.productName;
            itemView.status = item.status;
            to.add(itemView);
        }
        return to;
    }

    /**
     * Marks each row as coin type 0 and copies the coin amount and order type along with the
     * shared fields.
     */
    private ArrayList<OrderRecord> toCoinItems(List<OrderListResponse2.OrderItem> from) {
        ArrayList<OrderRecord> to = new ArrayList<OrderRecord>();
        for (int i = 0; i < from.size(); i++) {
            OrderRecord itemView = new OrderRecord();
            OrderListResponse2.OrderItem item = from.get(i);
            itemView.orderPayType = 0;
            itemView.coin = item.coin;
            itemView.occurredTime = item.occurredTime;
            String orderId = item.orderId;
            itemView.orderType = item.orderType;
            itemView.payMethod = item.pay_method;
            itemView.productName = item.productName;
            itemView.status = item.status;
            to.add(itemView);
        }
        return to;
    }

    /**
     * True when the list holds whole pages of ten. At 10 or 20 items another page may exist; at 13
     * the last page was short.
     */
    private boolean isPageBoundary(int pos) {
        return pos % 10 == 0;
    }

    private void notifyView(int requestType) {
        // Waits for both first pages. The first response to arrive returns here, and the second
        // triggers the display.
        if (!payLoaded || !coinLoaded) {
            return;
        }
        // A success whose body had no items sets the flag without a list, so in that case nothing
        // is shown.
        if (coinOrders == null || payOrders == null) {
            return;
        }
        // Shows the requested tab if it has rows, or else falls back to the other tab. For
        // example, requestType 0 with no coin orders and three payment orders calls
        // onPagesLoaded(payOrders, 1); with both empty it calls onPageChanged(0).
        switch (requestType) {
            case 0:
                if (coinOrders.size() > 0) {
                    view.onPagesLoaded(coinOrders, requestType);
                } else if (payOrders.size() > 0) {
                    view.onPagesLoaded(payOrders, 1);
                } else {
                    view.onPageChanged(0);
                }
                break;
            case 1:
                if (payOrders.size() > 0) {
                    view.onPagesLoaded(payOrders, requestType);
                } else if (coinOrders.size() > 0) {
                    view.onPagesLoaded(coinOrders, 0);
                } else {
                    view.onPageChanged(1);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Both requests ask for page 0 with ten rows. Either may finish first, and both call
     * notifyView(0).
     */
    @Override
    public void onAction() {
        //加载友币订单
        SdkApiClient.getInstance().fetchCoinOrderHistory(0, 10, new ResponseCallback<OrderListResponse2>(activity) {
            @Override
            public void onData(OrderListResponse2 o) {
                if (!view.hasNextPage()) {
                    return;
                }
                coinLoaded = true;
                if (o != null && o.items != null) {
                    coinOrders = toCoinItems(o.items);
                }
                notifyView(0);
            }

            @Override
            public void onFailure(int errCode, String message) {
                if (!view.hasNextPage()) {
                    return;
                }
                // A failure clears the flag, so the other request's success cannot display
                // anything until onAction runs again.
                coinLoaded = false;
                view.showLoading();
            }
        });
        //加载支付订单
        SdkApiClient.getInstance().fetchOrderHistory(0, 10, new ResponseCallback<OrderListResponse>(activity) {
            @Override
            public void onData(OrderListResponse o) {
                if (!view.hasNextPage()) {
                    return;
                }
                payLoaded = true;
                if (o != null && o.items != null) {
                    payOrders = toPayItems(o.items);
                }
                notifyView(0);
            }

            @Override
            public void onFailure(int errCode, String message) {
                if (!view.hasNextPage()) {
                    return;
                }
                payLoaded = false;
                view.showLoading();
            }
        });
    }

    /**
     * Uses already-loaded data only. An empty or missing list sends onPageChanged for that tab.
     */
    @Override
    public void onResult(int index) {
        switch (index) {
            case 0:
                if (coinOrders != null && coinOrders.size() > 0) {
                    view.onPagesLoaded(coinOrders, 0);
                } else {
                    view.onPageChanged(0);
                }
                break;
            case 1:
                if (payOrders != null && payOrders.size() > 0) {
                    view.onPagesLoaded(payOrders, 1);
                } else {
                    view.onPageChanged(1);
                }
                break;
        }
    }

    @Override
    public void onChanged(final int tabIndex) {
        switch (tabIndex) {
            case 0:
                if (coinOrders == null || coinOrders.size() == 0) {
                    view.hideLoading();
                    return;
                }
                // A short last page means there is nothing more to fetch.
                if (!isPageBoundary(coinOrders.size())) {
                    view.hideLoading();
                    return;
                }
                // The next page index is the row count divided by ten; for example, 20 coin orders
                // request page 2.
                SdkApiClient.getInstance().fetchCoinOrderHistory(coinOrders.size() / 10, 10, new ResponseCallback<OrderListResponse2>(activity) {
                    @Override
                    public void onData(OrderListResponse2 o) {
                        if (!view.hasNextPage()) {
                            return;
                        }
                        if (o != null) {
                            List<OrderRecord> items = toCoinItems(o.items);
                            if (items.size() > 0) {
                                // New rows are appended to the shared list, and the whole list is
                                // passed back to the view.
                                coinOrders.addAll(items);
                                view.onPagesLoaded(coinOrders, tabIndex);
                                return;
                            }
                        }
                        // An empty page or a missing body only hides the loading indicator.
                        view.hideLoading();
                    }

                    @Override
                    public void onFailure(int errCode, String message) {
                        if (!view.hasNextPage()) {
                            return;
                        }
                        view.hideLoading();
                    }
                });
                break;
            case 1:
                if (payOrders == null || payOrders.size() == 0) {
                    view.hideLoading();
                    return;
                }
                if (!isPageBoundary(payOrders.size())) {
                    view.hideLoading();
                    return;
                }
                // Follows the same paging rule as the coin tab.
                SdkApiClient.getInstance().fetchOrderHistory(payOrders.size() / 10, 10, new ResponseCallback<OrderListResponse>(activity) {
                    @Override
                    public void onData(OrderListResponse o) {
                        if (!view.hasNextPage()) {
                            return;
                        }
                        if (o != null) {
                            List<OrderRecord> items = toPayItems(o.items);
                            if (items.size() > 0) {
                                payOrders.addAll(items);
                                view.onPagesLoaded(payOrders, tabIndex);
                                return;
                            }
                        }
                        view.hideLoading();
                    }

                    @Override
                    public void onFailure(int errCode, String message) {
                        if (!view.hasNextPage()) {
                            return;
                        }
                        view.hideLoading();
                    }
                });
                break;
        }
    }
}
