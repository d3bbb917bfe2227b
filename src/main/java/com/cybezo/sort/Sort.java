package com.cybezo.sort;

import java.util.Comparator;

/**
 * A rule that orders list items. Subclasses give compare, and getTime when they order by time.
 */
public abstract class Sort<T> {

    public enum Type {
        time, name, size
    }

    public enum Order {
        asc, desc
    }

    public abstract int compare(T lhs, T rhs);

    /**
     * The time compareByTime orders by; 0 unless a subclass gives one.
     */
    protected long getTime(T item) {
        return 0;
    }

    /**
     * asc puts the older item first, desc the newer one.
     */
    protected int compareByTime(T lhs, T rhs, Order order) {
        int result = Long.compare(getTime(lhs), getTime(rhs));
        return order == Order.desc ? -result : result;
    }

    public Comparator<T> asComparator() {
        return new Comparator<T>() {
            @Override
            public int compare(T lhs, T rhs) {
                return Sort.this.compare(lhs, rhs);
            }
        };
    }
}
