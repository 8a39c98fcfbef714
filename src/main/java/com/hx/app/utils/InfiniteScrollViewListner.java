package com.hx.app.utils;

import android.widget.AbsListView;

import org.json.JSONException;

/**
 * Scroll listener for a list that grows at its top (the chat): when the user scrolls to the first
 * row, onLoadMore asks for the next page. It fires once per page, and again only after the list has
 * grown, so a page that brought nothing ends the loading.
 */
public abstract class InfiniteScrollViewListner implements AbsListView.OnScrollListener {
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;
    private boolean scrolled = false;

    public abstract void onLoadMore(int page, int totalItemsCount) throws JSONException;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE) {
            scrolled = true;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }
        // Layout passes also call onScroll, so only a scroll by the user reaching the top loads.
        if (!loading && scrolled && firstVisibleItem == 0) {
            loading = true;
            scrolled = false;
            try {
                onLoadMore(currentPage + 1, totalItemCount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
