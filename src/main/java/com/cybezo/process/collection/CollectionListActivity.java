/*
 * Lists the collections set up on one folder and opens a collection's originator page on tap. One
 * delegate turns each CollectionProcess into a row with its name and a status line. The adapter is
 * filled only from the network answer in onResume, so the list starts empty on creation and is
 * replaced after every return.
 */
package com.cybezo.process.collection;

import adapterdelegates.adapter.ListDelegationAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.CollectionProcess;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.ProcessApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.process.collection.delegate.CollectionRowDelegate;
import com.cybezo.xmut.R;

/**
 * The user's collections on a folder (extra ItemInfo); a collection opens its originator's page.
 * Loaded again on each return, so a collection changed on its page shows as it now is.
 */
public class CollectionListActivity extends BaseActivity {
    private BaseItem item;
    private final ListDelegationAdapter<Object> adapter = new ListDelegationAdapter<>();

    @Override
    public String getPageName() {
        return CollectionListActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_list);
        setTitle(R.string.manage_collections);
        // The folder comes from the ItemInfo extra. It is read again in onResume for its id and
        // passed on to each collection page.
        item = (BaseItem) getIntent().getSerializableExtra("ItemInfo");
        CollectionRowDelegate<CollectionProcess> delegate = new CollectionRowDelegate<CollectionProcess>(this) {
            @Override
            protected Class getElementClass() {
                return CollectionProcess.class;
            }

            @Override
            protected CharSequence getTitle(CollectionProcess process) {
                return process.name;
            }

            @Override
            protected CharSequence getDetail(CollectionProcess process) {
                // Closed is checked before expired, so a collection that is both shows as closed.
                // Only one that is neither closed nor expired shows as in progress.
                return getString(process.is_closed ? R.string.collection_closed : process.is_expired ? R.string.is_expired : R.string.in_progress);
            }
        };
        delegate.setItemClickListener(new OnItemClickListener<CollectionProcess>() {
            @Override
            public void onItemClick(View view, CollectionProcess process) {
                startActivity(new Intent(CollectionListActivity.this, OriginatorCollectionInfoActivity.class)
                        .putExtra("collection", process).putExtra("item", item));
            }
        });
        adapter.addDelegate(delegate);
        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts a fresh request, so the list reflects changes made on a collection
        // page that was just closed. Failures go to handleException and leave the rows as they
        // were.
        NetEngine.request(ProcessApi.getCollectionList(1, item.id)).enqueue(new NetCallBack<DataTypes.CollectionListResponse>() {
            @Override
            public void onSuccess(final DataTypes.CollectionListResponse result) {
                // The adapter and views are touched only inside runOnUiThread, whatever thread the
                // callback runs on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(result.items);
                        // The empty-state view shows only when the answer has no collections, and
                        // is hidden again once some arrive.
                        findViewById(R.id.collection_list_empty).setVisibility(result.items.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }

            @Override
            public void onFailure(NetworkException exception) {
                handleException(exception);
            }
        });
    }
}
