package com.zenverel.core;

import android.database.Cursor;

import com.zenverel.core.db.CoreDatabase;
import com.zenverel.core.db.CoreStatement;
import com.zenverel.db.Property;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Reads and writes one entity's table. A subclass named after the entity plus "CoreDaoImpl", in
 * the entity's package, gives the table's SQL and maps rows; CoreData makes one per entity class.
 */
public abstract class CoreDao<T> {
    private CoreData coreData;

    public abstract String getTableName();

    public abstract String getPrimaryKeyName();

    public abstract List<Property> getTableProperties();

    protected abstract String getCreateTableSql();

    /**
     * An INSERT OR REPLACE with one ? per column, bound by bindStatement.
     */
    protected abstract String getInsertSql();

    protected abstract void bindStatement(CoreStatement statement, T entity);

    protected abstract List<T> bindCursor(Cursor cursor);

    /**
     * Writes the entities, normally through executeInsert, inside the caller's transaction.
     */
    protected abstract boolean replaceInternal(Collection<T> entities, CoreDatabase database);

    /**
     * Called once when CoreData makes this DAO; subclasses fetch the DAOs of related entities here.
     */
    protected void onCreate(CoreData coreData) {
        this.coreData = coreData;
    }

    protected CoreDatabase getDatabase() {
        return coreData.getDatabase();
    }

    protected void executeInsert(List<T> entities, CoreDatabase database) {
        CoreStatement statement = database.compileStatement(getInsertSql());
        try {
            for (T entity : entities) {
                statement.clearBindings();
                bindStatement(statement, entity);
                statement.executeInsert();
            }
        } finally {
            statement.close();
        }
    }

    /**
     * The row whose primary key equals key, or null.
     */
    public T queryByKey(Object key) {
        List<T> list = query().where(getPrimaryKeyName()).eq(key).list();
        return list.isEmpty() ? null : list.get(0);
    }

    public List<T> queryByKeys(Object... keys) {
        return query().where(getPrimaryKeyName()).in(keys).list();
    }

    public List<T> queryAll() {
        return query().list();
    }

    public ResultSet<T> query() {
        return new ResultSet<>(this);
    }

    public Delete delete() {
        return new Delete(this);
    }

    public Func func() {
        return new Func(this);
    }

    public boolean replace(T entity) {
        return replace(Collections.singletonList(entity));
    }

    /**
     * Inserts or replaces the entities in one transaction.
     */
    public boolean replace(Collection<T> entities) {
        CoreDatabase database = getDatabase();
        database.beginTransaction();
        try {
            boolean result = replaceInternal(entities, database);
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Inserts or replaces the entities inside a transaction the caller already holds.
     */
    public boolean replace(Collection<T> entities, CoreDatabase database) {
        return replaceInternal(entities, database);
    }

    public boolean deleteByKey(Object key) {
        return delete().where(getPrimaryKeyName()).eq(key).execute();
    }

    public boolean deleteByKeys(Object... keys) {
        return delete().where(getPrimaryKeyName()).in(keys).execute();
    }

    public boolean deleteAll() {
        return delete().execute();
    }
}
