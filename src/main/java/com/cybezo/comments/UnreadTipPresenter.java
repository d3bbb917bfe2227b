package com.cybezo.comments;

import com.cybezo.framework.BasePageInterface;
import com.cybezo.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.model.Comment;

import java.util.List;

/**
 * Finds where the unread comments of a list start, so the page can scroll there; unread rows carry
 * the "new" tip.
 */
public class UnreadTipPresenter extends BaseEventPresenter {
    final IUnreadTipView view;

    public UnreadTipPresenter(BasePageInterface page, IUnreadTipView view) {
        super(page);
        this.view = view;
    }

    /**
     * The position of the first unread comment among the rows, or -1 when none is unread.
     */
    public int indexOfUnread(List<?> items) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof Comment && isUnread((Comment) items.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public boolean isUnread(Comment comment) {
        return comment.is_unread;
    }
}
