/*
 * Builds SQL text as strings: it maps Java classes to column type names, renders values as SQL
 * literals, and produces DROP TABLE and SELECT * statements and backtick-quoted identifiers.
 */
package com.zenverel.utils;

public class SqlUtils {
    public static String getSqlType(Class<?> clazz) {
        if (clazz == String.class) return "TEXT";
        if (clazz == Integer.class) return "INTEGER";
        // Both `long` and `Long` map to BIGINT, while `Integer` maps to INTEGER and `int` to INT.
        if (clazz == Long.class || clazz == long.class) return "BIGINT";
        // Booleans are stored as INTEGER, matching the 1 and 0 that `toSqlValue` writes for them.
        if (clazz == Boolean.class || clazz == boolean.class) return "INTEGER";
        if (clazz == int.class) return "INT";
        // Any other class gets an empty type name.
        return "";
    }

    public static String toSqlValue(Object object) {
        // Null becomes the unquoted keyword NULL. For example, the string "O'Neil" becomes
        // 'O''Neil'.
        if (object == null) return "NULL";
        // single quotes inside the value are doubled so the literal stays intact
        if (object instanceof String) return "'" + object.toString().replace("'", "''") + "'";
        if (object.getClass().equals(boolean.class) || object.getClass().equals(Boolean.class)) {
            boolean value = Boolean.valueOf(object.toString());
            return value ? "1" : "0";
        }
        // Numbers and other objects are inserted as their `toString` text, without quotes.
        return object.toString();
    }

    public static String dropTableSql(String table) {
        return "DROP TABLE IF EXISTS " + table;
    }

    public static String selectAllSql(String table){
        return "SELECT * FROM "+table;
    }

    public static String quoteIdentifier(String key){
        return "`"+key+"`";
    }
}
