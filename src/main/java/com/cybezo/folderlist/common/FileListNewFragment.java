package com.cybezo.folderlist.common;

import adapterdelegates.AdapterDelegate;
import adapterdelegates.ListAdapterDelegate;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.folderlist.adapters.FileListAdapterNew;
import com.cybezo.framework.BaseFragment;
import com.cybezo.view.CustomRefreshLayout;
import com.cybezo.widget.view.PageContainer;
import com.cybezo.xmut.R;

import java.util.ArrayList;

/**
 * Base of the file list pages: a pull-to-refresh list of FileListAdapterNew rows, drawn by the
 * delegates the page adds, in a container showing the loading and empty states. The page loads
 * its data in loadData: with first set when it is shown the first time, unset when shown again.
 */
public abstract class FileListNewFragment extends BaseFragment {
    protected PageContainer folderListView;
    public FileListAdapterNew listAdapter;
    private CustomRefreshLayout refreshLayout;

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        return createContentView(inflater, savedInstanceState);
    }

    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        folderListView = (PageContainer) inflater.inflate(R.layout.common_recyclerview_loading_layout_v2, null);
        refreshLayout = folderListView.findViewById(R.id.refresh_layout);
        RecyclerView recyclerView = folderListView.findViewById(R.id.list);
        listAdapter = createAdapter();
        ArrayList<AdapterDelegate> delegates = new ArrayList<>();
        addAdapterDelegates(delegates);
        for (AdapterDelegate delegate : delegates) {
            listAdapter.addDelegate((ListAdapterDelegate) delegate);
        }
        setupListView(recyclerView, refreshLayout);
        return folderListView;
    }

    protected FileListAdapterNew createAdapter() {
        return new FileListAdapterNew(getActivity(), true);
    }

    protected abstract void addAdapterDelegates(ArrayList<AdapterDelegate> delegates);

    protected void setupListView(RecyclerView recyclerView, CustomRefreshLayout refreshLayout) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(listAdapter);
    }

    @Override
    public void onVisibilityChanged(boolean visible, Bundle savedInstanceState) {
        super.onVisibilityChanged(visible, savedInstanceState);
        if (visible) {
            loadData(savedInstanceState == null, savedInstanceState);
        }
    }

    /**
     * @param refresh the page's first showing (a fresh page), to load with the loading state
     */
    public void loadData(boolean refresh, Bundle data) {
    }

    /**
     * A load ended: the loading and refreshing states end and the empty page shows for an empty
     * list.
     */
    public void onLoadComplete(boolean isSuccess, boolean isEmpty) {
        refreshLayout.setRefreshing(false);
        folderListView.setIsLoading(false);
        folderListView.setIsEmpty(isEmpty);
    }
}
