package com.zenverel.core;

/**
 * A DELETE over one DAO's table; without a where() it empties the table.
 */
public class Delete extends Selection<Delete> {
    Delete(CoreDao<?> dao) {
        super(dao);
    }

    public boolean execute() {
        dao.getDatabase().execSQL("DELETE FROM " + table() + whereSql(), args());
        return true;
    }
}
