/*
 * Base fragment for a search results list. onCreate asks the subclass for a BaseSearchCore.
 * createView inflates a recycler list with a refresh layout inside a PageContainer, builds a
 * BaseSearchableAdapter that the subclass configures, and binds the core to these views.
 * setLoading and setEmpty drive the container's loading and empty pages. onDestroy releases the
 * core.
 */
package com.cybezo.search.common;

import adapterdelegates.ListDividerItemDecoration;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.common.Blankpage;
import com.cybezo.framework.BaseFragment;
import com.cybezo.search.BaseSearchableAdapter;
import com.cybezo.view.CustomRefreshLayout;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.widget.view.PageContainer;
import com.cybezo.xmut.R;

public abstract class SearchBaseFragment extends BaseFragment {

    @ViewBind(R.id.list)
    private RecyclerView recyclerView;
    @ViewBind(R.id.page_content)
    private PageContainer pageContainer;
    /**
     * Created in onCreate, before createView, so bindViews can use it; null after onDestroy or
     * when createSearchCore returns null.
     */
    public BaseSearchCore searchCore;
    @ViewBind(R.id.refresh_layout)
    private CustomRefreshLayout refreshLayout;
    private BaseSearchableAdapter adapter;

    @Override
    public View createView(LayoutInflater inflater, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.common_recyclerview_loading_layout_v2, null);
        ViewBinder.bind(this, view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new ListDividerItemDecoration(getContext()));

        adapter = new BaseSearchableAdapter(getContext());
        // The subclass configures the adapter before it is attached to the list.
        setupAdapter(adapter);
        recyclerView.setAdapter(adapter);

        // Default page for no results; setupPageContainer runs afterwards and may change it.
        pageContainer.setEmptyPage(Blankpage.createBlankPageWithIcon(getContext(),
                R.drawable.vector_blank_no_search_result, getString(R.string.noresult)));
        setupPageContainer(pageContainer);

        if (searchCore != null) {
            // The core gets the container as its touch target for hiding the keyboard.
            searchCore.bindViews(pageContainer, refreshLayout, adapter, hasLoadMore());
        }
        // The screen starts showing neither the loading page nor the empty page.
        pageContainer.setIsLoading(false);
        pageContainer.setIsEmpty(false);

        // The container, not the inflated root, is returned as the fragment view.
        return pageContainer;
    }

    @Override
    protected String getPageName() {
        return SearchBaseFragment.class.getSimpleName();
    }

    protected abstract void setupAdapter(BaseSearchableAdapter adapter);

    protected void setupPageContainer(PageContainer pageContainer) {

    }

    public void setLoading(boolean loading) {
        if (loading) {
            // Showing loading clears the empty page, so the two never show together.
            setEmpty(false);
        }
        pageContainer.setIsLoading(loading);
    }

    public void setEmpty(boolean empty) {
        pageContainer.setIsEmpty(empty);
    }

    /**
     * 是否支持上拉加载更多
     */
    protected abstract boolean hasLoadMore();

    protected abstract BaseSearchCore createSearchCore();

    public BaseSearchCore getSearchCore() {
        return searchCore;
    }

    public BaseSearchableAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchCore = createSearchCore();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (searchCore != null) {
            // Drops the core's view references before the fragment lets go of it.
            searchCore.release();
            searchCore = null;
        }
    }
}
