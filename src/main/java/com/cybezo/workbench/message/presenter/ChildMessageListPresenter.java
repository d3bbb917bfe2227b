/*
 * Sends read-marks and deletions for a set of child message ids to the server, and the subclass
 * fixes, through getMessageType, the message type each request carries. A successful read-mark is
 * reported to the IChildMessageListView with the same ids. Failures of either request go to
 * handleException of BaseEventPresenter.
 */
package com.cybezo.workbench.message.presenter;

import com.cybezo.framework.BasePageInterface;
import com.cybezo.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.model.DataTypes;
import com.cybezo.model.message.MessageType;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.MessageApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.workbench.message.view.IChildMessageListView;

/**
 * Marks and deletes the entries of one message thread (its child messages) on the server.
 */
public abstract class ChildMessageListPresenter extends BaseEventPresenter {
    private final IChildMessageListView view;

    public ChildMessageListPresenter(BasePageInterface page, IChildMessageListView view) {
        super(page);
        this.view = view;
    }

    /**
     * The kind of thread; the server files child messages by it.
     */
    public abstract MessageType getMessageType();

    public void markAsRead(final long[] ids) {
        // ids is final so the callback can hand the exact array that was sent back to the view.
        NetEngine.request(MessageApi.markChildMessagesRead(getMessageType(), ids)).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
            @Override
            public void onSuccess(DataTypes.SimpleResponse result) {
                view.onReadMarked(ids);
            }

            @Override
            public void onFailure(NetworkException exception) {
                handleException(exception);
            }
        });
    }

    public void deleteMessages(long[] ids) {
        NetEngine.request(MessageApi.deleteChildMessages(getMessageType(), ids)).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
            // A successful delete calls nothing back.
            @Override
            public void onSuccess(DataTypes.SimpleResponse result) {
            }

            @Override
            public void onFailure(NetworkException exception) {
                handleException(exception);
            }
        });
    }
}
