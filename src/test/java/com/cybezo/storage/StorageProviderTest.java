/*
 * Configures StorageProvider with four named stores in two groups: an app and a user store, plus a
 * sync version of each, marked by the third StorageInfo argument. Every test starts from that init
 * in start(). The first test writes values, calls init again and reads them back. The second test
 * shows that clearing one group empties its own sync store and leaves the other group's store
 * alone.
 */
package com.cybezo.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        init();
    }

    private void init() {
        // The same configuration is reused for the second init, so the stores reopen under the
        // same names.
        StorageProvider.init(app, 1, new Config(
                new StorageInfo("app_config", "group_app"),
                new StorageInfo("user_config", "group_user"),
                new StorageInfo("app_sync_config", "group_app", true),
                new StorageInfo("user_sync_config", "group_user", true)));
    }

    @Test
    public void settingsOutliveARestartOfTheStorageLayer() {
        StorageProvider.getStorage("app_config").putString2("login", "a@b.c");
        Storage sync = StorageProvider.getStorage("user_sync_config");
        sync.putString2("Auth-Token", "t1");
        sync.put("count", 3);
        sync.putBoolean2("on", true);
        sync.putStringSet2("ids", Collections.singleton("7"));

        // Calling init again has the stores opened anew, as after an app restart, so the reads
        // below must come from what was saved.
        init();

        assertEquals("a@b.c", StorageProvider.getStorage("app_config").getString2("login"));
        sync = StorageProvider.getStorage("user_sync_config");
        assertEquals("t1", sync.getString2("Auth-Token"));
        assertEquals(3, sync.getInt2("count"));
        assertTrue(sync.getBoolean2("on"));
        assertEquals(Collections.singleton("7"), sync.getStringSet2("ids"));
        // Four entries are exactly the four keys put into this store; the login saved in
        // app_config must not appear here.
        assertEquals(4, sync.getPreferences().getAll().size());
    }

    @Test
    public void syncStoresShareOneTableWithoutSeeingEachOther() {
        Storage user = StorageProvider.getStorage("user_sync_config");
        Storage app = StorageProvider.getStorage("app_sync_config");
        user.putString2("k", "user");
        app.putString2("k", "app");

        // Clearing group_user must empty only the stores in that group, even though both stores
        // use the same key "k".
        StorageProvider.clearGroup("group_user");

        assertFalse(user.contains2("k"));
        assertEquals("app", app.getString2("k"));
    }
}
