/*
 * Loads an item's feeds in one request and shows them in a refreshable list inside a PageContainer
 * that switches between loading, empty and list states. createView builds the list, starts the
 * first load and wires pull-to-refresh to the same loadFeeds. Both network callbacks move to the
 * UI thread before touching the adapter or the views. onLoaded then stops the spinner, clears the
 * loading state and picks the empty page from the adapter's contents.
 */
package com.cybezo.folderlist.folderpage.feed;

import adapterdelegates.ListDividerItemDecoration;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.common.Blankpage;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.EmptyableListDelegationAdapter;
import com.cybezo.framework.tab.TabLayoutManager;
import com.cybezo.framework.tab.TabPageInterface;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Feed;
import com.cybezo.model.item.BaseItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.view.CustomRefreshLayout;
import com.cybezo.widget.view.PageContainer;
import com.cybezo.xmut.R;

/**
 * The activity feeds of an item (argument ItemInfo), newest first: the feed tab of a folder's page
 * and the feeds page of a file.
 */
public class FeedListFragment extends BaseFragment implements TabPageInterface {
    private BaseItem item;
    private PageContainer pageContainer;
    private CustomRefreshLayout refreshLayout;
    final EmptyableListDelegationAdapter<Feed> adapter = new EmptyableListDelegationAdapter<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createView and loadFeeds both use item, and the fragment lifecycle runs onCreate before
        // createView, so it is set before either needs it.
        item = (BaseItem) getArguments().getSerializable("ItemInfo");
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        pageContainer = (PageContainer) inflater.inflate(R.layout.common_recyclerview_loading_layout_v2, null);
        refreshLayout = (CustomRefreshLayout) pageContainer.findViewById(R.id.refresh_layout);
        RecyclerView recyclerView = (RecyclerView) pageContainer.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new ListDividerItemDecoration(getActivity()));
        adapter.addDelegate(new FeedItemDelegate(getActivity(), item));
        recyclerView.setAdapter(adapter);
        pageContainer.setEmptyPage(Blankpage.createBlankPageWithText(getActivity(), getString(R.string.no_feeds)));
        pageContainer.bindAdapter(adapter);
        refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFeeds();
            }
        });
        // Only the first load shows the full-page loading state; a pull-to-refresh shows just the
        // refresh spinner, and onLoaded clears both.
        pageContainer.setIsLoading(true);
        loadFeeds();
        return pageContainer;
    }

    void loadFeeds() {
        // The request is the same on every call (second argument always 0), and setItems replaces
        // the adapter's list, so a refresh swaps the rows rather than appending to them.
        NetEngine.newGetTarget().request(FileFolderApi.getFeedsList(item.getItemTypedId(), 0))
                .enqueue(new NetCallBack<DataTypes.FeedListResponse>() {
                    @Override
                    public void onSuccess(final DataTypes.FeedListResponse result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The items are set before onLoaded so that its isEmpty check sees
                                // the new feeds.
                                adapter.setItems(result.feeds);
                                onLoaded();
                            }
                        });
                    }

                    @Override
                    public void onFailure(final NetworkException exception) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the rows from any earlier load stay, so the empty
                                // page is chosen by whatever is still shown; the spinner stops
                                // before the error is handled.
                                onLoaded();
                                handleException(exception);
                            }
                        });
                    }
                });
    }

    private void onLoaded() {
        refreshLayout.setRefreshing(false);
        pageContainer.setIsLoading(false);
        pageContainer.setIsEmpty(adapter.isEmpty());
    }

    @Override
    public void setPageVisible(boolean isVisible) {
        // FolderDetailFragment.showTab calls this when it shows or hides the feed tab.
        TabLayoutManager.notifyPageVisible(this, isVisible);
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.feeds);
    }
}
