/*
 * Gives each subclass a dao for the entity class its getEntityClass names, looked up from CoreData
 * on every call, plus find-all, replace-by-key and delete-by-key helpers shared by the services.
 */
package com.cybezo.coredata;

import com.zenverel.core.CoreDao;
import com.zenverel.core.CoreData;

import java.util.List;

/**
 * A service over one entity's table in the main database.
 */
public abstract class CoreDataBaseService<T> {

    protected abstract Class<T> getEntityClass();

    protected CoreDao<T> getDao() {
        return CoreData.getInstance().dao(getEntityClass());
    }

    public List<T> findAll() {
        return getDao().queryAll();
    }

    public void update(T entity) {
        getDao().replace(entity);
    }

    public void deleteRecord(Object key) {
        getDao().deleteByKey(key);
    }
}
