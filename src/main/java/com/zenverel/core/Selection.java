package com.zenverel.core;

import com.zenverel.utils.SqlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The WHERE part shared by query(), delete() and func(): conditions added with where() are joined
 * with AND, their values passed as ? parameters.
 */
public abstract class Selection<B extends Selection<B>> {
    final CoreDao<?> dao;
    private final StringBuilder conditions = new StringBuilder();
    private final List<String> args = new ArrayList<>();

    Selection(CoreDao<?> dao) {
        this.dao = dao;
    }

    @SuppressWarnings("unchecked")
    public Where<B> where(String column) {
        return new Where<>((B) this, column);
    }

    void addCondition(String column, String operator, Object[] values) {
        if (conditions.length() > 0) {
            conditions.append(" AND ");
        }
        conditions.append(SqlUtils.quoteIdentifier(column)).append(' ').append(operator);
        for (Object value : values) {
            args.add(toArg(value));
        }
    }

    String table() {
        return SqlUtils.quoteIdentifier(dao.getTableName());
    }

    String whereSql() {
        return conditions.length() == 0 ? "" : " WHERE " + conditions;
    }

    String[] args() {
        return args.toArray(new String[0]);
    }

    // Booleans are stored as 1 or 0; the column's affinity turns numbers passed as text back
    // into numbers when compared.
    private static String toArg(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        return String.valueOf(value);
    }
}
