/*
 * Loads collaboration messages into a message-list view, and acts on them, on top of a generic
 * child-message presenter. Every load method ends in loadPageInFolder, which fetches one bundle on
 * a TaskBuilder task and tells listView to show empty, replace or append. confirmJoinCollab asks
 * the user, calls deleteMessages for the message, then accepts the invite on another task, marking
 * the message accepted on success. Access-denied errors are turned into a no-permission dialog,
 * which openCollabItem also shows for a message without an item id.
 */
package com.cybezo.collab.presenter;

import android.content.DialogInterface;

import com.cybezo.collab.view.ICollabMessageListView;
import com.cybezo.dialog.SimpleDialogBuilder;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.MessageApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.workbench.message.presenter.ChildMessageListPresenter;
import com.cybezo.xmut.R;

import java.util.List;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

public class CollabMessageListPresenter extends ChildMessageListPresenter {
    /**
     * Kept alongside the copy passed to the base class because the load, join and open callbacks
     * below call it directly.
     */
    ICollabMessageListView listView;

    public CollabMessageListPresenter(BasePageInterface view, ICollabMessageListView listView) {
        super(view, listView);
        this.listView = listView;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.collab;
    }

    /**
     * Sends the same request as loadFirstPageInFolder with no folder, so the shown list is
     * replaced.
     */
    public void markAsRead(long id) {
        loadPageInFolder(id, null, 1, true);
    }

    /**
     * Passes mode through; only mode 1 replaces the list, and any other value appends.
     */
    public void loadPage(long id, int mode, boolean loadingMore) {
        loadPageInFolder(id, null, mode, loadingMore);
    }

    public void loadFirstPageInFolder(long id, Long folderId) {
        loadPageInFolder(id, folderId, 1, true);
    }

    /**
     * @param loadingMore 是不是加载更多
     */
    public void loadPageInFolder(final long collabId, final Long folderId, final int mode, final boolean loadingMore) {
        TaskBuilder.getInstance().execute(new BaseProcessable() {

            @Override
            protected Object process(ProcessParam processParam) {
                if (!loadingMore) {
                }
                try {
                    final DataTypes.CollabMsgBundle childMessages = NetEngine.newGetTarget().request(MessageApi.getChildMessages(collabId, folderId, mode)).execute();
                    if (childMessages != null) {
                        // An empty list shows nothing; mode 1 replaces the shown messages, any
                        // other mode appends them.
                        if (childMessages.lists == null || childMessages.lists.isEmpty()) {
                            listView.onEmpty();
                        } else if (mode == 1) {
                            listView.onMessageListLoaded(childMessages);
                        } else {
                            listView.onMessageListUpdated(childMessages);
                        }

                    }
                } catch (NetworkException e) {
                    e.printStackTrace();
                    handleException(e);
                }
                return null;
            }

            @Override
            protected void onSuccess(ProcessParam processParam, Object o) {
                final List<Message.CollabItemBundle> messages = (List<Message.CollabItemBundle>) o;
            }
        });
    }


    /**
     * Only the positive "join" button acts; the negative "ask next" button closes the dialog and
     * keeps the message.
     */
    public void confirmJoinCollab(final Message.CollabItemBundle msg) {
        SimpleDialogBuilder.builder().setMessage(getString(R.string.sure_to_join_collab)).setNegativeText(getString(R.string.ask_next))
                .setPositiveText(getString(R.string.join_collab)).setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    return;
                }
                // Joining removes the invite; asking next time keeps it.
                deleteMessages(new long[]{msg.id});
                //接受协作邀请
                TaskBuilder.getInstance().execute(new BaseProcessable() {
                    @Override
                    protected Object process(ProcessParam processParam) {
                        // Returns null after a network error, which handleResponse then ignores.
                        return acceptInvite(processParam);
                    }

                    protected void handleResponse(ProcessParam processParam, DataTypes.SimpleResponse response) {
                        // Only a successful response marks the message accepted (1) and updates
                        // the page, on the main thread.
                        if (response != null && response.success) {
                            msg.accepted = 1;
                            listView.onJoinSuccess(msg);
                        }
                    }

                    @Override
                    protected void onSuccess(ProcessParam processParam, Object o) {
                        final DataTypes.SimpleResponse response = (DataTypes.SimpleResponse) o;
                        handleResponse(processParam, response);
                    }

                    // Accepts by the message's collab_id, not by its message id.
                    protected DataTypes.SimpleResponse acceptInvite(ProcessParam processParam) {
                        try {
                            return NetEngine.newGetTarget().request(MessageApi.acceptCollab(msg.collab_id)).execute();
                        } catch (NetworkException e) {
                            handleException(e);
                        }
                        return null;
                    }
                });
            }
        }).build().show(getPageInterface().getBaseActivity().getSupportFragmentManager(), "mark_read_dialog");
    }


    @Override
    public boolean handleException(NetworkException exception) {
        // An access-denied error becomes the no-permission dialog and is reported as handled;
        // other types go to the base class.
        if (exception.getExceptionType().equals(NetworkException.NetExcep.resource_access_denied)) {
            showNoPermissionDialog();
            return true;
        }
        return super.handleException(exception);
    }

    /**
     * The click listener is empty, so the button just closes the dialog. It is tagged
     * "access_failed_dialog".
     */
    public void showNoPermissionDialog() {
        SimpleDialogBuilder.builder().setMessage(getString(R.string.has_no_permission_or_has_been_deleted)).setPositiveText(getString(R.string.know))
                .setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).build().show(getPageInterface().getBaseActivity().getSupportFragmentManager(), "access_failed_dialog");
    }


    public void openCollabItem(Message.CollabItemBundle msg) {
        // The message is deleted first, so this also happens when the item turns out to be
        // unreachable.
        deleteMessages(new long[]{msg.id});
        if (msg.item_typed_id == null) {
            showNoPermissionDialog();
        } else {
            // Keeps the text after the first underscore: "folder_123" gives "123". Without an
            // underscore, indexOf returns -1 and the whole string is kept. A non-numeric remainder
            // makes Long.valueOf throw NumberFormatException.
            String id = msg.item_typed_id.substring(msg.item_typed_id.indexOf("_") + 1);
            // Only id and name are filled, enough for listView.openFolder to open the folder.
            FolderItem item = new FolderItem();
            item.id = Long.valueOf(id);
            item.name = msg.item_name;
            listView.openFolder(item);
        }
    }
}
