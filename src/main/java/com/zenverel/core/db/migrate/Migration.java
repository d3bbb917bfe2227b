package com.zenverel.core.db.migrate;

import com.zenverel.core.db.CoreDatabase;

/**
 * One step of a database upgrade, run when the stored version is below getVersion() and the new
 * one reaches it. Order: beforeMigrate, then the rows of each entity in getEntityNames() are
 * exported, their table is created anew, migrate rewrites the rows and they are imported, then
 * afterMigrate.
 */
public interface Migration {
    int getVersion();

    void beforeMigrate(CoreDatabase database, int oldVersion, int newVersion);

    void migrate(DataSet dataSet);

    void afterMigrate(CoreDatabase database, int oldVersion, int newVersion);

    String[] getEntityNames();
}
