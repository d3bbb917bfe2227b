package com.zenverel.core.converter;

import com.zenverel.core.utils.ConvertUtils;

/**
 * Stores a Serializable object in a TEXT column as its Java serialization in Base64; null stays
 * null.
 */
public class SerializableConverter<T> implements PropertyConverter<T, String> {
    @Override
    public String convertToProperty(T value) {
        return value == null ? null : ConvertUtils.serialize(value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T convertToValue(String property) {
        return property == null ? null : (T) ConvertUtils.deserialize(property);
    }
}
