package com.cybezo.search.Interface;

import java.util.List;

/**
 * The list a search fills: the first page replaces the rows, later pages are added after them.
 */
public interface ISearchableAdapter<D> {
    void setData(List<D> data);

    void addData(List<D> data);

    int getItemCount();
}
