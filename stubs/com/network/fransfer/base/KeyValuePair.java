/*
 * Stand-in for the fransfer library's KeyValuePair: one request header or form field of a
 * download or upload.
 */
package com.network.fransfer.base;

public class KeyValuePair {
    public final String key;
    public final String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
