package com.zenverel.core.db.migrate;

import android.content.ContentValues;

import java.util.Iterator;
import java.util.List;

/**
 * The rows of one entity's table exported during an upgrade. A migration rewrites them in place;
 * a row removed through the iterator is not imported again.
 */
public class DataSet implements Iterable<ContentValues> {
    private final String entityName;
    private final List<ContentValues> rows;

    public DataSet(String entityName, List<ContentValues> rows) {
        this.entityName = entityName;
        this.rows = rows;
    }

    public String getEntityName() {
        return entityName;
    }

    @Override
    public Iterator<ContentValues> iterator() {
        return rows.iterator();
    }
}
