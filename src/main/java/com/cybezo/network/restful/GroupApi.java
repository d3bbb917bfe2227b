/*
 * Builds POST requests for group data, namely the list of groups and the members of one group.
 * Both calls ask for unpaginated results.
 */
package com.cybezo.network.restful;

import android.text.TextUtils;

import com.cybezo.model.DataTypes;
import com.cybezo.network.scene.NetApi;
import com.cybezo.network.scene.NetParams;
import com.serverconfig.ServiceConfig;

public class GroupApi extends NetApi {

    public static NetParams<DataTypes.GroupListResponse> getGroupList() {
        return NetParams.newBuilder().setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/group/group_list").post()
                .param("no_pagination", true)
                .setResultType(DataTypes.GroupListResponse.class).build();
    }

    /**
     * no_pagination, group_id and both flags are always posted. search_string is added only for a
     * non-empty key.
     */
    public static NetParams<DataTypes.GroupMemberListBundle> getGroupMembers(long group_id, boolean isCollabContext, String key, boolean includeUserDepartmentsInfo) {
        NetParams.Post.ParamsBuilder getBuilder = NetParams.newBuilder().setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/group/user_list").post()
                .param("no_pagination", true)
                .param("group_id", group_id)
                .param("include_user_departments_info", includeUserDepartmentsInfo)
                .param("from_collab_context", isCollabContext);

        if (!TextUtils.isEmpty(key)) {
            getBuilder.param("search_string", key);
        }

        return getBuilder.setResultType(DataTypes.GroupMemberListBundle.class).build();

    }

}
