package com.cybezo.storage;

import com.zenverel.annotation.Entity;

/**
 * One value of a sync store: a row of the SyncEntity table shared by all of them, keyed by the
 * store-prefixed uniqueKey, the value kept as text beside its type.
 */
@Entity
public class SyncEntity {
    public String storage;
    public String uniqueKey;
    public String key;
    public String value;
    public ValueType valueType;

    public SyncEntity() {
    }

    public SyncEntity(String storage, String uniqueKey, String key, String value, ValueType valueType) {
        this.storage = storage;
        this.uniqueKey = uniqueKey;
        this.key = key;
        this.value = value;
        this.valueType = valueType;
    }

    public enum ValueType {
        _float, _int, _long, _string, _boolean
    }

    /**
     * Stores a ValueType as its name; null stays null.
     */
    public static class ValueTypeConverter {
        public String convert(ValueType valueType) {
            return valueType == null ? null : valueType.name();
        }

        public ValueType convert(String value) {
            return value == null ? null : ValueType.valueOf(value);
        }
    }
}
