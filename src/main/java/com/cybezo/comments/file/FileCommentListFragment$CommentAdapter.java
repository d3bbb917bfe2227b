/*
 * Keeps the comment list shown below an optional top divider. The comments field holds only the
 * comments, while the adapter's items hold the divider plus the same comments, so each change
 * updates both and notifies the exact rows. isEmpty and getCommentCount read only comments, so a
 * lone divider still counts as empty.
 */
package com.cybezo.comments.file;

import com.cybezo.folderlist.adapters.element.DividerElement;
import com.cybezo.framework.EmptyableListDelegationAdapter;
import com.cybezo.model.Comment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class FileCommentListFragment$CommentAdapter extends EmptyableListDelegationAdapter<Serializable> {
    final List<Comment> comments = new ArrayList();

    /**
     * Example: with items [divider, a, b], adding c gives index 3, so row 3 is inserted and row 2
     * is redrawn. If an equal comment is already listed, indexOf returns that earlier position.
     */
    public void addComment(Comment comment) {
        this.comments.add(comment);
        List<Serializable> items = getItems();
        items.add(comment);
        int index = items.indexOf(comment);
        notifyItemInserted(index);
        if (index > 0) {
            notifyItemChanged(index - 1);
        }
    }

    public void removeComment(Comment comment) {
        this.comments.remove(comment);
        List<Serializable> items = getItems();
        int index = items.indexOf(comment);
        if (index >= 0) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * A null list leaves no comments. The divider, when requested, always sits at position 0.
     */
    public void setComments(List<Comment> commentList, boolean showTopDivider) {
        this.comments.clear();
        if (commentList != null) {
            this.comments.addAll(commentList);
        }
        List<Serializable> items = new ArrayList();
        if (showTopDivider) {
            items.add(new DividerElement(false));
        }
        items.addAll(this.comments);
        setItems(items);
    }

    @Override
    public boolean isEmpty() {
        return this.comments.isEmpty();
    }

    public int getCommentCount() {
        return this.comments.size();
    }
}
