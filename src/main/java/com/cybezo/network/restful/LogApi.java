/*
 * Builds one POST request that records a user action against an item, with optional extra details.
 */
package com.cybezo.network.restful;

import com.cybezo.model.DataTypes;
import com.cybezo.network.scene.NetApi;
import com.cybezo.network.scene.NetParams;
import com.serverconfig.ServiceConfig;

import java.util.Map;

public class LogApi extends NetApi {

    /**
     * 日志
     */
    public static NetParams<DataTypes.SimpleResponse> logAction(String uuid, String action, String typed_id, Map<String, Object> additionalInfo) {
        NetParams.Post.ParamsBuilder builder = NetParams.newBuilder().setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/log/action").post().param("uuid", uuid)
                .param("typed_id", typed_id).param("action", action);
        // A null map leaves additional_info out. The uuid, typed_id and action values are always
        // posted.
        if (additionalInfo != null)
            builder.param("additional_info", additionalInfo);
        return builder.setResultType(DataTypes.SimpleResponse.class).build();
    }

}
