package com.cybezo.coredata.convert;

import com.zenverel.core.utils.ConvertUtils;

/**
 * Stores the exception of a transfer in a TEXT column, serialized. One that cannot be serialized
 * (a cause or field that is not Serializable) is stored as a plain Exception with its text.
 */
public class ExceptionConverter {
    public String fromException(Exception exception) {
        if (exception == null) {
            return null;
        }
        try {
            return ConvertUtils.serialize(exception);
        } catch (IllegalArgumentException e) {
            return ConvertUtils.serialize(new Exception(exception.toString()));
        }
    }

    public Exception toException(String value) {
        return value == null ? null : (Exception) ConvertUtils.deserialize(value);
    }
}
