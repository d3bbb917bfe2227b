package com.cybezo.view;

import android.support.v7.widget.RecyclerView;

/**
 * Asks the load view for more once the list cannot scroll further down, unless it is loading.
 */
class CustomLoadManager$RecyclerLoadManager$1 extends RecyclerView.OnScrollListener {
    final CustomLoadManager$RecyclerLoadManager manager;

    CustomLoadManager$RecyclerLoadManager$1(CustomLoadManager$RecyclerLoadManager manager) {
        this.manager = manager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy > 0 && !manager.loading && !recyclerView.canScrollVertically(1)) {
            manager.loadView.onLoadMore();
        }
    }
}
