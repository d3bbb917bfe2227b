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
}
