/*
 * Migration for schema version 75 that drops the CONTACT, DEPARTMENT, MESSAGE and OFFLINE tables
 * in beforeMigrate. Its migrate and afterMigrate steps do nothing, and getEntityNames returns an
 * empty array.
 */
package com.cybezo.coredata.migration;

import com.zenverel.core.db.CoreDatabase;
import com.zenverel.core.db.migrate.DataSet;
import com.zenverel.core.db.migrate.Migration;
import com.zenverel.utils.SqlUtils;

public class Migration320 implements Migration {

    @Override
    public int getVersion() {
        return 75;
    }

    @Override
    public void beforeMigrate(CoreDatabase coreDatabase, int i, int i1) {
        coreDatabase.execSQL(SqlUtils.dropTableSql("CONTACT"));
        coreDatabase.execSQL(SqlUtils.dropTableSql("DEPARTMENT"));
        coreDatabase.execSQL(SqlUtils.dropTableSql("MESSAGE"));
        coreDatabase.execSQL(SqlUtils.dropTableSql("OFFLINE"));
    }

    @Override
    public void migrate(DataSet dataSet) {

    }

    @Override
    public void afterMigrate(CoreDatabase coreDatabase, int i, int i1) {

    }

    @Override
    public String[] getEntityNames() {
        return new String[0];
    }
}
