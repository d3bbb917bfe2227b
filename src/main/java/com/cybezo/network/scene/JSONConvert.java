/*
 * Turns response text into an instance of the given class.
 */
package com.cybezo.network.scene;

public interface JSONConvert {

    <T> T parse(String text, final Class<T> clazz);
}
