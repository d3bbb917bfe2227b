/*
 * Draws the two file-collection message types in the message list, process_collection and
 * process_collection_notice, building rows for both with CollectionMessageDelegate$ViewHolder;
 * MessagePresenter opens a different page for each.
 */
package com.cybezo.workbench.message.delegate;

import android.content.Context;
import android.view.ViewGroup;

import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.workbench.message.view.BaseMessageItemHolder;

/**
 * Rows of file-collection messages, process_collection and process_collection_notice.
 */
public class CollectionMessageDelegate extends BaseMessageDelegate {
    public CollectionMessageDelegate(Context context) {
        super(context);
    }

    @Override
    public boolean isForViewType(Object item) {
        // Either type matches, so the one holder class handles both; every other item is left to
        // the other delegates.
        return item instanceof Message && (((Message) item).isType(MessageType.process_collection) || ((Message) item).isType(MessageType.process_collection_notice));
    }

    @Override
    public BaseMessageItemHolder createViewHolder(ViewGroup viewGroup) {
        return new CollectionMessageDelegate$ViewHolder(this, context, viewGroup);
    }
}
