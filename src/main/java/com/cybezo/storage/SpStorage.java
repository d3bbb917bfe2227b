/*
 * Backs a Storage with a private SharedPreferences file named after the storage. preferences stays
 * null until init runs, so reads and writes throw before then.
 */
package com.cybezo.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class SpStorage extends Storage {
    private SharedPreferences preferences;

    SpStorage(StorageInfo info) {
        super(info);
    }

    @Override
    protected SharedPreferences getPreferences() {
        return preferences;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        preferences = context.getSharedPreferences(getName(), Context.MODE_PRIVATE);
    }
}
