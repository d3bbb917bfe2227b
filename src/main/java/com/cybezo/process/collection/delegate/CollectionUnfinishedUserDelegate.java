/*
 * Shows an actor from the unfinished tab as a row, with the actor's name as the title and a fixed
 * detail line. No menu is added beyond what the base row gives.
 */
package com.cybezo.process.collection.delegate;

import android.content.Context;

import com.cybezo.process.collection.CollectionUnfinisheddUser;
import com.cybezo.xmut.R;

/**
 * An invited actor of the unfinished tab.
 */
public class CollectionUnfinishedUserDelegate extends CollectionRowDelegate<CollectionUnfinisheddUser> {
    public CollectionUnfinishedUserDelegate(Context context) {
        super(context);
    }

    @Override
    protected Class getElementClass() {
        return CollectionUnfinisheddUser.class;
    }

    @Override
    protected CharSequence getTitle(CollectionUnfinisheddUser element) {
        return element.item.actor.getName();
    }

    @Override
    protected CharSequence getDetail(CollectionUnfinisheddUser element) {
        // The detail is the same nothing-handed-in text for every actor, since none of these has
        // files yet.
        return context.getString(R.string.collection_nothing_handed_in);
    }
}
