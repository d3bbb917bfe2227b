/*
 * Builds a version 74 SQLite file by hand with five single-column tables. It then opens the file
 * through CoreData at version 75, with Migration320 and SyncEntity registered, and checks which
 * tables survive. CONTACT and OFFLINE must be gone, no table named Message may remain, and
 * SyncEntity must stay.
 */
package com.cybezo.coredata.migration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.cybezo.storage.SyncEntity;
import com.zenverel.core.CoreData;
import com.zenverel.core.db.CoreDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Migration320Test {
    @Test
    public void upgradingTo75DropsTheOldCacheTablesAndKeepsTheRest() {
        Application app = RuntimeEnvironment.getApplication();
        // getDatabasePath puts the file where CoreData looks for a database of that name.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("main_320"), null);
        for (String table : new String[]{"CONTACT", "DEPARTMENT", "MESSAGE", "OFFLINE", "SyncEntity"}) {
            // The columns don't matter, because the migration is judged on table names only.
            old.execSQL("CREATE TABLE " + table + " (id TEXT)");
        }
        // Being below the 75 passed to CoreData makes init run the upgrade.
        old.setVersion(74);
        // The file is closed before CoreData opens it.
        old.close();

        CoreData.init(app, CoreData.Builder.create().name("main_320").register(new Class[]{SyncEntity.class})
                .version(75).migrations(new Migration320()));

        CoreDatabase database = CoreData.getInstance("main_320").getDatabase();
        assertFalse(database.tableExists("CONTACT"));
        assertFalse(database.tableExists("Message"));
        assertFalse(database.tableExists("OFFLINE"));
        assertTrue(database.tableExists("SyncEntity"));
    }
}
