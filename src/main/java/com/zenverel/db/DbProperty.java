package com.zenverel.db;

/**
 * 表字段
 */
public class DbProperty {
    public final String type; // 字段类型
    public final boolean notNull; // 是否非空
    public final String name;

    /**
     * Instantiates a new Db property.
     *
     * @param name the name
     * @param type the type
     */
    public DbProperty(String name, String type, boolean notNull) {
        this.type = type;
        this.notNull = notNull;
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        // Properties are equal only when name, type and notNull all match, so the same name with
        // another type counts as a different column.
        return obj instanceof DbProperty && this.type.equals(((DbProperty) obj).type) && this.name.equals(((DbProperty) obj).name) && this.notNull == ((DbProperty) obj).notNull;
    }

    @Override
    public String toString() {
        return name;
    }
}
