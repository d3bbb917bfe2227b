/*
 * Shows a handed-in file as a row, with its name as the title and its size and modification time
 * as the detail line. The "more" menu shows only when the constructor's showMore is set and a more
 * listener is present.
 */
package com.cybezo.process.collection.delegate;

import android.content.Context;
import android.text.format.Formatter;

import com.cybezo.baseutils.TimeUtils;
import com.cybezo.model.process.CollectionItem;

/**
 * A handed-in file: its name, size and time; the originator's rows (showMore) have a menu.
 */
public class CollectionItemDelegate extends CollectionRowDelegate<CollectionItem> {
    private final boolean showMore;

    public CollectionItemDelegate(Context context, boolean showMore) {
        super(context);
        this.showMore = showMore;
    }

    @Override
    protected Class getElementClass() {
        return CollectionItem.class;
    }

    @Override
    boolean hasMore(CollectionItem element) {
        // Both conditions must hold: showMore alone, without a listener from setMoreClickListener,
        // keeps the menu hidden.
        return showMore && super.hasMore(element);
    }

    @Override
    protected CharSequence getTitle(CollectionItem element) {
        return element.item.name;
    }

    @Override
    protected CharSequence getDetail(CollectionItem element) {
        // modified_at is read as seconds and multiplied by 1000L into milliseconds in a long; the
        // two spaces separate the size from the time.
        return Formatter.formatFileSize(context, element.item.size) + "  " + TimeUtils.formatTime(element.item.modified_at * 1000L);
    }
}
