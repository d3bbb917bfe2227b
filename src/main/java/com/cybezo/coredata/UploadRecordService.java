/*
 * Reads and writes UploadRecord rows through the DAO from CoreDataBaseService, via one eager
 * instance.
 */
package com.cybezo.coredata;

import com.cybezo.model.transfer.UploadRecord;

public class UploadRecordService extends CoreDataBaseService<UploadRecord> {

    private static UploadRecordService instance = new UploadRecordService();

    public static UploadRecordService getInstance() {
        return instance;
    }

    @Override
    protected Class<UploadRecord> getEntityClass() {
        return UploadRecord.class;
    }

    /**
     * 获取上传里面的最大排序值
     */
    public int getMaxTransferIndex() {
        // Reads the column maximum from result_max and falls back to 0 when it is null.
        Integer result = getDao().func().max("transfer_index").execute().getAsInteger("result_max");
        return result != null ? result : 0;
    }
}
