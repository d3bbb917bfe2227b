/*
 * Adapts a supplied Gson instance to the JSONConvert interface, so parse delegates straight to
 * Gson's fromJson.
 */
package com.cybezo.network.restful;

import com.cybezo.network.scene.JSONConvert;
import com.google.gson.Gson;

/**
 * <pre>
 *     使用google gson进行json解析
 * </pre>
 */
public class GsonConvert implements JSONConvert {
    private Gson gson;

    public GsonConvert(Gson gson) {
        this.gson = gson;
    }

    @Override
    public <T> T parse(String value, Class<T> tClass) {
        return gson.fromJson(value, tClass);
    }
}
