/*
 * Builds the request parameters of the two tag calls, add and delete, each a POST to the API host
 * with the item's typed id; add parses its answer as a Tag, delete as a SimpleResponse.
 */
package com.cybezo.network.restful;

import com.cybezo.model.DataTypes;
import com.cybezo.model.Tag;
import com.cybezo.network.scene.NetApi;
import com.cybezo.network.scene.NetParams;
import com.serverconfig.ServiceConfig;

/**
 * An item's labels (its tags), by the item's typed id ("file_12", "folder_3").
 */
public class TagApi extends NetApi {

    public static NetParams<Tag> addTag(String itemTypedId, String name) {
        return NetParams.newBuilder().setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/tag/add").post()
                .param("item_typed_id", itemTypedId).param("name", name)
                .setResultType(Tag.class).build();
    }

    /**
     * Here the tag is named by its id, while addTag names it by text.
     */
    public static NetParams<DataTypes.SimpleResponse> deleteTag(String itemTypedId, long tagId) {
        return NetParams.newBuilder().setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/tag/delete").post()
                .param("item_typed_id", itemTypedId).param("tag_id", tagId)
                .setResultType(DataTypes.SimpleResponse.class).build();
    }
}
