/*
 * Builds POST requests that add or remove a follow on an item identified by its typed id, each
 * expecting a SimpleResponse.
 */
package com.cybezo.network.restful;

import com.cybezo.model.DataTypes;
import com.cybezo.network.scene.NetApi;
import com.cybezo.network.scene.NetParams;
import com.serverconfig.ServiceConfig;

public class FollowApi extends NetApi {

    /**
     * The typed id is posted as given, with no check for null or empty text. removeFollow sends
     * the same body to /follow/delete.
     */
    public static NetParams<DataTypes.SimpleResponse> addFollow(String typedId) {
        return NetParams.newBuilder().setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/follow/add").post()
                .param("typed_id", typedId)
                .setResultType(DataTypes.SimpleResponse.class).build();
    }

    public static NetParams<DataTypes.SimpleResponse> removeFollow(String typedId) {
        return NetParams.newBuilder().setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/follow/delete").post()
                .param("typed_id", typedId)
                .setResultType(DataTypes.SimpleResponse.class).build();
    }

}
