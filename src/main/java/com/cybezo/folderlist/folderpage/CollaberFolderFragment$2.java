package com.cybezo.folderlist.folderpage;

import com.cybezo.coredata.BookMarkService;
import com.cybezo.coredata.FileFolderService;
import com.cybezo.folderlist.common.FolderDataObtainer;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.model.item.BaseItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;

import java.util.ArrayList;
import java.util.List;

class CollaberFolderFragment$2 extends FolderDataObtainer {
    final CollaberFolderFragment fragment;

    @Override
    protected DataTypes.BaseItems fetchItems(long folderId, String orderBy, int start, int limit) throws NetworkException {
        // folderId and orderBy are not used. The collab list is fetched by paging with start and
        // limit.
        return (DataTypes.BaseItems) NetEngine.request(FileFolderApi.getCollabFileList(start, limit)).execute();
    }

    @Override
    public List loadCache() {
        return loadCollabItems();
    }


    public ArrayList<BaseItem> loadCollabItems() {
        // Ids of zero or below fall back to 0, the top-level cache for this space type.
        return FileFolderService.getInstance().queryItems(folderId > 0 ? folderId : 0, spaceType.getDbType());
    }

    @Override
    public void onDataReceived(List<BaseItem> items, boolean isNetData) {
        // Only non-null network data updates the bookmark count, the space item count and the
        // local cache. Cached data goes straight to the UI.
        if (isNetData && items != null) {
            BookMarkService service = BookMarkService.getInstance(getContext());
            List<BookMarkItem> bookMarkItems = service.getBookmarks(BookMarkType.collab);
            if (bookMarkItems != null && !bookMarkItems.isEmpty()) {
                // Only the first collab bookmark gets the count; for example, 12 received items
                // store 12.
                bookMarkItems.get(0).setCollab(new BookMarkItem.Data(items.size()));
                service.saveBookmark(bookMarkItems.get(0));
            }
            fragment.spaceType.setItemCount(items.size());
            //更新本地顶层记录
            FileFolderService.getInstance().saveItems(items);
        }
        fragment.runOnUiThread(new CollaberFolderFragment$2$1(this, items));
    }

    @Override
    public void onLoadFinished(boolean isSuccess, boolean removeBlock, List<BaseItem> data) {
        super.onLoadFinished(isSuccess, removeBlock, data);
        // Data is applied here only on failure or when the list is still empty, so an already
        // loaded list is not replaced.
        if (!isSuccess || fragment.listAdapter.isEmpty())
            fragment.listAdapter.setItems(data, true);
        fragment.onLoadComplete(isSuccess, fragment.listAdapter.isEmpty());
    }

    @Override
    public Object getCachedData() {
        return loadCollabItems();
    }


    CollaberFolderFragment$2(CollaberFolderFragment fragment, BasePageInterface basePageInterface, long folderId, SpaceType spaceType) {
        super(basePageInterface, folderId, spaceType);
        this.fragment = fragment;
    }
}
