/*
 * Drives paging from scroll events. onScrolled compares the adapter's item count with the last
 * count seen to detect a cleared list or an arrived page, and calls onLoadMore once the last
 * visible row comes within VISIBLE_THRESHOLD items of the end. loading blocks further requests
 * until the count grows. resetState restarts the count from page 0 when the list is refilled.
 */
package com.telvero.ml.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Scroll listener that asks for the next page when the list is scrolled near its end.
 */
public abstract class EndlessRecyclerListener extends RecyclerView.OnScrollListener {

    /** Items left below the last visible one when the next page is asked for. */
    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    public EndlessRecyclerListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        // Only a scroll towards the end asks for more; layout passes report 0, 0.
        if (dx <= 0 && dy <= 0) {
            return;
        }
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        // The list was cleared: start again from the first page.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            // After clearing, an empty list waits in the loading state for data, while a shorter
            // non-empty list may ask for a page at once.
            loading = totalItemCount == 0;
        }
        // The page asked for has arrived.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        // With 20 items and last visible position 16, 16 + 5 = 21 > 20, so a page is requested; at
        // position 15, 20 is not greater than 20, so none is.
        if (!loading && lastVisibleItemPosition + VISIBLE_THRESHOLD > totalItemCount) {
            currentPage++;
            // currentPage is incremented before the call, so the first request is for page 1.
            onLoadMore(currentPage, totalItemCount);
            loading = true;
        }
    }

    /** Called after the list is refilled from the start. */
    public void resetState() {
        currentPage = 0;
        previousTotalItemCount = 0;
        loading = true;
    }

    /** Loads the given page; totalItemsCount is the number of items already in the list. */
    public abstract void onLoadMore(int page, int totalItemsCount);

    /** The row view type the subclass uses for the given page. */
    public abstract int getViewType(int currentPage);
}
