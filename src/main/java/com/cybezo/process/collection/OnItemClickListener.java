package com.cybezo.process.collection;

import android.view.View;

/**
 * A tap on a row of the collection pages, with the row's item.
 */
public interface OnItemClickListener<T> {
    void onItemClick(View view, T item);
}
