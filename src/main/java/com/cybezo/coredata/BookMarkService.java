/*
 * Reads and writes BookMarkItem rows through the shared CoreData dao, where the type column holds
 * a BookMarkType's enum name. getBookmarks is the query that hasBookmark and isMarked build on.
 * Saves replace a row by its key, and deletes go either by type or by an item's id. The context
 * passed to getInstance is not kept.
 */
package com.cybezo.coredata;

import android.content.Context;

import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.item.BaseItem;
import com.cybezo.workbench.bookmark.BookMarkPresenter;
import com.zenverel.core.CoreData;

import java.util.List;

/**
 * The bookmarks (common-use spaces) kept on the device.
 */
public class BookMarkService {
    /**
     * Created on the first getInstance call; the synchronized getter keeps concurrent first calls
     * from making two instances.
     */
    private static BookMarkService instance = null;

    protected BookMarkService(Context context) {
    }

    public static synchronized BookMarkService getInstance(Context context) {
        if (instance == null) {
            instance = new BookMarkService(context);
        }
        return instance;
    }

    public List<BookMarkItem> getBookmarks(BookMarkType type) {
        // Matches rows whose type column equals the enum constant's name; no match gives an empty
        // list.
        return CoreData.getInstance().dao(BookMarkItem.class).query().where("type").eq(type.name()).list();
    }

    public boolean hasBookmark(BookMarkType type) {
        return !getBookmarks(type).isEmpty();
    }

    /**
     * Whether an outside enterprise or user is kept among the bookmarks.
     */
    public boolean isMarked(IBookMarkBean bean) {
        for (BookMarkItem item : getBookmarks(BookMarkPresenter.typeOf(bean))) {
            // A row holds an enterprise or a user, and the enterprise is checked first; a row with
            // neither is skipped.
            IBookMarkBean target = item.enterprise != null ? item.enterprise : item.user;
            // The match is by BookMarkPresenter.typeIdOf of the stored and the given bean,
            // searched only within the bean's own bookmark type.
            if (target != null && BookMarkPresenter.typeIdOf(target) == BookMarkPresenter.typeIdOf(bean)) {
                return true;
            }
        }
        return false;
    }

    public void saveBookmark(BookMarkItem item) {
        // Replace inserts the row, or overwrites the one with the same key.
        CoreData.getInstance().dao(BookMarkItem.class).replace(item);
    }

    /**
     * Drops the kept bookmarks of these items (a bookmark keeps its item's id).
     */
    public void deleteBookMarks(List<? extends BaseItem> items) {
        for (BaseItem item : items) {
            // One delete per item, so an empty list deletes nothing.
            CoreData.getInstance().dao(BookMarkItem.class).delete().where("id").eq(item.id).execute();
        }
    }

    public void deleteBookmarks(BookMarkType type) {
        CoreData.getInstance().dao(BookMarkItem.class).delete().where("type").eq(type.name()).execute();
    }
}
