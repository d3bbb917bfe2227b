/*
 * Callbacks a presenter drives on the file comment page: the file loaded with its comment bundle,
 * single comments added, deleted or removed, a list of users to show, and a request to leave the
 * page.
 */
package com.cybezo.comments.file;

import com.cybezo.model.Comment;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.user.User;

import java.util.List;

/**
 * What FileCommentPresenter tells the file comment page.
 */
public interface IFileCommentView {
    void onFileInfoLoaded(FileItem file, DataTypes.CommentItemBundle bundle);

    void onCommentAdded(Comment comment);

    void onCommentDeleted(Comment comment);

    void removeComment(Comment comment);

    void showAtUsers(List<User> atUsers);

    void exitIfNeeded();
}
