package com.cybezo.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's JSON conversions, on Gson; field names are taken as written (snake_case models).
 */
public class JSON {
    private static final Gson gson = builder().create();

    public static GsonBuilder builder() {
        return new GsonBuilder();
    }

    /**
     * Null or empty text gives null.
     */
    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * A JSON array into a list; a primitive class gives its boxed values.
     */
    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        JsonArray array = new JsonParser().parse(json).getAsJsonArray();
        List<T> list = new ArrayList<>();
        for (JsonElement element : array) {
            list.add(gson.fromJson(element, clazz));
        }
        return list;
    }
}
