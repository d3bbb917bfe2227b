/*
 * Wraps a compiled SQLiteStatement so a DAO can bind parameters and run one insert per entity.
 */
package com.zenverel.core.db;

import android.database.sqlite.SQLiteStatement;

/**
 * A compiled statement whose parameters are bound by 1-based position.
 */
public class CoreStatement {
    private final SQLiteStatement statement;

    CoreStatement(SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void bindNull(int index) {
        statement.bindNull(index);
    }

    public void clearBindings() {
        // Resets every parameter to NULL, so values from the previous entity do not carry over.
        statement.clearBindings();
    }

    /**
     * Returns the inserted row's id, or -1 if the insert failed.
     */
    public long executeInsert() {
        return statement.executeInsert();
    }

    public void close() {
        statement.close();
    }
}
