package com.cybezo.storage;

import java.util.Arrays;
import java.util.List;

/**
 * The stores StorageProvider.init sets up.
 */
public class Config {
    final List<StorageInfo> infos;

    public Config(StorageInfo... infos) {
        this.infos = Arrays.asList(infos);
    }
}
