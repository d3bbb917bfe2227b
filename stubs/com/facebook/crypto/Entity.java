/*
 * Stand-in for Facebook Conceal's Entity: the name a file is encrypted under. The Crypto stand-in
 * derives the file key from it, so the same entity must be given to decrypt.
 */
package com.facebook.crypto;

public class Entity {
    private final String name;

    private Entity(String name) {
        this.name = name;
    }

    public static Entity utf16(String name) {
        return new Entity(name);
    }

    char[] chars() {
        return name.toCharArray();
    }
}
