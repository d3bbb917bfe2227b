/*
 * Adds one condition on a column to the builder that made it, then hands that builder back for
 * chaining.
 */
package com.zenverel.core;

/**
 * A condition on one column; eq and in return the builder it was started from.
 */
public class Where<B extends Selection<B>> {
    private final B owner;
    private final String column;

    Where(B owner, String column) {
        this.owner = owner;
        this.column = column;
    }

    public B eq(Object value) {
        if (value == null) {
            // A null value becomes IS NULL with no argument, since "= NULL" never matches in SQL.
            owner.addCondition(column, "IS NULL", new Object[0]);
        } else {
            owner.addCondition(column, "= ?", new Object[]{value});
        }
        return owner;
    }

    public B in(Object... values) {
        // One placeholder per value. For example, three values give "IN (?,?,?)".
        StringBuilder marks = new StringBuilder("IN (");
        for (int i = 0; i < values.length; i++) {
            marks.append(i == 0 ? "?" : ",?");
        }
        owner.addCondition(column, marks.append(')').toString(), values);
        return owner;
    }
}
