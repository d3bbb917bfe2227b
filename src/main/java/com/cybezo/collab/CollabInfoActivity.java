/*
 * Shows one collaboration invitation taken from a message passed in the start intent. onCreate
 * asks the presenter for the first page of that message. The presenter's loaded and updated
 * callbacks return a bundle list whose first entry is bound to the view holder on the UI thread.
 * The action button either opens the shared folder or asks the presenter to join, and a successful
 * join opens the folder. Binding an unread entry also asks the presenter to mark it read.
 */
package com.cybezo.collab;

import android.os.Bundle;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.collab.presenter.CollabMessageListPresenter;
import com.cybezo.collab.view.ICollabMessageListView;
import com.cybezo.dialog.toast.ToastType;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.message.Message;
import com.cybezo.workbench.message.BaseMessageDetailActivity;
import com.cybezo.xmut.R;

public class CollabInfoActivity extends BaseMessageDetailActivity implements ICollabMessageListView {
    CollabInfoViewHolder viewHolder;
    CollabMessageListPresenter presenter;
    Message.CollabItemBundle collabBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collab_info);
        Message message = (Message) getIntent().getSerializableExtra("message");
        // The "message" extra must be present; its content is read as a CollabItemBundle.
        collabBundle = message.getMessageContent(Message.CollabItemBundle.class);
        presenter = new CollabMessageListPresenter(this, this);
        viewHolder = new CollabInfoViewHolder(this, findViewById(R.id.root_view));
        // The most recent entry's id is where the first page starts.
        long first_fragment_id = collabBundle.id;
        presenter.loadFirstPageInFolder(message.getId(), first_fragment_id);
    }

    private void bindCollabBundle(Message.CollabItemBundle bundle) {
        // The field is replaced before the listener is set, and the listener reads the field at
        // click time, so a click always acts on the most recently bound bundle.
        this.collabBundle = bundle;
        viewHolder.bindCollabItem(collabBundle);
        viewHolder.setOperateListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepted invitations open the folder directly from item_id and item_name;
                // otherwise the button asks the presenter to join.
                if (collabBundle.accepted > 0) {
                    FolderItem item = new FolderItem();
                    item.id = collabBundle.item_id;
                    item.name = collabBundle.item_name;
                    openFolder(item);
                } else {
                    presenter.confirmJoinCollab(collabBundle);
                }
            }
        });
        // Only unread entries (has_read 0) trigger a mark-as-read request, sending the entry id as
        // a one-element array.
        if (collabBundle.has_read == 0)
            presenter.markAsRead(new long[]{collabBundle.id});
    }

    @Override
    public boolean setupActionBar() {
        getActionLayoutManager().setParams(ActionLayoutManager.Params.builder().setTitle(getString(R.string.collab_invite)).build());
        return true;
    }

    @Override
    public void onEmpty() {

    }

    @Override
    public void onMessageListLoaded(final DataTypes.CollabMsgBundle messageBundle) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // View work is posted to the UI thread; showContent hides the loading view that
                // onRefresh makes visible.
                viewHolder.showContent();
                // Only the first entry is used, so the list must hold at least one entry; get(0)
                // throws on an empty list.
                bindCollabBundle(messageBundle.lists.get(0));
            }
        });
    }

    @Override
    public void onMessageListUpdated(final DataTypes.CollabMsgBundle messageBundle) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bindCollabBundle(messageBundle.lists.get(0));
            }
        });
    }

    @Override
    public void onRefresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loading).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onUnreadMarked(long... messageId) {
    }

    @Override
    public void onReadMarked(long... messageId) {
    }

    @Override
    protected Message getMessage() {
        return null;
    }

    @Override
    public void onJoinSuccess(Message.CollabItemBundle collabItemBundle) {
        showToast(getString(R.string.join_collab_success), ToastType.info);
        // The id is the part after the first underscore: "x_42" gives "42", parsed to 42. With no
        // underscore, indexOf returns -1, so the whole string is parsed; Long.valueOf throws if
        // the remainder is not numeric.
        String item_id = collabItemBundle.item_typed_id.substring(collabItemBundle.item_typed_id.indexOf("_") + 1);
        FolderItem item = new FolderItem();
        item.id = Long.valueOf(item_id);
        item.name = collabItemBundle.item_name;
        openFolder(item);
    }

    @Override
    public void openFolder(FolderItem item) {
        CybezoRedirector.gotoSpaceLocation(this, new SpaceLocation(item), "");
    }

    @Override
    public String getPageName() {
        return CollabInfoActivity.class.getSimpleName();
    }
}
