/*
 * Builds a version-1 SQLite database by hand whose SyncEntity table still has the old column val,
 * then opens it through CoreData at version 2 with migrations for versions 3, 2 and 1. RenameValue
 * logs each callback into ran, so the test can check which migration ran and in what order:
 * beforeMigrate, then migrate once per entity name with that table's rows, then afterMigrate. The
 * stored rows are then checked to reflect what migrate did to the data set.
 */
package com.zenverel.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.cybezo.storage.SyncEntity;
import com.zenverel.core.db.CoreDatabase;
import com.zenverel.core.db.migrate.DataSet;
import com.zenverel.core.db.migrate.Migration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MigrationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by every RenameValue instance, in call order.
     */
    private final List<String> ran = new ArrayList<>();

    /**
     * Renames the old column "val" to "value", upper-cases it and drops rows without one.
     */
    private class RenameValue implements Migration {
        private final int version;

        RenameValue(int version) {
            this.version = version;
        }

        @Override
        public int getVersion() {
            return version;
        }

        @Override
        public void beforeMigrate(CoreDatabase database, int oldVersion, int newVersion) {
            ran.add("before " + version + " " + oldVersion + "->" + newVersion);
        }

        @Override
        public void migrate(DataSet dataSet) {
            ran.add("rows of " + dataSet.getEntityName());
            Iterator<ContentValues> iterator = dataSet.iterator();
            while (iterator.hasNext()) {
                ContentValues row = iterator.next();
                String value = row.getAsString("val");
                if (value == null) {
                    // Removing through the iterator drops the row from the data set, so it is not
                    // kept, as row s:b shows.
                    iterator.remove();
                } else {
                    // The text goes under the new column name value, upper-cased, so one becomes
                    // ONE.
                    row.put("value", value.toUpperCase());
                }
            }
        }

        @Override
        public void afterMigrate(CoreDatabase database, int oldVersion, int newVersion) {
            ran.add("after " + version);
        }

        @Override
        public String[] getEntityNames() {
            return new String[]{"SyncEntity"};
        }
    }

    @Test
    public void anOlderDatabaseIsUpgradedByItsMigrations() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("migrate_test"), null);
        old.execSQL("CREATE TABLE SyncEntity (storage TEXT, uniqueKey TEXT PRIMARY KEY, key TEXT, val TEXT, valueType TEXT)");
        old.execSQL("INSERT INTO SyncEntity VALUES ('s', 's:a', 'a', 'one', '_string'), ('s', 's:b', 'b', NULL, '_string')");
        // Marks the file as version 1 so opening it at version 2 is an upgrade from 1 to 2.
        old.setVersion(1);
        old.close();

        // Migrations are given out of order; the expected log holds only version 2's calls, so
        // neither 1 nor 3 runs for an upgrade from 1 to 2.
        CoreData.init(app, CoreData.Builder.create().name("migrate_test").register(new Class[]{SyncEntity.class})
                .version(2).migrations(new RenameValue(3), new RenameValue(2), new RenameValue(1)));

        CoreDao<SyncEntity> dao = CoreData.getInstance("migrate_test").dao(SyncEntity.class);
        assertEquals("ONE", dao.queryByKey("s:a").value);
        assertNull(dao.queryByKey("s:b"));
        assertEquals(1, dao.queryAll().size());
        assertEquals("[before 2 1->2, rows of SyncEntity, after 2]", ran.toString());
    }
}
