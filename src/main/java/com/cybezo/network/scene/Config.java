/*
 * Abstract source of the base URL, JSON parser and request transport.
 */
package com.cybezo.network.scene;

public abstract class Config {
    public abstract String getBaseUrl();

    public abstract JSONConvert getJsonConvert();

    public abstract RequestConvert getRequestConvert();
}
