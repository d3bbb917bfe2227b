package com.cybezo.collab.view;

import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.message.Message;
import com.cybezo.workbench.message.view.IChildMessageListView;

/**
 * The collab invite page: told the invites loaded (first page, or a later one), that there are
 * none, that one was joined, and asked to open a folder.
 */
public interface ICollabMessageListView extends IChildMessageListView {
    void onEmpty();

    void onMessageListLoaded(DataTypes.CollabMsgBundle messageBundle);

    void onMessageListUpdated(DataTypes.CollabMsgBundle messageBundle);

    void onRefresh();

    void onUnreadMarked(long... messageId);

    void onJoinSuccess(Message.CollabItemBundle collabItemBundle);

    void openFolder(FolderItem item);
}
