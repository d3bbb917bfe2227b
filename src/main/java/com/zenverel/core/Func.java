/*
 * Builds a SELECT of aggregate columns over one DAO's table, using the shared WHERE, and returns
 * its first row.
 */
package com.zenverel.core;

import android.content.ContentValues;

import com.zenverel.utils.SqlUtils;

import java.util.List;

/**
 * Aggregates over one DAO's table. execute() returns them in one ContentValues: count() under
 * result_count, max(column) under result_max.
 */
public class Func extends Selection<Func> {
    private final StringBuilder columns = new StringBuilder();

    Func(CoreDao<?> dao) {
        super(dao);
    }

    public Func count() {
        return addColumn("COUNT(*) AS result_count");
    }

    public Func max(String column) {
        return addColumn("MAX(" + SqlUtils.quoteIdentifier(column) + ") AS result_max");
    }

    private Func addColumn(String column) {
        // Joins columns with commas. For example, count().max("time") selects COUNT(*) AS
        // result_count, then MAX of the quoted time column AS result_max.
        columns.append(columns.length() == 0 ? "" : ", ").append(column);
        return this;
    }

    public ContentValues execute() {
        List<ContentValues> rows = dao.getDatabase().queryValues("SELECT " + columns + " FROM " + table() + whereSql(), args());
        // Returns an empty ContentValues when the query yields no row.
        return rows.isEmpty() ? new ContentValues() : rows.get(0);
    }
}
