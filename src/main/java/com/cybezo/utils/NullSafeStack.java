package com.cybezo.utils;

import java.util.Stack;

/**
 * A stack whose reads give null instead of throwing when there is no such element. peek(n) looks
 * n places below the top; iteration runs from the bottom to the top.
 */
public class NullSafeStack<E> extends Stack<E> {

    @Override
    public synchronized E peek() {
        return peek(0);
    }

    /**
     * The element depth places below the top (0 is the top), or null.
     */
    public synchronized E peek(int depth) {
        return get(size() - 1 - depth);
    }

    @Override
    public synchronized E pop() {
        return empty() ? null : super.pop();
    }

    @Override
    public synchronized E get(int index) {
        return index < 0 || index >= size() ? null : super.get(index);
    }
}
