/*
 * Wraps a SharedPreferences source supplied by a subclass with typed getters and setters. A
 * generic put dispatches on the value's runtime type and stores other objects as JSON text. Every
 * put, remove or clear goes through getEditor and calls apply at once, while beginTransaction and
 * commitTransaction share one editor across the writes between them. Getters without a default
 * fall back to null, 0 or false. init is a hook a subclass can use to open its source, as
 * SpStorage does.
 */
package com.cybezo.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cybezo.json.JSON;

import java.util.Set;

public abstract class Storage {
    /**
     * Supplies the name and group; in SpStorage the name is also the SharedPreferences file name.
     */
    private final StorageInfo info;
    /**
     * Non-null only between beginTransaction and commitTransaction.
     */
    private SharedPreferences.Editor editor;

    public Storage(StorageInfo storageInfo) {
        this.info = storageInfo;
    }

    protected abstract SharedPreferences getPreferences();

    public <T> T getObject(String key, Class<T> tClass) {
        String content = getString2(key);
        // Returns null when the key is missing, its text is empty, or the JSON fails to parse into
        // tClass; parse errors are printed, not thrown.
        if (!TextUtils.isEmpty(content)) {
            try {
                return JSON.fromJson(content, tClass);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    protected void init(Context context) {

    }

    public void remove2(String key) {
        getEditor().remove(key).apply();
    }

    public void putFloat2(String key, float value) {
        getEditor().putFloat(key, value).apply();
    }

    public void putInt2(String key, int value) {
        getEditor().putInt(key, value).apply();
    }

    public void putLong2(String key, long value) {
        getEditor().putLong(key, value).apply();
    }

    /**
     * Null removes the key. Otherwise the runtime class picks the setter: put("n", 5) boxes to
     * Integer and goes to putInt2, and a Set holding only Strings goes to putStringSet2. Anything
     * else, such as a List, is stored as its JSON text.
     */
    public void put(String key, Object value) {
        if (value == null) {
            remove2(key);
        } else {
            Class<?> newClass = value.getClass();
            if (newClass == int.class || newClass == Integer.class) {
                putInt2(key, (Integer) value);
            } else if (newClass == long.class || newClass == Long.class) {
                putLong2(key, (Long) value);
            } else if (newClass == float.class || newClass == Float.class) {
                putFloat2(key, (Float) value);
            } else if (newClass == boolean.class || newClass == Boolean.class) {
                putBoolean2(key, (Boolean) value);
            } else if (newClass == String.class) {
                putString2(key, (String) value);
            } else if (isStringSet(value)) {
                putStringSet2(key, (Set) value);
            } else {
                putString2(key, JSON.toJson(value));
            }
        }
    }

    /**
     * An empty set counts as a string set, since the loop finds no non-String item.
     */
    private static boolean isStringSet(Object value) {
        if (!(value instanceof Set)) {
            return false;
        }
        for (Object item : (Set<?>) value) {
            if (!(item instanceof String)) {
                return false;
            }
        }
        return true;
    }

    public void putString2(String key, String value) {
        getEditor().putString(key, value).apply();
    }

    public void putStringSet2(String key, Set<String> value) {
        getEditor().putStringSet(key, value).apply();
    }

    public void putBoolean2(String key, boolean value) {
        getEditor().putBoolean(key, value).apply();
    }

    public int getIntOr(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public long getLongOr(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    public String getName() {
        return info.name;
    }

    public String getString2(String key) {
        return getStringOr(key, null);
    }

    public String getStringOr(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public Set<String> getStringSetOr(String key, Set<String> defaultValue) {
        return getPreferences().getStringSet(key, defaultValue);
    }

    public boolean getBooleanOr(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public String getGroup() {
        return info.group;
    }

    public Set<String> getStringSet2(String key) {
        return getStringSetOr(key, null);
    }

    public int getInt2(String key) {
        return getIntOr(key, 0);
    }

    @SuppressLint("CommitPrefEdits")
    public void beginTransaction() {
        // Nesting is refused: a second begin before commit throws IllegalStateException.
        if (editor != null) {
            throw new IllegalStateException("已经处于一个事务当中");
        }
        editor = getPreferences().edit();
    }

    public long getLong2(String key) {
        return getLongOr(key, 0);
    }

    public void commitTransaction() {
        if (editor == null) {
            throw new IllegalStateException("没有开始一个事务，无法结束");
        }
        // Resetting the field ends the transaction, so the next beginTransaction succeeds and
        // later writes get fresh editors again.
        editor.apply();
        editor = null;
    }

    // Inside a transaction all writes share one editor; otherwise each write gets its own
    protected SharedPreferences.Editor getEditor() {
        return editor != null ? editor : getPreferences().edit();
    }

    public boolean getBoolean2(String key) {
        return getBooleanOr(key, false);
    }

    /**
     * Removes every key in this source; StorageProvider.clearGroup calls this for each storage in
     * a matching group.
     */
    public void clear2() {
        getEditor().clear().apply();
    }

    public boolean contains2(String key) {
        return getPreferences().contains(key);
    }
}
