/*
 * Builds the version check request, the only one in these files that calls setVersion(1). It posts
 * the version name and code, the channel and the given md5 under old_md5, and the reply is parsed
 * as UpdateResponse.
 */
package com.cybezo.network.restful;

import com.cybezo.model.UpdateResponse;
import com.cybezo.network.scene.NetParams;
import com.serverconfig.ServiceConfig;

public class DeviceApi {
    public static NetParams<UpdateResponse> checkVersion(int versionCode, String versionName, String md5, String channel) {
        return NetParams.newBuilder().setApi(ServiceConfig.getApiHost())
                .setVersion(1)
                .setBaseUrl("/device/version_check")
                .post()
                .param("version_name", versionName)
                .param("version_code", versionCode)
                .param("channel", channel)
                .param("old_md5", md5)
                .setResultType(UpdateResponse.class)
                .build();
    }
}
