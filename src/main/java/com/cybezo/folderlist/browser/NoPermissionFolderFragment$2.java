package com.cybezo.folderlist.browser;

import com.cybezo.folderlist.common.FolderDataObtainer;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;
import com.cybezo.model.item.BaseItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;

import java.util.List;

/**
 * Data obtainer that reads the folder through the review endpoint; loadCache returns null, so
 * nothing is shown from cache.
 */
class NoPermissionFolderFragment$2 extends FolderDataObtainer {
    final NoPermissionFolderFragment fragment;

    NoPermissionFolderFragment$2(NoPermissionFolderFragment noPermissionFolderFragment, BasePageInterface page, long loadFolderId, SpaceType spaceType) {
        super(page, loadFolderId, spaceType);
        this.fragment = noPermissionFolderFragment;
    }

    @Override
    public List<BaseItem> loadCache() {
        return null;
    }

    @Override
    public void onDataReceived(List<BaseItem> items, boolean isNetData) {
        // Adapter changes are posted to the UI thread.
        this.fragment.runOnUiThread(new NoPermissionFolderFragment$2$1(this, items));
    }

    @Override
    public void onLoadFinished(boolean isSuccess, boolean removeBlock, List<BaseItem> items) {
        super.onLoadFinished(isSuccess, removeBlock, items);
        // A failed load leaves the adapter as it is and ends the loading state.
        if (!isSuccess) {
            this.fragment.onLoadComplete(false, this.fragment.listAdapter.isEmpty());
        }
    }

    @Override
    protected DataTypes.BaseItems fetchItems(long folderId, String orderBy, int start, int limit) throws NetworkException {
        return NetEngine.request(FileFolderApi.getFolderItemsFromReview(folderId, this.fragment.reviewId, this.spaceType.getNetType(), start, limit)).execute();
    }
}
