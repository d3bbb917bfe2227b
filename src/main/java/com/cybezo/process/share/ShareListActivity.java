/*
 * Lists the current user's shares of one item and opens OwnerShareInfoActivity for the share that
 * is tapped. The item comes from the intent. ShareInfoPresenter, built with this page as its list
 * view, is asked for the shares each time the page resumes. onShareListLoaded then replaces the
 * whole list and shows or hides the empty notice.
 */
package com.cybezo.process.share;

import adapterdelegates.ItemClickListener;
import adapterdelegates.adapter.ListDelegationAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybezo.framework.BaseActivity;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.process.share.delegate.ShareInfoItemDelegate;
import com.cybezo.process.share.presenter.ShareInfoPresenter;
import com.cybezo.process.share.view.IShareListView;
import com.cybezo.xmut.R;

import java.util.List;

/**
 * The user's shares of an item (extra ItemInfo); a share opens its details.
 */
public class ShareListActivity extends BaseActivity implements IShareListView {
    private BaseItem item;
    private ShareInfoPresenter presenter;
    private ListDelegationAdapter<Object> adapter;

    @Override
    public String getPageName() {
        return ShareListActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_list);
        setTitle(R.string.manage_my_share);
        // Kept for the reloads that onResume makes.
        item = (BaseItem) getIntent().getSerializableExtra("ItemInfo");
        ShareInfoItemDelegate delegate = new ShareInfoItemDelegate(this);
        delegate.setOnItemClickListener(new ItemClickListener<ShareProcess>() {
            @Override
            public void onItemClick(View view, ShareProcess process, int position) {
                // Only the tapped share is passed; the details page reloads it on its own resume.
                startActivity(new Intent(ShareListActivity.this, OwnerShareInfoActivity.class).putExtra("process", process));
            }
        });
        adapter = new ListDelegationAdapter<>();
        adapter.addDelegate(delegate);
        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // OwnerShareInfoActivity builds the same presenter with an IShareInfoView, so the cast
        // picks the list view that this page answers to.
        presenter = new ShareInfoPresenter(this, (IShareListView) this);
    }

    /**
     * Loaded again on each return, so a share closed or edited on its page shows as it now is.
     */
    @Override
    protected void onResume() {
        super.onResume();
        presenter.loadShareLink(1, item);
    }

    @Override
    public void onShareListLoaded(int itemType, List<ShareProcess> shares) {
        // The list is replaced, not appended to, so each reload shows exactly the latest answer.
        adapter.setItems(shares);
        // The empty notice shows only for an empty answer and hides again once shares arrive.
        findViewById(R.id.share_list_empty).setVisibility(shares.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
