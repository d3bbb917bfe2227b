package com.cybezo.workbench.message.presenter;

import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybezo.collab.CollabInfoActivity;
import com.cybezo.comments.file.FileCommentListActivity;
import com.cybezo.process.review.ReviewInfoActivity;
import com.cybezo.review.ReviewCommentListActivity;
import com.cybezo.workbench.message.delegate.ReviewMessageDelegate;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.model.DataTypes;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.MessageApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.process.collection.OriginatorCollectionInfoActivity;
import com.cybezo.process.collection.ParticipantCollectionInfoActivity;
import com.cybezo.process.approval.ApprovalInfoActivity;
import com.cybezo.process.share.ReceiverShareInfoActivity;
import com.cybezo.workbench.message.manager.MessageUnReadManager;
import com.cybezo.workbench.message.view.IMessageView;
import com.cybezo.xmut.R;

/**
 * Opens messages, marks them read and deletes them on the server, keeps the unread count and the stored
 * messages in step, and tells the view on the page's thread.
 */
public class MessagePresenter {
    private final BasePageInterface page;
    private final IMessageView view;
    private Message openingMessage;

    public MessagePresenter(BasePageInterface page, IMessageView view) {
        this.page = page;
        this.view = view;
    }

    /**
     * Opening a message marks it read when asked to; goToItem then opens its page.
     */
    public void handleMessage(Message message, boolean markRead) {
        openingMessage = message;
        if (markRead && message.getUnread_count() > 0) {
            markAsRead(message);
        }
    }

    /**
     * Opens the page for the type of the message handleMessage was given: a collab invite opens
     * CollabInfoActivity, a received share link ReceiverShareInfoActivity, a comment its file's
     * comments, a review ReviewCommentListActivity (a step of the review process ReviewInfoActivity), a file
     * collection the participant's page (a notice to its originator, theirs), an approval
     * ApprovalInfoActivity, growing from the tapped row when animate. The pages of the other types
     * come with their areas; those
     * messages are only marked read. position and holder name the row.
     */
    public void goToItem(boolean animate, long messageId, String type, int position, View view, RecyclerView.ViewHolder holder) {
        if (openingMessage == null || openingMessage.getId() != messageId) {
            return;
        }
        Class<?> pageClass = MessageType.collab.name().equals(type) ? CollabInfoActivity.class
                : MessageType.share_link.name().equals(type) ? ReceiverShareInfoActivity.class
                : MessageType.review.name().equals(type) ? (ReviewMessageDelegate.isReviewProcess(openingMessage) ? ReviewInfoActivity.class : ReviewCommentListActivity.class)
                : MessageType.process_collection.name().equals(type) ? ParticipantCollectionInfoActivity.class
                : MessageType.process_collection_notice.name().equals(type) ? OriginatorCollectionInfoActivity.class : null;
        Intent intent = pageClass != null ? new Intent(page.getContext(), pageClass).putExtra("message", openingMessage) : null;
        if (MessageType.comment.name().equals(type)) {
            // A comment message names its file as "file_<id>"; the file's comments open.
            String typedId = openingMessage.getObject_typed_id();
            intent = new Intent(page.getContext(), FileCommentListActivity.class).putExtra("message_id", messageId)
                    .putExtra("item_id", Long.parseLong(typedId.substring(typedId.lastIndexOf('_') + 1)));
        }
        if (MessageType.behavior_review.name().equals(type)) {
            // An approval message names its approval as "review_<id>".
            String typedId = openingMessage.getObject_typed_id();
            intent = new Intent(page.getContext(), ApprovalInfoActivity.class)
                    .putExtra("review_id", Long.parseLong(typedId.substring(typedId.lastIndexOf('_') + 1)));
        }
        if (intent != null) {
            ActivityCompat.startActivity(page.getContext(), intent, animate && view != null
                    ? ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight()).toBundle() : null);
        }
    }

    /**
     * The message's unread entries leave the unread count once the server has marked them.
     */
    public void markAsRead(final Message message) {
        NetEngine.request(MessageApi.markMessagesRead(message.getId())).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
            @Override
            public void onSuccess(DataTypes.SimpleResponse result) {
                MessageUnReadManager manager = MessageUnReadManager.getInstance();
                manager.updateUnReadCount(manager.getUnReadCount() - message.getUnread_count());
                message.setUnread_count(0);
                notifyUpdated(message);
            }

            @Override
            public void onFailure(NetworkException exception) {
                handleException(exception);
            }
        });
    }

    /**
     * Marks a message known only by its id (its unread entries unknown, so the count stays).
     */
    public void markAsReadById(long messageId) {
        Message message = new Message();
        message.setId(messageId);
        markAsRead(message);
    }

    public void deleteMessage(final Message message) {
        NetEngine.request(MessageApi.deleteMessages(message.getId())).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
            @Override
            public void onSuccess(DataTypes.SimpleResponse result) {
                MessageUnReadManager manager = MessageUnReadManager.getInstance();
                manager.updateUnReadCount(manager.getUnReadCount() - message.getUnread_count());
                page.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.onMessageDeleted(message);
                    }
                });
            }

            @Override
            public void onFailure(NetworkException exception) {
                handleException(exception);
            }
        });
    }

    /**
     * A swipe button of a message row: delete removes the message, mark as read marks it.
     */
    public void swipeItem(Message message, String action) {
        if (page.getContext().getString(R.string.delete).equals(action)) {
            deleteMessage(message);
        } else if (page.getContext().getString(R.string.mark_as_read).equals(action)) {
            markAsRead(message);
        }
    }

    private void notifyUpdated(final Message message) {
        page.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onMessageUpdated(message);
            }
        });
    }

    private void handleException(final NetworkException exception) {
        page.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                page.handleException(exception);
            }
        });
    }
}
