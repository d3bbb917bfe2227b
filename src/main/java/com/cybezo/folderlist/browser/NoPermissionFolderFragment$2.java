package com.cybezo.folderlist.browser;

import com.cybezo.folderlist.common.FolderDataObtainer;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.framework.dataObtainer.PageResultInfo;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;
import com.cybezo.model.item.BaseItem;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;

import java.util.List;

/**
 * Data obtainer that reads the folder through the review endpoint; getCachedItems returns null, so
 * nothing is shown from cache.
 */
class NoPermissionFolderFragment$2 extends FolderDataObtainer {
    final NoPermissionFolderFragment fragment;

    NoPermissionFolderFragment$2(NoPermissionFolderFragment noPermissionFolderFragment, BasePageInterface page, long loadFolderId, SpaceType spaceType) {
        super(page, loadFolderId, spaceType);
        this.fragment = noPermissionFolderFragment;
    }

    @Override
    public List<BaseItem> getCachedItems() {
        return null;
    }

    @Override
    public List<BaseItem> loadItems(int order, int pageSize) {
        DataTypes.BaseItems items_res = (DataTypes.BaseItems) NetEngine.newGetTarget().request(FileFolderApi.getFolderItemsFromReview(this.folderId, this.fragment.reviewId, this.spaceType.getNetType(), order, 200)).execute();
        List items;
        // A null response gives a null item list.
        if (items_res != null) {
            items = items_res.items;
        } else {
            items = null;
        }

        return items;
    }

    @Override
    public void showItems(List<BaseItem> items, boolean cleanAfterShow) {
        // Adapter changes are posted to the UI thread.
        this.fragment.runOnUiThread(new NoPermissionFolderFragment$2$1(this, items));
    }

    @Override
    public void onResult(boolean firstPage, boolean changed, List<BaseItem> items) {
        super.onResult(firstPage, changed, items);
        // Results flagged unchanged leave the adapter as it is.
        if (changed) {
            this.fragment.getAdapter().setItems(items, false);
            this.fragment.onItemsLoaded(firstPage, this.fragment.getAdapter().isEmpty());
        }

    }

    @Override
    public PageResultInfo<List<BaseItem>> loadFirstPage() {
        // The first page is requested from offset 0 with 30 items.
        DataTypes.BaseItems items = (DataTypes.BaseItems) NetEngine.newGetTarget().request(FileFolderApi.getFolderItemsFromReview(this.folderId, this.fragment.reviewId, this.spaceType.getNetType(), 0, 30)).execute();
        return toPageResult(items);
    }

    /**
     * The *AsObject methods forward to the typed loaders.
     */
    @Override
    public Object loadItemsAsObject(int offset, int limit) {
        return loadItems(offset, limit);
    }

    @Override
    public Object loadAllItemsAsObject() {
        return loadAllItems();
    }

    @Override
    public Object getCachedItemsAsObject() {
        return getCachedItems();
    }

    @Override
    public List<BaseItem> loadAllItems() {
        DataTypes.BaseItems items_res = (DataTypes.BaseItems) NetEngine.newGetTarget().request(FileFolderApi.getFolderItemsFromReview(this.folderId, this.fragment.reviewId, this.spaceType.getNetType(), -1, -1)).execute();
        List items;
        if (items_res != null) {
            items = items_res.items;
        } else {
            items = null;
        }
        return items;
    }
}
