/*
 * Adapter for search result lists: setData replaces the items, addData appends one more page, and
 * setHeaderElement places a SearchElement row on top of the list.
 */
package com.cybezo.search;

import adapterdelegates.adapter.ListDelegationAdapter;
import adapterdelegates.display.BaseDisplayList;

import android.content.Context;

import com.cybezo.folderlist.adapters.element.SearchElement;
import com.cybezo.folderlist.adapters.element.SearchElementDelegate;
import com.cybezo.search.Interface.ISearchableAdapter;

import java.util.List;

public class BaseSearchableAdapter<D> extends ListDelegationAdapter<D> implements ISearchableAdapter<D> {

    protected Context context;

    public BaseSearchableAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void setData(List<D> data) {
        setItems(data);
    }

    @Override
    public void addData(List<D> data) {
        // A null page is ignored here, while setData passes null straight to setItems.
        if (data != null) {
            addItems(data);
        }
    }

    /**
     * A search row on top of the list.
     */
    public void setHeaderElement(SearchElement element) {
        // The delegate is added first so the header row has a renderer; getElements must be a
        // BaseDisplayList, or the cast throws.
        addDelegate(new SearchElementDelegate(context));
        ((BaseDisplayList) getElements()).insertHeader(element);
    }

    @Override
    public int getItemCount() {
        // The count is the size of the item list.
        return getItems().size();
    }
}
