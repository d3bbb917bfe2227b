/*
 * Static helpers for lists, collections and maps. The list methods (filter, sortList, appendAll
 * and addItems) change the list they are given and then return that same list, so calls can be
 * chained; toSortedList does exactly this by filling a new ArrayList and then sorting it. A null
 * list passed to filter or sortList comes back as null, while union always builds a new list.
 */
package com.cybezo.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 集合辅助类
 */
public class CollectionUtils
{

    /**
     * Removes each element that the filter rejects, working in place through the iterator. The
     * list must therefore support Iterator.remove. For example, a filter that accepts even numbers
     * turns [1,2,3,4] into [2,4].
     */
    public static <T> List<T> filter(List<T> list, Filter<T> filter)
    {
        if( list == null )
        {
            return null;
        }
        if( !list.isEmpty() )
        {
            Iterator<T> iterator = list.iterator();
            while( iterator.hasNext() )
            {
                if( !filter.accept(iterator.next()) )
                {
                    iterator.remove();
                }
            }
        }
        return list;
    }

    /**
     * Unlike filter, this method does not check the target list for null; only a null source
     * collection is skipped.
     */
    public static <T> List<T> appendAll(List<T> list, Collection<T> c)
    {
        if( c != null )
        {
            list.addAll(c);
        }
        return list;
    }

    public static <T> List<T> sortList(List<T> list, Comparator<? super T> comparator)
    {
        if( list == null )
        {
            return null;
        }
        Collections.sort(list, comparator);
        return list;
    }


    /**
     * Result keeps all of list1, duplicates included, then adds each list2 element not already
     * present using equals. [a,a,b] with [b,c] gives [a,a,b,c]. The contains check makes this
     * quadratic in size.
     */
    public static <T, E extends T> List<T> union(List<T> list1, List<E> list2)
    {
        List<T> result = new ArrayList<>();
        result.addAll(list1);
        for( T tag : list2 )
        {
            if( !result.contains(tag) )
            {
                result.add(tag);
            }
        }
        return result;
    }

    public static <T> List<T> addItems(List<T> list, T... args)
    {
        if( args != null )
        {
            Collections.addAll(list, args);
        }
        return list;
    }

    public static <T> List<T> toSortedList(T[] items, Comparator<? super T> comparator)
    {
        if( items == null )
        {
            return null;
        }
        // Copies the array into a fresh list first, so sorting never reorders the caller's array.
        return sortList(addItems(new ArrayList<T>(), items), comparator);
    }

    public static boolean isCollectionEmpty(Collection c)
    {
        return c == null || c.isEmpty();
    }

    public static boolean isMapEmpty(Map map)
    {
        return map == null || map.isEmpty();
    }

    public interface Filter<T>
    {
        boolean accept(T item);
    }
}
