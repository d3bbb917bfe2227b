/*
 * Looks up and removes OfflineItem rows through the DAO that CoreDataBaseService provides, using
 * one eagerly created instance. Lookups match the file_id column, while the delete methods go by
 * the DAO's key.
 */
package com.cybezo.coredata;

import com.cybezo.model.item.BaseItem;
import com.cybezo.model.transfer.OfflineItem;

import java.util.List;

public class OfflineItemService extends CoreDataBaseService<OfflineItem> {

    private static OfflineItemService instance = new OfflineItemService();

    public static OfflineItemService getInstance() {
        return instance;
    }

    public OfflineItem findByFileId(long fileId) {
        List<OfflineItem> list = getDao().query().where("file_id").eq(Long.valueOf(fileId)).list();
        // Returns the first row with this file_id, or null when the query gives an empty or null
        // list.
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    @Override
    protected Class<OfflineItem> getEntityClass() {
        return OfflineItem.class;
    }

    /**
     * 查看给定的文件列表中是否存在离线
     */
    public boolean existsForItems(List<BaseItem> items) {
        // Copies each item's id, in list order, into an array for the in filter.
        Long[] ids = new Long[items.size()];
        for (int i = 0; i < items.size(); i++) {
            ids[i] = items.get(i).getItemId();
        }
        return existsByIds(ids);
    }

    /**
     * 指定的文件中是否有离线文件
     */
    public boolean existsByIds(Long... fileIds) {
        // Counts rows whose file_id is in the array, reading the count from result_count; a null
        // count is treated as no rows.
        Integer result = getDao().func().count().where("file_id").in(fileIds).execute().getAsInteger("result_count");
        return result != null && result > 0;
    }

    public void deleteByIds(List<Long> fileIds) {
        getDao().deleteByKeys(fileIds.toArray(new Long[0]));
    }

    public boolean exists(long fileId) {
        return findByFileId(fileId) != null;
    }

    public void deleteById(long id) {
        getDao().deleteByKey(id);
    }

}
