package com.cybezo.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON text to objects and back, through Gson.
 */
public class JSON {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static String toJson(Object value) {
        return gson.toJson(value);
    }
}
