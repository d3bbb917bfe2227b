package com.cybezo.folderlist.folderpage.select;

/**
 * A page told when select mode or the selection changes; selectAll tells whether every row is
 * selected.
 */
public interface IMultiSelectView<T> {
    void onSelectStateChanged(boolean selectAll);
}
