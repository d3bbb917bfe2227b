/*
 * Reads and writes OfflineRecord rows through the DAO from CoreDataBaseService, via one eager
 * instance.
 */
package com.cybezo.coredata;

import com.cybezo.model.transfer.OfflineRecord;

public class OfflineRecordService extends CoreDataBaseService<OfflineRecord> {

    private static OfflineRecordService instance = new OfflineRecordService();

    public static OfflineRecordService getInstance() {
        return instance;
    }

    @Override
    protected Class<OfflineRecord> getEntityClass() {
        return OfflineRecord.class;
    }

    /**
     * 获取下载里面的最大排序值
     */
    public int getMaxTransferIndex() {
        // The maximum comes back under result_max; when it is null, 0 is returned.
        Integer result = getDao().func().max("transfer_index").execute().getAsInteger("result_max");
        return result != null ? result : 0;
    }
}
