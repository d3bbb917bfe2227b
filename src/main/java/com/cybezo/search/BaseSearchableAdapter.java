package com.cybezo.search;

import adapterdelegates.adapter.ListDelegationAdapter;

import android.content.Context;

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
        // A null page is ignored here, while setData passes null on as it is.
        if (data != null) {
            addItems(data);
        }
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }
}
