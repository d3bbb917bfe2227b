package com.cybezo.network.restful;

import com.cybezo.model.DataTypes;
import com.cybezo.network.scene.NetApi;
import com.cybezo.network.scene.NetParams;
import com.serverconfig.ServiceConfig;

/**
 * Both calls go to the SSO host after noVersion(), with paths written without a leading slash,
 * unlike the API-host calls.
 */
public class SsoApi extends NetApi {

    public static NetParams<DataTypes.SimpleResponse> logout() {
        return NetParams.newBuilder().setApi(ServiceConfig.getSsoHost()).noVersion().setBaseUrl("sso/api/logout")
                .post().setResultType(DataTypes.SimpleResponse.class).build();
    }

    public static NetParams<DataTypes.SimpleResponse> confirmLogout() {
        return NetParams.newBuilder().setApi(ServiceConfig.getSsoHost()).noVersion().setBaseUrl("sso/api/confirm_logout")
                .post().setResultType(DataTypes.SimpleResponse.class).build();
    }
}
