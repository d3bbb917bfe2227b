/*
 * Builds NetParams requests for folder collaboration: reading or joining a collab through a link
 * token or an external token, deleting, inviting internal and external users, and editing roles.
 * Each method is stateless. inviteCollabers drops null or empty optional arguments instead of
 * sending them. editCollabRoles is the only method with branching logic, splitting Collaber
 * objects into three role lists by their direct_role and is_group flags.
 */
package com.cybezo.network.restful;

import com.cybezo.model.DataTypes;
import com.cybezo.model.ExternalCollaberInviteResponse;
import com.cybezo.model.user.Collaber;
import com.cybezo.network.scene.NetApi;
import com.cybezo.network.scene.NetParams;
import com.serverconfig.ServiceConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollabApi extends NetApi {
    /**
     * The four token methods differ only in path. Each is a GET with the code under token, and all
     * of them return CollabFolderItemBundle, including the join calls.
     */
    public static NetParams<DataTypes.CollabFolderItemBundle> getPublicLinkCollab(String code) {
        return NetParams.newBuilder()
                .setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/collab/public_link")
                .get()
                .addParam("token", code)
                .setResultType(DataTypes.CollabFolderItemBundle.class)
                .build();
    }

    public static NetParams<DataTypes.CollabFolderItemBundle> getExternalCollab(String code) {
        return NetParams.newBuilder()
                .setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/collab/external_collab")
                .get()
                .addParam("token", code)
                .setResultType(DataTypes.CollabFolderItemBundle.class)
                .build();
    }

    public static NetParams<DataTypes.CollabFolderItemBundle> joinPublicLink(String code) {
        return NetParams.newBuilder()
                .setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/collab/join_public_link")
                .get()
                .addParam("token", code)
                .setResultType(DataTypes.CollabFolderItemBundle.class)
                .build();
    }

    public static NetParams<DataTypes.CollabFolderItemBundle> joinExternalCollab(String code) {
        return NetParams.newBuilder()
                .setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/collab/join_external_collab")
                .get()
                .addParam("token", code)
                .setResultType(DataTypes.CollabFolderItemBundle.class)
                .build();
    }

    /**
     * The endpoint takes a list, so the single id is wrapped in a one-element long array under
     * collab_ids.
     */
    public static NetParams<DataTypes.SimpleResponse> deleteCollab(long collabId) {
        return NetParams.newBuilder()
                .setBaseUrl("/collab/delete")
                .post()
                .param("collab_ids", new long[]{collabId})
                .setResultType(DataTypes.SimpleResponse.class)
                .build();
    }

    /**
     * invitedUser and invitedGroup are single strings, sent unchanged when non-null. The message
     * is sent only when it is non-null and non-empty, so both null and "" omit invitation_message.
     */
    public static NetParams<DataTypes.FolderInsideCollaberBundle> inviteCollabers(long folderId, String invitedUser, String invitedGroup, String message) {
        NetParams.Post.ParamsBuilder builder = NetParams.newBuilder()
                .setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/collab/invite")
                .post()
                .param("folder_id", folderId);
        if (invitedUser != null) {
            builder.param("invited_users", invitedUser);
        }
        if (invitedGroup != null) {
            builder.param("invited_groups", invitedGroup);
        }
        if (message != null && !"".equals(message)) {
            builder.param("invitation_message", message);
        }
        return builder.setResultType(DataTypes.FolderInsideCollaberBundle.class).build();
    }

    /**
     * Sorts each Collaber into one of three lists. Direct roles carry only collab_id and role and
     * go to edit_collabs_roles. The others also carry user_id and go to invite_group_collabs_roles
     * when is_group is set, else to invite_user_collabs_roles. A null varargs array is tolerated,
     * and empty lists are left out, so a call with no collabers posts only item_id. For example,
     * one direct collaber plus one group collaber sends two lists of one entry each.
     */
    public static NetParams<DataTypes.CollabEditResponse> editCollabRoles(long id, Collaber... collabers) {
        NetParams.Post.ParamsBuilder builder = NetParams.newBuilder()
                .setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/collab/edit")
                .post()
                .param("item_id", id);
        List<Map<String, Object>> modifySelfValues = new ArrayList<>();
        List<Map<String, Object>> modifyGroupValues = new ArrayList<>();
        List<Map<String, Object>> modifyUserValues = new ArrayList<>();
        if (collabers != null) {
            for (Collaber collaber : collabers) {
                // A fresh map is built for each collaber, so list entries never share state.
                Map<String, Object> values = new HashMap<>();
                values.put("collab_id", collaber.collab_id);
                values.put("role", collaber.final_role);
                if (collaber.direct_role) {
                    modifySelfValues.add(values);
                } else {
                    values.put("user_id", collaber.getUserID());
                    if (collaber.is_group) {
                        modifyGroupValues.add(values);
                    } else {
                        modifyUserValues.add(values);
                    }
                }
            }
        }
        if (!modifySelfValues.isEmpty()) {
            builder.param("edit_collabs_roles", modifySelfValues);
        }
        if (!modifyGroupValues.isEmpty()) {
            builder.param("invite_group_collabs_roles", modifyGroupValues);
        }

        if (!modifyUserValues.isEmpty()) {
            builder.param("invite_user_collabs_roles", modifyUserValues);
        }

        return builder.setResultType(DataTypes.CollabEditResponse.class).build();
    }

    /**
     * invited_users joins email and comment with a colon, so x and y give x:y, and a null comment
     * becomes the text null through string concatenation. resend is always false. Unlike in
     * inviteCollabers, the message is sent even when null or empty.
     */
    public static NetParams<ExternalCollaberInviteResponse> inviteExternalCollaber(long folderId, String email,
                                                                                   String comment, String message) {
        return NetParams.newBuilder()
                .setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/collab/invite_external_user")
                .post()
                .param("folder_id", folderId)
                .param("invited_users", email + ":" + comment)
                .param("invitation_message", message)
                .param("resend", false)
                .setResultType(ExternalCollaberInviteResponse.class)
                .build();
    }
}
