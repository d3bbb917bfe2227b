/*
 * Keeps a process-wide registry of named storages built from a Config, plus one global SyncStorage
 * that is kept outside the registry. init must run before getStorage can return anything. It must
 * also run before any SyncEditor commits, because it sets up the CoreData database tagged
 * "storage_sync_data_tag" that SyncEditor opens.
 */
package com.cybezo.storage;

import android.app.Application;

import com.zenverel.core.CoreData;
import com.cybezo.tools.ProcessLock;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StorageProvider {
    private static final Map<String, Storage> storages = new ConcurrentHashMap<>();
    private static final Storage globalStorage = new SyncStorage(new StorageInfo("storage_config", "group_storage_config"));

    public static Storage getStorage(String source) {
        return storages.get(source);
    }

    public static void init(Application application, int version, Config config) {
        ProcessLock processLock = null;
        try {
            // The whole setup runs under a process lock; if acquiring the lock throws IOException,
            // no storage is registered.
            processLock = ProcessLock.acquire(application);
            for (StorageInfo storageInfo : config.infos) {
                // Entries are keyed by name, so a later info with the same name replaces an
                // earlier one.
                if (storageInfo.sync)
                    storages.put(storageInfo.name, new SyncStorage(storageInfo));
                else
                    storages.put(storageInfo.name, new SpStorage(storageInfo));
            }
            for (Map.Entry<String, Storage> entry : storages.entrySet()) {
                entry.getValue().init(application);
            }

            globalStorage.init(application);
            CoreData.init(application, CoreData.Builder.create().name("storage_sync_data_db").tag("storage_sync_data_tag")
                    .register(new Class[]{SyncEntity.class}).version(version));
            // Previously stored version, or the current one when none was stored
            int lastVersion = globalStorage.contains2("version") ? globalStorage.getInt2("version") : version;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (processLock != null) {
                try {
                    processLock.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * group must be non-null because equals is called on it. The global storage is never cleared
     * here since it is not in the map.
     */
    public static void clearGroup(String group) {
        for (Map.Entry<String, Storage> item : storages.entrySet()) {
            Storage storage = item.getValue();
            if (group.equals(storage.getGroup())) {
                storage.clear2();
            }
        }
    }

}
