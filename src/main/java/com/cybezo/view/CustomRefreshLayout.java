package com.cybezo.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pull to refresh (SwipeRefreshLayout) around a RecyclerView, which also asks for the next page
 * when the list is scrolled to its last item, while loading more is enabled and no load runs.
 */
public class CustomRefreshLayout extends SwipeRefreshLayout {

    public interface OnLoadListener {
        void onLoad();
    }

    /**
     * Pull to refresh; onLoadMore is told of a load-more gesture where a page has one.
     */
    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
        default void onLoadMore() {
        }
    }

    /**
     * Watches the list's scrolling; onAutoLoad gets the positions after each scroll of a list with
     * a LinearLayoutManager and returns whether it started a load.
     */
    public abstract static class CustomRecyclerScroller extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                onAutoLoad(recyclerView, manager.findLastCompletelyVisibleItemPosition(), manager.findLastVisibleItemPosition(), manager.getItemCount());
            }
        }

        protected abstract boolean onAutoLoad(RecyclerView recyclerView, int lastCompletelyVisibleItemPosition, int lastVisibleItemPosition, int totalItemCount);
    }

    private OnLoadListener loadListener;
    private boolean loadEnable;
    private boolean loading;
    private RecyclerView recyclerView;
    private CustomRecyclerScroller scroller = new CustomRecyclerScroller() {
        @Override
        protected boolean onAutoLoad(RecyclerView recyclerView, int lastCompletelyVisibleItemPosition, int lastVisibleItemPosition, int totalItemCount) {
            if (loadListener != null && canLoadMore() && totalItemCount > 0 && lastCompletelyVisibleItemPosition == totalItemCount - 1) {
                loading = true;
                loadListener.onLoad();
                return true;
            }
            return false;
        }
    };

    public CustomRefreshLayout(Context context) {
        super(context);
    }

    public CustomRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        this.loadListener = loadListener;
        this.loadEnable = true;
        attachScroller();
    }

    /**
     * Replaces the built-in check that asks the load listener for the next page.
     */
    public void setOnScrollListener(CustomRecyclerScroller scroller) {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(this.scroller);
        }
        this.scroller = scroller;
        recyclerView = null;
        attachScroller();
    }

    public void setLoadEnable(boolean loadEnable) {
        this.loadEnable = loadEnable;
    }

    /**
     * Called with false when the requested page has arrived.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean canLoadMore() {
        return loadEnable && !loading && !isRefreshing();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        attachScroller();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        attachScroller();
    }

    private void attachScroller() {
        if (recyclerView == null) {
            recyclerView = findRecyclerView(this);
            if (recyclerView != null) {
                recyclerView.addOnScrollListener(scroller);
            }
        }
    }

    private static RecyclerView findRecyclerView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup) {
                RecyclerView found = findRecyclerView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
