/*
 * Receives paged OrderRecord results with the next page number, page changes, loading-indicator
 * toggles, and whether another page exists.
 */
package com.obbedex.services.external.hex;

import java.util.List;

interface PagedListCallback {
    void onPagesLoaded(List<OrderRecord> items, int nextPage);
    void onPageChanged(int pageNumber);
    void hideLoading();
    boolean hasNextPage();
    void showLoading();
}
