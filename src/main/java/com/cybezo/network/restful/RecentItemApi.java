/*
 * Builds requests for the recent-items list: clearing it, reading it and marking an item as used.
 */
package com.cybezo.network.restful;

import com.cybezo.model.DataTypes.RecentItemResponse;
import com.cybezo.model.DataTypes.SimpleResponse;
import com.cybezo.network.scene.NetParams;
import com.serverconfig.ServiceConfig;

public class RecentItemApi {
    /**
     * POST with no parameters; the path alone identifies the action.
     */
    public static NetParams<SimpleResponse> clearRecentItems() {
        return NetParams
                .newBuilder()
                .setConfig(ServiceConfig.getNetConfig())
                .setBaseUrl("/recent_item/clear")
                .post()
                .setResultType(SimpleResponse.class)
                .build();
    }

    public static NetParams<RecentItemResponse> getRecentItems(int limit) {
        // Requests the same default field set as FileFolderApi, joined into one comma-separated
        // fields value.
        NetParams.Get.ParamsBuilder builder = NetParams
                .newBuilder()
                .setBaseUrl("/recent_item/get_list")
                .get()
                .addParam("fields", FileFolderApi.joinWithComma(FileFolderApi.defaultFields));
        // A limit of zero or below leaves the limit parameter out, so no limit is sent.
        if (limit > 0)
            builder.addParam("limit", limit);
        return builder.setResultType(RecentItemResponse.class).build();
    }

    /**
     * item_type is passed through unchanged next to the numeric item id.
     */
    public static NetParams<SimpleResponse> markRecentItemUsed(long item_id, String item_type) {
        return NetParams
                .newBuilder()
                .setConfig(ServiceConfig.getNetConfig())
                .setBaseUrl("/recent_item/mark_as_used")
                .post()
                .param("item_id", item_id)
                .param("item_type", item_type)
                .setResultType(SimpleResponse.class)
                .build();
    }
}
