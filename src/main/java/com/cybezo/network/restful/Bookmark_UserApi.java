/*
 * Builds NetParams requests for listing, adding and deleting marked users against the
 * /bookmark_user paths on the API host.
 */
package com.cybezo.network.restful;

import com.cybezo.model.DataTypes;
import com.cybezo.network.scene.NetParams;
import com.serverconfig.ServiceConfig;

public class Bookmark_UserApi {
    public static NetParams<DataTypes.UserMarkedListResponse> getMarkedUserList() {
        return NetParams.newBuilder()
                .setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/bookmark_user/get_list")
                .get()
                .setResultType(DataTypes.UserMarkedListResponse.class)
                .build();
    }

    /**
     * Add and delete each post a single user_id and expect only a SimpleResponse. The updated list
     * is not returned, so getMarkedUserList must be called to fetch it.
     */
    public static NetParams<DataTypes.SimpleResponse> addMarkedUser(long userId) {
        return NetParams.newBuilder()
                .setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/bookmark_user/add")
                .post()
                .param("user_id", userId)
                .setResultType(DataTypes.SimpleResponse.class)
                .build();
    }

    public static NetParams<DataTypes.SimpleResponse> deleteMarkedUser(long userId) {
        return NetParams.newBuilder()
                .setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/bookmark_user/delete")
                .post()
                .param("user_id", userId)
                .setResultType(DataTypes.SimpleResponse.class)
                .build();
    }
}
