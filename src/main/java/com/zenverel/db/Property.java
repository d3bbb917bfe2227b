package com.zenverel.db;

/**
 * A column as a DAO declares it: its name, the Java type of the field behind it and whether it is
 * the primary key. DbProperty, beside it, describes a column by its SQL type and NOT NULL flag
 * instead.
 */
public class Property {
    public final String name;
    public final Class<?> type;
    public final boolean primaryKey;

    public Property(String name, Class<?> type, boolean primaryKey) {
        this.name = name;
        this.type = type;
        this.primaryKey = primaryKey;
    }

    @Override
    public String toString() {
        return name;
    }
}
