/*
 * Rewrites stored OfflineRecord and UploadRecord rows during the upgrade to schema version 83 and
 * passes other entities through untouched. Each row's fileItem text is parsed as JSON into a
 * FileItem, then written back in ConvertUtils' serialized form, with the index value moved to
 * transfer_index. Rows with no fileItem text, and rows where any step throws, are removed from the
 * data set.
 */
package com.cybezo.coredata.migration;

import android.content.ContentValues;
import android.text.TextUtils;

import com.zenverel.core.db.CoreDatabase;
import com.zenverel.core.db.migrate.DataSet;
import com.zenverel.core.db.migrate.Migration;
import com.zenverel.core.utils.ConvertUtils;
import com.cybezo.json.JSON;
import com.cybezo.model.item.FileItem;
import com.cybezo.utils.AppDebug;

import java.util.Iterator;

/**
 * 将OfflineRecord表和UploadRecord表中的fileItem字段由JSON转换为新的存储格式，并将index列迁移到transfer_index
 */
public class Migration360 implements Migration {

    private static final String TAG = Migration360.class.getSimpleName();

    @Override
    public int getVersion() {
        return 83;
    }

    @Override
    public void beforeMigrate(CoreDatabase coreDatabase, int i, int i1) {
    }

    @Override
    public void migrate(DataSet dataSet) {
        String entity = dataSet.getEntityName();
        if ("OfflineRecord".equals(entity) || "UploadRecord".equals(entity)) {
            Iterator<ContentValues> iterator = dataSet.iterator();
            while (iterator.hasNext()) {
                ContentValues value = iterator.next();
                try {

                    String json = value.getAsString("fileItem");

                    if (!TextUtils.isEmpty(json)) {
                        FileItem fileItem = JSON.fromJson(json, FileItem.class);
                        // When parsing yields null, the row is kept as it was, with fileItem still
                        // JSON and index not renamed.
                        if (fileItem != null) {
                            value.put("fileItem", ConvertUtils.serialize(fileItem));
                            // getAsInteger returns null when index is absent, and unboxing it to
                            // int then throws, so such a row leaves through the catch even though
                            // fileItem was already rewritten.
                            int index = value.getAsInteger("index");
                            value.remove("index");
                            value.put("transfer_index", Integer.valueOf(index));
                        }
                    } else {
                        // Removal goes through the iterator so the loop can go on to the next row.
                        iterator.remove();
                    }


                } catch (Exception e) {
                    AppDebug.error(TAG, entity + "表的数据升级失败：", e);
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void afterMigrate(CoreDatabase coreDatabase, int i, int i1) {
    }

    @Override
    public String[] getEntityNames() {
        return new String[]{"OfflineRecord", "UploadRecord"};
    }
}
