/*
 * Builds two parameterless GET requests: the enterprise invite link, typed as InviteLinkResponse,
 * and the external enterprise list, typed as CollabEnterpriseBundle.
 */
package com.cybezo.network.restful;

import com.cybezo.model.DataTypes;
import com.cybezo.network.scene.NetParams;

public class EnterpriseApi {
    public static NetParams<DataTypes.InviteLinkResponse> getInviteLink() {
        return NetParams.newBuilder()
                .setBaseUrl("/enterprise/get_invite_link")
                .get()
                .setResultType(DataTypes.InviteLinkResponse.class)
                .build();
    }

    public static NetParams<DataTypes.CollabEnterpriseBundle> getExternalEnterprises() {
        return NetParams.newBuilder()
                .setBaseUrl("/enterprise/get_external_enterprises")
                .get()
                .setResultType(DataTypes.CollabEnterpriseBundle.class)
                .build();
    }
}
