package com.cybezo.utils;

import java.util.Base64;

/**
 * Encoding of binary values kept in text stores.
 */
public class CalUtils {
    /**
     * The bytes a Base64 text holds.
     */
    public static byte[] decodeBytes(String text) {
        return Base64.getDecoder().decode(text);
    }

    /**
     * The values as a primitive array, in their order.
     */
    public static long[] toLongArray(Long[] values) {
        long[] array = new long[values.length];
        for (int i = 0; i < values.length; i++) {
            array[i] = values[i];
        }
        return array;
    }
}
