/*
 * An eager singleton over the HDSupport table. The static save replaces the row with the entity's
 * key, or inserts a new one.
 */
package com.cybezo.coredata;

import com.cybezo.model.item.HDSupport;

/**
 * The stored HDSupport rows, one per file version key.
 */
public class HDSupportService extends CoreDataBaseService<HDSupport> {

    private static HDSupportService instance = new HDSupportService();

    public static HDSupportService getInstance() {
        return instance;
    }

    public static void save(HDSupport entity) {
        getInstance().update(entity);
    }

    @Override
    protected Class<HDSupport> getEntityClass() {
        return HDSupport.class;
    }
}
