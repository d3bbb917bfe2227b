package com.cybezo.network;

import com.cybezo.json.JSON;
import com.cybezo.model.DataTypes;
import com.cybezo.model.message.MessageSearch;
import com.cybezo.network.restful.DepartmentApi;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.restful.GsonConvert;
import com.cybezo.network.restful.MessageApi;
import com.cybezo.network.scene.NetEngine;

/**
 * Each search returns whatever execute() yields, cast to the expected bundle type. A different
 * result type fails with ClassCastException.
 */
public class SearchRequestManager {

    public static DataTypes.DepartmentSearchBundle searchDepartments(String keyword) {
        return (DataTypes.DepartmentSearchBundle) NetEngine.instance()
                .request(DepartmentApi.searchDepartments(keyword)).execute();
    }

    public static DataTypes.MessageSearchResponse searchMessages(String keyword, String message_type, int offset) {
        // Only message search needs a custom Gson. It registers a deserializer for
        // MessageSearch.BaseMessage; the other searches use the default conversion.
        return (DataTypes.MessageSearchResponse) NetEngine.instance()
                .request(MessageApi.searchMessages(keyword, message_type, offset)).withConvert(
                new GsonConvert(JSON.builder().registerTypeAdapter(MessageSearch.BaseMessage.class,
                        new MessageSearch.MessageSearchJsonDeserializer()).create())).execute();
    }

    public static DataTypes.SearchResultBundle searchItems(String keyword, int search_type, long entry_id, String entry_type) {
        return (DataTypes.SearchResultBundle) NetEngine.instance()
                .request(FileFolderApi.searchItems(keyword, search_type, entry_id, entry_type)).execute();
    }
}
