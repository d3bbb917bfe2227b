/*
 * Builds a SELECT * over one DAO's table from the shared WHERE plus its order and limit, then maps
 * the cursor to entities.
 */
package com.zenverel.core;

import android.database.Cursor;

import com.zenverel.utils.SqlUtils;

import java.util.List;

/**
 * A SELECT over one DAO's table: where, orderBy/orderByDesc, limit, then list().
 */
public class ResultSet<T> extends Selection<ResultSet<T>> {
    private final StringBuilder order = new StringBuilder();
    /**
     * -1 means no LIMIT clause.
     */
    private int limit = -1;

    ResultSet(CoreDao<T> dao) {
        super(dao);
    }

    public ResultSet<T> orderBy(String column) {
        return addOrder(column, "ASC");
    }

    public ResultSet<T> orderByDesc(String column) {
        return addOrder(column, "DESC");
    }

    private ResultSet<T> addOrder(String column, String direction) {
        // The first key opens " ORDER BY " and later ones follow a comma. For example,
        // orderBy("a").orderByDesc("b") gives ORDER BY a ASC, b DESC, with the columns quoted.
        order.append(order.length() == 0 ? " ORDER BY " : ", ").append(SqlUtils.quoteIdentifier(column)).append(' ').append(direction);
        return this;
    }

    public ResultSet<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    @SuppressWarnings("unchecked")
    public List<T> list() {
        // Only a negative limit omits the clause, so limit(0) returns no rows.
        String sql = "SELECT * FROM " + table() + whereSql() + order + (limit >= 0 ? " LIMIT " + limit : "");
        Cursor cursor = dao.getDatabase().rawQuery(sql, args());
        try {
            // The cursor is closed right after, so bindCursor must read every row it needs before
            // returning.
            return ((CoreDao<T>) dao).bindCursor(cursor);
        } finally {
            cursor.close();
        }
    }
}
