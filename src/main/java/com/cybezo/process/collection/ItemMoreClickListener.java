package com.cybezo.process.collection;

import android.view.View;

/**
 * A tap on the "more" button of a row of the collection pages, with the row's item.
 */
public interface ItemMoreClickListener<T> {
    void onMoreClick(View view, T item);
}
