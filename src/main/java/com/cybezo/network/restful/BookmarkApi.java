/*
 * Builds NetParams requests for the bookmark endpoints: space info, the list, pinning to top, and
 * adding or deleting by a typed id. Add and delete identify a bookmark the same way, by joining
 * the BookMarkType constant's name to the numeric id with an underscore.
 */
package com.cybezo.network.restful;

import com.cybezo.model.DataTypes;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.network.scene.NetApi;
import com.cybezo.network.scene.NetParams;
import com.serverconfig.ServiceConfig;

import java.util.Locale;

public class BookmarkApi extends NetApi {
    public static NetParams<DataTypes.BookMarkSpaceInfoResponse> getBookmarkSpaceInfo() {
        return NetParams.newBuilder()
                .setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/bookmark/get_space_info")
                .get()
                .setResultType(DataTypes.BookMarkSpaceInfoResponse.class)
                .build();
    }

    public static NetParams<DataTypes.BookMarkListResponse> getBookmarkList(int spaceId) {
        return NetParams.newBuilder()
                .setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/bookmark/get_list")
                .get()
                .setResultType(DataTypes.BookMarkListResponse.class)
                .build();
    }

    /**
     * The id is sent as frequently_used_item_id, and top carries isTop unchanged.
     */
    public static NetParams<DataTypes.SimpleResponse> setBookmarkTop(long id, boolean isTop) {
        return NetParams.newBuilder()
                .setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/bookmark/top")
                .post()
                .param("frequently_used_item_id", id)
                .param("top", isTop)
                .setResultType(DataTypes.SimpleResponse.class)
                .build();
    }

    /**
     * Locale.ENGLISH keeps %d in ASCII digits whatever the device locale, so a constant whose
     * name() is A with typeId 42 yields A_42. name() is the declared enum name, so a toString
     * override has no effect.
     */
    public static NetParams<DataTypes.BookMarkAddResponse> addBookmark(BookMarkType type, long typeId) {
        return NetParams.newBuilder()
                .setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/bookmark/add")
                .post()
                .param("typed_id", String.format(Locale.ENGLISH, "%s_%d", type.name(), typeId))
                .setResultType(DataTypes.BookMarkAddResponse.class)
                .build();
    }

    /**
     * Must build typed_id exactly as addBookmark does, or the same bookmark is sent under a
     * different key.
     */
    public static NetParams<DataTypes.SimpleResponse> deleteBookmark(BookMarkType type, long typeId) {
        return NetParams.newBuilder()
                .setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/bookmark/delete")
                .post()
                .param("typed_id", String.format(Locale.ENGLISH, "%s_%d", type.name(), typeId))
                .setResultType(DataTypes.SimpleResponse.class)
                .build();
    }
}
