/*
 * Shows a local upload into the collection as a row, with the file name as the title and a status
 * or percentage as the detail. A "more" tap passes the record to the callback set through
 * setCallback, and the menu is hidden once the record counts as succeeded.
 */
package com.cybezo.process.collection.delegate;

import adapterdelegates.AdapterCallback;

import android.content.Context;
import android.view.View;

import com.cybezo.model.transfer.CollectionUploadRecord;
import com.cybezo.process.collection.ItemMoreClickListener;
import com.cybezo.xmut.R;

/**
 * A local file on its way into the collection: its name and progress; "more" cancels it through
 * the callback.
 */
public class CollectionUploadItemDelegate extends CollectionRowDelegate<CollectionUploadRecord> {

    public CollectionUploadItemDelegate(Context context) {
        super(context);
    }

    public void setCallback(final AdapterCallback<CollectionUploadRecord> callback) {
        // Wraps the callback as the more listener, so the base row's hasMore turns true only after
        // this is called.
        setMoreClickListener(new ItemMoreClickListener<CollectionUploadRecord>() {
            @Override
            public void onMoreClick(View view, CollectionUploadRecord item) {
                callback.onCallback(item);
            }
        });
    }

    @Override
    protected Class getElementClass() {
        return CollectionUploadRecord.class;
    }

    @Override
    boolean hasMore(CollectionUploadRecord element) {
        // A succeeded record has nothing to cancel, so its menu is hidden even with a callback
        // set.
        return super.hasMore(element) && !element.isSucceed();
    }

    @Override
    protected CharSequence getTitle(CollectionUploadRecord element) {
        return element.fileName;
    }

    @Override
    protected CharSequence getDetail(CollectionUploadRecord element) {
        // A fault is checked first, then a finished commit, then the progress, so a failed record
        // never shows a percentage.
        if (element.isFault()) {
            return context.getString(R.string.collection_upload_failed);
        }
        if (element.state == CollectionUploadRecord.State.commit_success) {
            return context.getString(R.string.collection_upload_done);
        }
        // Integer percent: 512 of 2048 gives 51200 / 2048 = 25%; a total of 0 shows the waiting
        // text and avoids dividing by zero.
        return element.total > 0 ? (element.current * 100 / element.total) + "%" : context.getString(R.string.collection_upload_waiting);
    }
}
