/*
 * Wraps one SQLiteDatabase for the DAOs, query builders and migrations. Besides passing calls
 * through, it adds row export as ContentValues, a table existence check and insert-or-replace.
 */
package com.zenverel.core.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The open SQLite database of one CoreData.
 */
public class CoreDatabase {
    private final SQLiteDatabase database;

    public CoreDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    public void execSQL(String sql, Object[] args) {
        database.execSQL(sql, args);
    }

    public Cursor rawQuery(String sql, String[] args) {
        return database.rawQuery(sql, args);
    }

    public CoreStatement compileStatement(String sql) {
        return new CoreStatement(database.compileStatement(sql));
    }

    /**
     * Each row of the query as ContentValues keyed by column name, values in their stored type.
     */
    public List<ContentValues> queryValues(String sql, String[] args) {
        List<ContentValues> rows = new ArrayList<>();
        Cursor cursor = database.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                // Reads each cell by its stored SQLite type rather than the column's declared
                // type. Integers become Long, floats Double, text String, blobs byte[], and
                // anything else is null.
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String column = cursor.getColumnName(i);
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            values.put(column, cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            values.put(column, cursor.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            values.put(column, cursor.getString(i));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            values.put(column, cursor.getBlob(i));
                            break;
                        default:
                            values.putNull(column);
                    }
                }
                rows.add(values);
            }
        } finally {
            // The cursor is closed even if reading fails. The rows are already fully copied into
            // the list.
            cursor.close();
        }
        return rows;
    }

    public boolean tableExists(String table) {
        // Looks the name up in sqlite_master with COLLATE NOCASE, so "user" finds a table created
        // as "User".
        Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ? COLLATE NOCASE", new String[]{table});
        try {
            // True if any row matched.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public long insertOrReplace(String table, ContentValues values) {
        // With CONFLICT_REPLACE, a row clashing on a unique or primary key replaces the old one.
        // The result is the new row id, or -1 on error.
        return database.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        // Unless this is called before endTransaction, endTransaction rolls the work back.
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }
}
