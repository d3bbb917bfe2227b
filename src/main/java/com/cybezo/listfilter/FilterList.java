package com.cybezo.listfilter;

import java.util.Iterator;
import java.util.List;

/**
 * Filters lists in place and finds elements by a Filter.
 */
public class FilterList {

    public interface Filter<T> {
        boolean isRequired(T element);
    }

    /**
     * Removes from list every element the filter does not require and returns the same list.
     */
    public static <T> List<T> filter(List<T> list, Filter<? super T> filter) {
        for (Iterator<T> iterator = list.iterator(); iterator.hasNext(); ) {
            if (!filter.isRequired(iterator.next())) {
                iterator.remove();
            }
        }
        return list;
    }

    /**
     * The first element the filter requires, or null.
     */
    @SuppressWarnings("unchecked")
    public static <T, E extends T> E findFirst(List<T> list, Filter<? super T> filter) {
        for (T element : list) {
            if (filter.isRequired(element)) {
                return (E) element;
            }
        }
        return null;
    }
}
