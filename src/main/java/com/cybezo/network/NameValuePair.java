/*
 * A name and value string pair, read through two getters.
 */
package com.cybezo.network;

public class NameValuePair
        implements Cloneable {
    /**
     * Name.
     */
    private String name;

    /**
     * Value.
     */
    private String value;

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }
}
