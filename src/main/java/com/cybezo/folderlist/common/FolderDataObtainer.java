package com.cybezo.folderlist.common;

import com.cybezo.framework.BasePageInterface;
import com.cybezo.framework.dataObtainer.TaskDataObtainer;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;
import com.cybezo.model.item.BaseItem;
import com.cybezo.network.NetworkException;
import com.cybezo.sort.BaseItemSort;
import com.cybezo.utils.SettingProvider;

import java.util.Collections;
import java.util.List;

/**
 * Loads the items of one folder of a space off the UI thread: the cached ones first when asked,
 * then the server's, each sorted by the sort rule (the saved one until setSort) and handed to
 * onDataReceived; after the server's answer onLoadFinished runs on the UI thread.
 */
public abstract class FolderDataObtainer extends TaskDataObtainer {
    protected final long folderId;
    protected final SpaceType spaceType;
    private BaseItemSort sort;

    public FolderDataObtainer(BasePageInterface page, long folderId, SpaceType spaceType) {
        super(page);
        this.folderId = folderId;
        this.spaceType = spaceType;
        sort = SettingProvider.getFileListSort(page.getContext());
    }

    public FolderDataObtainer setSort(BaseItemSort sort) {
        this.sort = sort;
        return this;
    }

    /**
     * @param fresh     ask the server
     * @param withCache first show the cached items
     */
    public void requestData(boolean fresh, boolean withCache) {
        obtain(fresh, withCache);
    }

    /**
     * The folder's items from the server, limit of them from start (-1: all).
     */
    protected abstract DataTypes.BaseItems fetchItems(long folderId, String orderBy, int start, int limit) throws NetworkException;

    public abstract List loadCache();

    public abstract void onDataReceived(List<BaseItem> items, boolean isNetData);

    /**
     * On the UI thread after the server's answer; data is null when it failed.
     */
    public void onLoadFinished(boolean isSuccess, boolean removeBlock, List<BaseItem> data) {
    }

    public Object getCachedData() {
        return loadCache();
    }

    @Override
    public Object obtainCacheData() {
        return getCachedData();
    }

    @Override
    public Object obtainData() {
        try {
            DataTypes.BaseItems result = fetchItems(folderId, null, 0, -1);
            return result == null ? null : result.items;
        } catch (NetworkException e) {
            handleError(e);
            return null;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onDataObtained(final boolean isCache, Object data) {
        final List<BaseItem> items = (List<BaseItem>) data;
        if (items != null) {
            Collections.sort(items, sort.asComparator());
            onDataReceived(items, !isCache);
        }
        if (!isCache) {
            pageInterface.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onLoadFinished(items != null, true, items);
                }
            });
        }
    }
}
