package com.cybezo.folderlist.trash;

import com.cybezo.model.item.BaseItem;

import java.util.List;

/**
 * What TrashPresenter's callbacks ask of the trash page; they may call from a network thread.
 */
public interface ITrashView {
    void hideRefreshing();

    void removeItems(List<BaseItem> items);
}
