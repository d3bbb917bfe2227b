package com.cybezo.workbench.bookmark.view;

import com.cybezo.model.bookmark.IBookMarkBean;

/**
 * A page told when a bookmark it asked for was added or removed (isSuccess false: the server
 * refused, the mark is unchanged).
 */
public interface IBookMarkView {
    void onBookmarkStateChanged(IBookMarkBean bean, boolean isSuccess);
}
