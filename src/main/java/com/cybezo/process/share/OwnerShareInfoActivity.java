/*
 * Shows one share to its owner as a list: the share first, then one row per actor, then the share
 * link, with an edit button and a close button below. The share comes from the launching intent
 * and is drawn at once. Each resume asks ShareInfoPresenter to reload the share and its actors,
 * and each answer replaces process or actors and redraws everything through showProcess. Edit
 * opens ShareSendActivity on the share as it stands, and close goes through
 * ShareOperatorPresenter, which reports back through IShareOperatorView.
 */
package com.cybezo.process.share;

import adapterdelegates.adapter.ListDelegationAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.cybezo.framework.BaseActivity;
import com.cybezo.model.access.Access;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.model.user.User;
import com.cybezo.network.NetworkException;
import com.cybezo.process.share.delegate.OwnerShareInfoHeaderDelegate;
import com.cybezo.process.share.delegate.ShareAccessInfoDelegate;
import com.cybezo.process.share.delegate.ShareUserInfoDelegate;
import com.cybezo.process.share.presenter.ShareInfoPresenter;
import com.cybezo.process.share.presenter.ShareOperatorPresenter;
import com.cybezo.process.share.view.IShareInfoView;
import com.cybezo.process.share.view.IShareOperatorView;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The owner's page of one share (extra process): the share and its item, the link's counters and
 * the share's visitors; the share can be edited, closed and reopened from here.
 */
public class OwnerShareInfoActivity extends BaseActivity implements IShareInfoView, IShareOperatorView {
    /**
     * Replaced whenever the share is reloaded; the click handlers read this field when tapped, so
     * edit, close and the path always act on the latest loaded share.
     */
    private ShareProcess process;
    /**
     * Starts empty, so the first draw has no actor rows; replaced whole by onCollectActorsLoaded,
     * and editShare turns it into the preselected users.
     */
    private List<ProcessActor> actors = new ArrayList<>();
    private ShareInfoPresenter infoPresenter;
    private ShareOperatorPresenter operatorPresenter;
    private ListDelegationAdapter<Object> adapter;
    private Button btnEdit;
    private Button btnClose;

    @Override
    public String getPageName() {
        return OwnerShareInfoActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_share_info);
        setTitle(R.string.share_details);
        process = (ShareProcess) getIntent().getSerializableExtra("process");
        // ShareInfoPresenter is also built with an IShareListView by ShareListActivity, so the
        // cast picks the single-share view that this page answers to.
        infoPresenter = new ShareInfoPresenter(this, (IShareInfoView) this);
        operatorPresenter = new ShareOperatorPresenter(this, this);
        OwnerShareInfoHeaderDelegate header = new OwnerShareInfoHeaderDelegate(this);
        header.setPathClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item comes from process at tap time, not when the listener is set, so it
                // follows the latest load.
                infoPresenter.openItemLocation(process.share_link.item);
            }
        });
        adapter = new ListDelegationAdapter<>();
        adapter.addDelegate(header);
        adapter.addDelegate(new ShareUserInfoDelegate(this));
        adapter.addDelegate(new ShareAccessInfoDelegate(this));
        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        btnEdit = (Button) findViewById(R.id.share_edit);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editShare();
            }
        });
        btnClose = (Button) findViewById(R.id.share_close_button);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page itself changes nothing here; the list is only redrawn when
                // onShareProcessClosed arrives.
                operatorPresenter.confirmCloseShareProcess(process);
            }
        });
        // Draws the share from the intent straight away, so the page is not empty while the reload
        // runs; no actor rows yet.
        showProcess();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return, including from the edit page, so changes made there show; the two
        // loads answer separately and each answer redraws the page.
        infoPresenter.loadShareInfo(process.id);
        infoPresenter.loadProcessInfo(process.id);
    }

    /**
     * The send page on the share as it is: a colleague share with its colleagues, a link share as
     * a link; a closed share is reopened there.
     */
    private void editShare() {
        // The share's current access picks the send page: collaborators access opens the colleague
        // page, any other value the third-party page.
        boolean colleague = Access.collaborators.getValue().equals(process.share_link.access);
        ArrayList<User> users = new ArrayList<>();
        // Actors are unwrapped to their users, so the send page opens with the share's current
        // people already selected.
        for (ProcessActor actor : actors) {
            users.add(actor.actor);
        }
        // The channel is the same text as the edit button: open_share_link for a closed share,
        // edit_share_link for an open one.
        startActivity(new Intent(this, ShareSendActivity.class)
                .putExtra("ItemInfo", process.share_link.item)
                .putExtra("process", process)
                .putExtra("share_type", colleague ? ShareSendActivity.TYPE_COLLEAGUE : ShareSendActivity.TYPE_THIRD_PARTY)
                .putExtra("channel", getString(process.is_closed ? R.string.open_share_link : R.string.edit_share_link))
                .putExtra("selected_list", users));
    }

    private void showProcess() {
        // The list order is fixed: the share first, its actors in loaded order, the link last.
        List<Object> items = new ArrayList<>();
        items.add(process);
        items.addAll(actors);
        items.add(process.share_link);
        adapter.setItems(items);
        // For a closed share the edit button becomes the reopen action and the close button is
        // hidden.
        btnEdit.setText(process.is_closed ? R.string.open_share_link : R.string.edit_share_link);
        btnClose.setVisibility(process.is_closed ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onShareInfoLoaded(ShareProcess process, boolean isLoadFailed, boolean isNetWorkException, NetworkException exception) {
        // The loaded share replaces the current one, and the whole list is rebuilt from it.
        this.process = process;
        showProcess();
    }

    @Override
    public void onProcessActorsLoaded(List<ProcessActor> handledActors, List<ProcessActor> nonActedActors) {
    }

    @Override
    public void onCollectActorsLoaded(List<ProcessActor> actors) {
        // Replaced rather than merged, so actors removed on the server drop out of the list.
        this.actors = actors;
        showProcess();
    }

    @Override
    public void onShareProcessUpdated(ShareProcess process) {
    }

    @Override
    public void onShareProcessClosed(ShareProcess process) {
        showProcess();
    }

    @Override
    public void onShareSuccess(ShareProcess process) {
    }

    @Override
    public void onShareUpdated(List<ProcessActor> addedActors, List<ProcessActor> deletedActors, ShareProcess process) {
    }

    @Override
    public void onProcessBound(ShareProcess process) {
    }

    @Override
    public void onBehaviorReviewCommitted() {
    }
}
