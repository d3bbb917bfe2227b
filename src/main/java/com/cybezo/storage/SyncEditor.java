/*
 * Implements SharedPreferences.Editor for a SyncStorage by queuing puts as SyncEntity rows and
 * removals as prefixed keys, then writing them to the shared CoreData table on commit. Each row
 * records the storage name, the prefixed key, the raw key, the value as text and its type. apply
 * just calls commit, so writes are synchronous. Each editor keeps its own pending work, and commit
 * empties the lists it writes.
 */
package com.cybezo.storage;

import android.content.SharedPreferences;

import com.zenverel.core.CoreDao;
import com.zenverel.core.CoreData;
import com.cybezo.tools.ProcessLock;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SyncEditor implements SharedPreferences.Editor {
    private final List<SyncEntity> entities = new ArrayList<>();
    /**
     * Holds prefixed keys, which match the uniqueKey primary key of the table.
     */
    private final List<String> deletedKeys = new ArrayList<>();
    private boolean clearAll = false;
    private SyncStorage storage;
    private final SetStringConverter converter = new SetStringConverter();


    public SyncEditor(SyncStorage storage) {
        this.storage = storage;
    }

    private String getStorageName() {
        return storage.getName();
    }

    /**
     * The storage's prefixKey builds the value stored as the row's uniqueKey.
     */
    private String getUniqueKey(String key) {
        return storage.prefixKey(key);
    }

    private File getFile() {
        return storage.lockFile;
    }

    public SyncEditor markClear() {
        clearAll = true;
        return this;
    }

    /**
     * Removal and put methods return this, so calls chain as they do on the platform editor.
     */
    public SyncEditor addRemoval(String key) {
        deletedKeys.add(getUniqueKey(key));
        return this;
    }

    public SyncEditor addFloat(String key, float value) {
        entities.add(new SyncEntity(getStorageName(), getUniqueKey(key), key, String.valueOf(value), SyncEntity.ValueType._float));
        return this;
    }

    public SyncEditor addInt(String key, int value) {
        entities.add(new SyncEntity(getStorageName(), getUniqueKey(key), key, String.valueOf(value), SyncEntity.ValueType._int));
        return this;
    }

    public SyncEditor addLong(String key, long value) {
        entities.add(new SyncEntity(getStorageName(), getUniqueKey(key), key, String.valueOf(value), SyncEntity.ValueType._long));
        return this;
    }

    public SyncEditor addString(String key, String value) {
        entities.add(new SyncEntity(getStorageName(), getUniqueKey(key), key, value, SyncEntity.ValueType._string));
        return this;
    }

    public SyncEditor addStringSet(String key, Set<String> value) {
        // String sets are stored as one Base64 text from SetStringConverter and typed _string, the
        // same as plain strings.
        entities.add(new SyncEntity(getStorageName(), getUniqueKey(key), key, converter.serialize(value), SyncEntity.ValueType._string));
        return this;
    }

    public SyncEditor addBoolean(String key, boolean value) {
        entities.add(new SyncEntity(getStorageName(), getUniqueKey(key), key, String.valueOf(value), SyncEntity.ValueType._boolean));
        return this;
    }

    @Override
    public void apply() {
        // Unlike the platform editor's apply, this blocks: it runs commit on the calling thread
        // and drops the result.
        commit();
    }

    @Override
    public SharedPreferences.Editor clear() {
        // Only sets a flag; nothing is deleted until commit.
        return markClear();
    }

    @Override
    public boolean commit() {
        boolean result = false;
        ProcessLock processLock = null;
        try {
            // The lock file guards the shared database across processes
            processLock = ProcessLock.acquire(getFile());
            CoreDao syncEntityCoreDao = CoreData.getInstance("storage_sync_data_tag").dao(SyncEntity.class);
            // A pending clear deletes every row of this storage and writes nothing else in this
            // commit; queued removals and puts stay in their lists for a later commit.
            if (clearAll) {
                syncEntityCoreDao.delete().where("storage").eq((Object) getStorageName()).execute();
                clearAll = false;
            } else {
                // Removals run before puts, so a key that is removed and then put in the same
                // batch ends up stored.
                if (!deletedKeys.isEmpty()) {
                    syncEntityCoreDao.deleteByKeys(deletedKeys.toArray(new String[deletedKeys.size()]));
                    deletedKeys.clear();
                }
                if (!entities.isEmpty()) {
                    syncEntityCoreDao.replace(entities);
                    entities.clear();
                }
            }
            // Reached only when no IOException was thrown; the lists written above are now empty.
            result = true;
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
        return result;
    }

    @Override
    public SharedPreferences.Editor putBoolean(String s, boolean b) {
        return addBoolean(s, b);
    }

    @Override
    public SharedPreferences.Editor putFloat(String s, float v) {
        return addFloat(s, v);
    }

    @Override
    public SharedPreferences.Editor putInt(String s, int i) {
        return addInt(s, i);
    }

    @Override
    public SharedPreferences.Editor putLong(String s, long l) {
        return addLong(s, l);
    }

    @Override
    public SharedPreferences.Editor putString(String s, String s2) {
        return addString(s, s2);
    }

    @Override
    public SharedPreferences.Editor putStringSet(String s, Set set) {
        return addStringSet(s, set);
    }

    @Override
    public SharedPreferences.Editor remove(String s) {
        return addRemoval(s);
    }
}
