package com.cybezo.coredata;

import com.zenverel.core.CoreDao;
import com.zenverel.core.CoreData;
import com.zenverel.core.ResultSet;
import com.cybezo.model.SpaceType;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stored files and folders. An item's spaceType column names the cached list it belongs to,
 * the SpaceType.getDbType() of a space: set by the saves that get a SpaceType and by saveItems,
 * kept as stored by the other saves and updates.
 */
public class FileFolderService {

    private static FileFolderService instance = new FileFolderService();

    public static FileFolderService getInstance() {
        return instance;
    }

    private CoreDao<FileItem> getFileDao() {
        return CoreData.getInstance().dao(FileItem.class);
    }

    private CoreDao<FolderItem> getFolderDao() {
        return CoreData.getInstance().dao(FolderItem.class);
    }

    /**
     * The items kept for the space, folders first.
     */
    public List<BaseItem> getItems(SpaceType spaceType) {
        return query(spaceType.getDbType(), null);
    }

    /**
     * The items of the folder kept under the space key, folders first; folder 0 is the space's
     * top level.
     */
    public ArrayList<BaseItem> queryItems(long parentId, String spaceType) {
        return query(spaceType, parentId);
    }

    private ArrayList<BaseItem> query(String spaceType, Long parentId) {
        ResultSet<FolderItem> folders = getFolderDao().query().where("spaceType").eq(spaceType);
        ResultSet<FileItem> files = getFileDao().query().where("spaceType").eq(spaceType);
        if (parentId != null) {
            folders.where("parent_folder_id").eq(parentId);
            files.where("parent_folder_id").eq(parentId);
        }
        ArrayList<BaseItem> items = new ArrayList<BaseItem>(folders.list());
        items.addAll(files.list());
        return items;
    }

    public FileItem queryFileItem(long id) {
        return getFileDao().queryByKey(id);
    }

    public void removeFolder(long id) {
        getFolderDao().deleteByKey(id);
    }

    public void saveFileItem(FileItem item) {
        saveItem(item);
    }

    /**
     * With a null spaceType the items keep the space they are stored under.
     */
    public void saveFileItems(SpaceType spaceType, List<FileItem> items) {
        save(items, spaceType, false);
    }

    public void saveItem(BaseItem item) {
        save(Collections.singletonList(item), null, false);
    }

    /**
     * Keeps the items as the list of the space each one names in full_space.
     */
    public void saveItems(List<BaseItem> items) {
        save(items, null, true);
    }

    /**
     * Keeps the items as the list of the given space.
     */
    public void saveItems(List<BaseItem> items, SpaceType spaceType) {
        save(items, spaceType, false);
    }

    public void updateItem(BaseItem item) {
        saveItem(item);
    }

    public void updateItems(List<BaseItem> items) {
        save(items, null, false);
    }

    /**
     * A file that is not stored is left out.
     */
    public void updateCommentCount(long fileId, int count) {
        FileItem item = queryFileItem(fileId);
        if (item != null) {
            item.setComments_count(count);
            getFileDao().replace(item);
        }
    }

    private void save(List<? extends BaseItem> items, SpaceType spaceType, boolean byFullSpace) {
        List<FolderItem> folders = new ArrayList<FolderItem>();
        List<FileItem> files = new ArrayList<FileItem>();
        for (BaseItem item : items) {
            if (item instanceof FolderItem) {
                folders.add((FolderItem) item);
            } else if (item instanceof FileItem) {
                files.add((FileItem) item);
            }
        }
        setSpaceTypes(folders, getFolderDao(), spaceType, byFullSpace);
        setSpaceTypes(files, getFileDao(), spaceType, byFullSpace);
        getFolderDao().replace(folders);
        getFileDao().replace(files);
    }

    private static <T extends BaseItem> void setSpaceTypes(List<T> items, CoreDao<T> dao, SpaceType spaceType, boolean byFullSpace) {
        if (spaceType != null) {
            for (T item : items) {
                item.setSpaceType(spaceType.getDbType());
            }
            return;
        }
        Object[] ids = new Object[items.size()];
        for (int i = 0; i < items.size(); i++) {
            ids[i] = items.get(i).id;
        }
        Map<Long, String> stored = new HashMap<Long, String>();
        for (T item : dao.queryByKeys(ids)) {
            stored.put(item.id, item.getSpaceType());
        }
        for (T item : items) {
            if (byFullSpace && item.full_space != null) {
                item.setSpaceType(item.full_space.getDbType());
            } else if (stored.get(item.id) != null) {
                item.setSpaceType(stored.get(item.id));
            }
        }
    }
}
