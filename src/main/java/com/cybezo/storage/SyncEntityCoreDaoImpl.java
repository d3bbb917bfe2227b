/*
 * Maps SyncEntity objects to the SyncEntity SQLite table for the CoreData layer. It supplies the
 * create and insert SQL, binds an entity's five fields to insert parameters, reads rows back from
 * a cursor and describes the columns. The value type is stored as text through
 * SyncEntity.ValueTypeConverter in both directions. uniqueKey is the primary key and the insert
 * uses INSERT OR REPLACE, so writing an entity whose uniqueKey already exists overwrites that row.
 */
package com.cybezo.storage;

import android.database.Cursor;

import com.zenverel.core.CoreDao;
import com.zenverel.core.CoreData;
import com.zenverel.core.db.CoreDatabase;
import com.zenverel.core.db.CoreStatement;
import com.zenverel.db.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class SyncEntityCoreDaoImpl extends CoreDao {
    private final SyncEntity.ValueTypeConverter valueTypeConverter = new SyncEntity.ValueTypeConverter();

    /**
     * Parameter positions 1 to 5 follow the column order in getInsertSql; a null field is bound as
     * SQL NULL.
     */
    protected void bindEntity(CoreStatement statement, SyncEntity object) {
        if (object != null && object.storage != null)
            statement.bindString(1, object.storage);
        else
            statement.bindNull(1);
        if (object != null && object.uniqueKey != null)
            statement.bindString(2, object.uniqueKey);
        else
            statement.bindNull(2);
        if (object != null && object.key != null)
            statement.bindString(3, object.key);
        else
            statement.bindNull(3);
        if (object != null && object.value != null)
            statement.bindString(4, object.value);
        else
            statement.bindNull(4);
        // A null converted type is bound as NULL as well.
        String columnValueStr = valueTypeConverter.convert(object.valueType);
        if (columnValueStr != null)
            statement.bindString(5, columnValueStr);
        else
            statement.bindNull(5);

    }

    @Override
    public String getTableName() {
        return "SyncEntity";
    }

    @Override
    protected String getInsertSql() {
        return "INSERT OR REPLACE INTO `SyncEntity`(`storage`,`uniqueKey`,`key`,`value`,`valueType`) VALUES (?,?,?,?,?)";
    }

    @Override
    protected List<SyncEntity> bindCursor(Cursor cursor) {
        // Column indexes are looked up once by name before the loop; a missing column throws
        // IllegalArgumentException.
        int storageIndex = cursor.getColumnIndexOrThrow("storage");
        int uniqueKeyIndex = cursor.getColumnIndexOrThrow("uniqueKey");
        int keyIndex = cursor.getColumnIndexOrThrow("key");
        int valueIndex = cursor.getColumnIndexOrThrow("value");
        int valueTypeIndex = cursor.getColumnIndexOrThrow("valueType");
        List<SyncEntity> results = new ArrayList<>();
        while (cursor.moveToNext()) {
            SyncEntity result = new SyncEntity();
            result.storage = cursor.getString(storageIndex);
            result.uniqueKey = cursor.getString(uniqueKeyIndex);
            result.key = cursor.getString(keyIndex);
            result.value = cursor.getString(valueIndex);
            // A NULL valueType column leaves the entity's valueType at its default.
            if (!cursor.isNull(valueTypeIndex)) {
                result.valueType = valueTypeConverter.convert(cursor.getString(valueTypeIndex));
            }

            results.add(result);
        }
        return results;
    }

    @Override
    protected void bindStatement(CoreStatement statement, Object object) {
        this.bindEntity(statement, (SyncEntity) object);
    }

    @Override
    protected String getCreateTableSql() {
        // IF NOT EXISTS stops this from failing when the table is already there.
        return "CREATE TABLE IF NOT EXISTS 'SyncEntity' ('storage' TEXT,'uniqueKey' TEXT PRIMARY KEY,'key' TEXT,'value' TEXT,'valueType' TEXT);";
    }

    @Override
    public String getPrimaryKeyName() {
        return "uniqueKey";
    }

    @Override
    public List<Property> getTableProperties() {
        List<Property> result = new ArrayList<>();
        result.add(new Property("storage", String.class, false));
        // Only uniqueKey is marked true, matching getPrimaryKeyName.
        result.add(new Property("uniqueKey", String.class, true));
        result.add(new Property("key", String.class, false));
        result.add(new Property("value", String.class, false));
        result.add(new Property("valueType", String.class, false));
        return result;
    }

    @Override
    protected void onCreate(CoreData coreData) {
        super.onCreate(coreData);
    }

    @Override
    protected boolean replaceInternal(Collection list, CoreDatabase coreDatabase) {
        List<SyncEntity> list2 = new ArrayList();
        for (Object o : list) {
            SyncEntity object = (SyncEntity) o;
            list2.add(object);
        }
        this.executeInsert(list2, coreDatabase);
        return true;
    }
}
