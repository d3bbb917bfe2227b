package com.cybezo.storage;

/**
 * Names a store, the group clearGroup empties it with, and whether it lives in the shared
 * SyncEntity table (sync) or in its own preferences file.
 */
public class StorageInfo {
    public final String name;
    public final String group;
    public final boolean sync;

    public StorageInfo(String name, String group) {
        this(name, group, false);
    }

    public StorageInfo(String name, String group, boolean sync) {
        this.name = name;
        this.group = group;
        this.sync = sync;
    }
}
