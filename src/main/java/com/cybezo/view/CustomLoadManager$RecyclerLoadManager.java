/*
 * Drives a load-more footer for a RecyclerView: a scroll listener asks the load view for more when
 * the list reaches its bottom, and showLoading and hideLoading toggle the loading flag that the
 * wrapping adapter reads to add or drop a trailing row. wrapAdapter must run after the
 * RecyclerView has its adapter, or the footer never appears.
 */
package com.cybezo.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class CustomLoadManager$RecyclerLoadManager
extends CustomLoadManager {
    private RecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Captured once at construction and used as the loading row's item id.
     */
    final long startTime;
    /**
     * Read by the wrapping adapter and the scroll listener; only showLoading and hideLoading
     * change it.
     */
    boolean loading;
    /**
     * Set by the wrapping adapter when it creates the loading row, and reused by hideLoading to
     * stop it.
     */
    CustomLoadManager$LoadingDrawableHolder loadingHolder;

    CustomLoadManager$RecyclerLoadManager(RecyclerView recyclerView, CustomLoadManager$ILoadView loadView) {
        super(recyclerView, loadView);
        this.scrollListener = new LoadMoreScrollListener(this);
        this.recyclerView = recyclerView;
        this.startTime = System.currentTimeMillis();
        recyclerView.addOnScrollListener(this.scrollListener);
    }

    @Override
    public void wrapAdapter() {
        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
        // Skipping an existing wrapper keeps repeated calls from nesting adapters; a null adapter
        // is left as is.
        if (adapter != null && !(adapter instanceof CustomLoadManager$RecyclerLoadManager$MyAdapter)) {
            this.recyclerView.setAdapter(new CustomLoadManager$RecyclerLoadManager$MyAdapter(this, adapter));
        }
    }

    @Override
    public void showLoading() {
        if (!this.loading) {
            this.loading = true;
            // The flag is set before notifying so the adapter already counts the extra row, and
            // the scroll then brings that last row into view.
            this.recyclerView.getAdapter().notifyDataSetChanged();
            this.recyclerView.scrollToPosition(this.recyclerView.getAdapter().getItemCount() - 1);
        }
    }

    @Override
    public void hideLoading() {
        // Only on-screen children are checked. If the loading row is not visible, the last
        // position, which is the loading row's, is reported as removed instead.
        boolean removed = false;
        for (int i = 0; i < this.recyclerView.getChildCount(); ++i) {
            RecyclerView.ViewHolder holder;
            View view = this.recyclerView.getChildAt(i);
            if (view == null || !((holder = this.recyclerView.getChildViewHolder(view)) instanceof CustomLoadManager$LoadingDrawableHolder)) continue;
            this.loadingHolder = (CustomLoadManager$LoadingDrawableHolder)holder;
            int position = this.recyclerView.getChildAdapterPosition(view);
            this.recyclerView.getAdapter().notifyItemRemoved(position);
            removed = true;
            break;
        }
        if (!removed && this.loading) {
            // loading is still true here, so getItemCount() - 1 is the loading row's position.
            this.recyclerView.getAdapter().notifyItemRemoved(this.recyclerView.getAdapter().getItemCount() - 1);
        }
        this.loading = false;
        if (this.loadingHolder != null) {
            this.loadingHolder.stopLoading();
        }
    }

    /**
     * Asks the load view for more once the list cannot scroll further down, unless it is loading.
     */
    static class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        final CustomLoadManager$RecyclerLoadManager manager;

        LoadMoreScrollListener(CustomLoadManager$RecyclerLoadManager manager) {
            this.manager = manager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Fires only on downward scrolls that have reached the end; the loading check stops
            // repeat requests while a load is shown.
            if (dy > 0 && !manager.loading && !recyclerView.canScrollVertically(1)) {
                manager.loadView.onLoadMore();
            }
        }
    }
}
