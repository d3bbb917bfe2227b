package com.zenverel.core.converter;

import com.zenverel.core.utils.ConvertUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores a list of Serializable objects in a TEXT column, as one serialized ArrayList in Base64;
 * null stays null.
 */
public class SerializableListConverter<T> implements PropertyConverter<List<T>, String> {
    @Override
    public String convertToProperty(List<T> value) {
        return value == null ? null : ConvertUtils.serialize(new ArrayList<>(value));
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<T> convertToValue(String property) {
        return property == null ? null : (List<T>) ConvertUtils.deserialize(property);
    }
}
