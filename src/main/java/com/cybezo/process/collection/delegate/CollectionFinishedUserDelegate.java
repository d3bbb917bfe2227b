package com.cybezo.process.collection.delegate;

import android.content.Context;

import com.cybezo.process.collection.CollectionFinishedUser;
import com.cybezo.xmut.R;

/**
 * An actor of the finished tab, with the number of files handed in; their files follow the row.
 */
public class CollectionFinishedUserDelegate extends CollectionRowDelegate<CollectionFinishedUser> {
    public CollectionFinishedUserDelegate(Context context) {
        super(context);
    }

    @Override
    protected Class getElementClass() {
        return CollectionFinishedUser.class;
    }

    @Override
    protected CharSequence getTitle(CollectionFinishedUser element) {
        return element.item.actor.getName();
    }

    @Override
    protected CharSequence getDetail(CollectionFinishedUser element) {
        return context.getString(R.string.collection_files_handed_in, element.item.item_count);
    }
}
