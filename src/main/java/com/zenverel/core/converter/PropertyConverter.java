package com.zenverel.core.converter;

/**
 * Turns a field value into the value stored in its column and back.
 */
public interface PropertyConverter<V, P> {
    P convertToProperty(V value);

    V convertToValue(P property);
}
