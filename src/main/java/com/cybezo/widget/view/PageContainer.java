package com.cybezo.widget.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cybezo.framework.EmptyableListDelegationAdapter;

/**
 * Holds a page's content and shows a loading spinner over it while the page loads, or its empty
 * page while there is nothing to show (set directly, or followed from a bound adapter).
 */
public class PageContainer extends FrameLayout {
    private ProgressBar loadingView;
    private boolean loading;
    private View emptyPage;

    public PageContainer(Context context) {
        super(context);
    }

    public PageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIsLoading(boolean loading) {
        this.loading = loading;
        if (loading && loadingView == null) {
            loadingView = new ProgressBar(getContext());
            addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        if (loadingView != null) {
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * The view shown while the page is empty; it replaces the one set before.
     */
    public void setEmptyPage(View page) {
        boolean shown = emptyPage != null && emptyPage.getVisibility() == View.VISIBLE;
        if (emptyPage != null) {
            removeView(emptyPage);
        }
        emptyPage = page;
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        page.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public void setIsEmpty(boolean empty) {
        if (emptyPage != null) {
            emptyPage.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the empty page whenever the adapter's data changes to empty, and hides it otherwise.
     */
    public void bindAdapter(final EmptyableListDelegationAdapter<?> adapter) {
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                setIsEmpty(adapter.isEmpty());
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }
        });
    }
}
