package com.cybezo.utils;

import com.google.gson.Gson;

/**
 * Turns objects into JSON text.
 */
public class JsonUtils {
    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }
}
