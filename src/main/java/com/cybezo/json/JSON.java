/*
 * Keeps one shared Gson, built by builder(), behind static helpers for reading and writing JSON.
 * The factory registered there writes an item by its runtime class. When reading, it buffers the
 * value as a tree, looks at "type", and binds the tree with the ordinary adapter of the chosen
 * class. fromJson, toJson and parseArray all use the shared Gson, so a BaseItem nested anywhere in
 * a model gets the same handling.
 */
package com.cybezo.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;

import java.io.IOException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's JSON conversions, on Gson; field names are taken as written (snake_case models). A
 * value declared as BaseItem is read as the FileItem or FolderItem its "type" names.
 */
public class JSON {
    /**
     * Code that needs its own Gson settings starts from this builder, so its Gson still handles
     * BaseItem.
     */
    public static GsonBuilder builder() {
        return new GsonBuilder().registerTypeAdapterFactory(BASE_ITEM_FACTORY);
    }

    private static final TypeAdapterFactory BASE_ITEM_FACTORY = new TypeAdapterFactory() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
            // Only the exact type BaseItem is handled here. For FileItem, FolderItem or any other
            // type, the null return lets Gson choose its usual adapter.
            if (type.getRawType() != BaseItem.class) {
                return null;
            }
            final TypeAdapterFactory factory = this;
            return (TypeAdapter<T>) new TypeAdapter<BaseItem>() {
                @Override
                public void write(JsonWriter out, BaseItem value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                    } else {
                        // Writing by runtime class makes a FileItem's own fields appear. The
                        // generic helper only gives value.getClass() a type the delegate adapter
                        // will accept.
                        write(out, value, value.getClass());
                    }
                }

                private <I extends BaseItem> void write(JsonWriter out, BaseItem value, Class<I> itemClass) throws IOException {
                    // getDelegateAdapter skips this factory, so writing a plain BaseItem does not
                    // come back here and recurse.
                    gson.getDelegateAdapter(factory, TypeToken.get(itemClass)).write(out, itemClass.cast(value));
                }

                @Override
                public BaseItem read(JsonReader in) throws IOException {
                    // The value is read whole into a tree first, because "type" may follow other
                    // keys and the class must be known before binding.
                    JsonElement element = gson.getAdapter(JsonElement.class).read(in);
                    if (element.isJsonNull()) {
                        return null;
                    }
                    // A non-null value that is not an object makes getAsJsonObject throw
                    // IllegalStateException.
                    JsonElement kind = element.getAsJsonObject().get("type");
                    String name = kind == null || kind.isJsonNull() ? null : kind.getAsString();
                    // A missing, null or unrecognised "type" falls back to plain BaseItem.
                    Class<? extends BaseItem> itemClass = BaseItem.FILE.equals(name) ? FileItem.class
                            : BaseItem.FOLDER.equals(name) ? FolderItem.class : BaseItem.class;
                    return gson.getDelegateAdapter(factory, TypeToken.get(itemClass)).fromJsonTree(element);
                }
            };
        }
    };

    /**
     * Must stay below BASE_ITEM_FACTORY: static fields initialise in textual order, and builder()
     * would otherwise register a null factory.
     */
    private static final Gson gson = builder().create();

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
        // Any JSON that is not an array makes getAsJsonArray throw IllegalStateException.
        JsonArray array = new JsonParser().parse(json).getAsJsonArray();
        List<T> list = new ArrayList<>();
        for (JsonElement element : array) {
            // Each element goes through the shared Gson, so an element class of BaseItem still
            // gets the type-based choice for every element.
            list.add(gson.fromJson(element, clazz));
        }
        return list;
    }
}
