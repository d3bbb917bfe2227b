/*
 * Builds request descriptors (NetParams) for share-link endpoints on the API host: listing the
 * share processes of an item, fetching one process, creating, updating or closing a link, and
 * reading a link's info by its unique name. Items are addressed by a typed id made of "folder_" or
 * "file_" plus the item id. closeShareProcess sets a flag on the ShareProcess it receives and then
 * reuses updateShareLink. createShareLink may rewrite share_link.access on the caller's object, so
 * callers see these changes after the call.
 */
package com.cybezo.network.restful;

import android.text.TextUtils;

import com.cybezo.model.DataTypes;
import com.cybezo.model.access.Access;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.network.scene.NetApi;
import com.cybezo.network.scene.NetParams;
import com.cybezo.network.scene.NetParams.Post;
import com.serverconfig.ServiceConfig;

public class ShareLinkApi extends NetApi {
    /**
     * Uses a GET with page_number, a fixed type of 2 and a typed id. For example, a folder with id
     * 42 gives "folder_42", and a file with id 42 gives "file_42". The file argument must not be
     * null.
     */
    public static NetParams<DataTypes.ShareListResponse> getShareList(int page, BaseItem file) {
        return NetParams.newBuilder().setApi(ServiceConfig.getApiHost()).setBaseUrl("/process/get_list")
                .get().addParam("page_number", page).addParam("type", 2)
                .addParam("typed_id", file.isFolder() ? "folder_" + file.id : "file_" + file.id)
                .setResultType(DataTypes.ShareListResponse.class).build();
    }

    public static NetParams<DataTypes.ShareProcessInfoResponse> getShareProcessInfo(long processId) {
        return NetParams.newBuilder().setApi(ServiceConfig.getApiHost()).setBaseUrl("/process/get_info")
                .get().addParam("id", processId).setResultType(DataTypes.ShareProcessInfoResponse.class).build();
    }

    // Marks the process as closed and sends it as an update.
    public static NetParams<DataTypes.EditShareProcessResponse> closeShareProcess(ShareProcess shareProcess) {
        // The flag is set on the caller's object before the update is built, so it stays set
        // afterwards. updateShareLink sends it as "closed". With null id arrays, no add or delete
        // parameters are sent, and need_send_message is false.
        shareProcess.is_closed = true;
        return ShareLinkApi.updateShareLink(shareProcess, null, null, null, false);
    }

    /**
     * A null users or groups array leaves that parameter out. share_link, its access string and
     * its item must be non-null, because methods are called on each of them.
     */
    public static NetParams<DataTypes.ShareProcessInfoResponse> createShareLink(ShareProcess shareProcess, long[] users, long[] groups, boolean isCurrentVersion) {
        Post.ParamsBuilder builder = NetParams.newBuilder().setApi(ServiceConfig.getApiHost()).setBaseUrl("/share_link/create").post();
        if (users != null) {
            builder.param("invited_user_ids", users);
        }
        if (groups != null) {
            builder.param("group_ids", groups);
        }
        builder.param("description", shareProcess.description);
        // The check ignores case, so "OPEN" or "Open" is replaced on the caller's object by
        // Access.open.getValue(). Later updates of the same object then send the replaced value.
        if (shareProcess.share_link.access.equalsIgnoreCase("open")) {
            shareProcess.share_link.access = Access.open.getValue();
        }
        builder.param("access", shareProcess.share_link.access)
                .param("current_version", isCurrentVersion)
                .param("disable_download", shareProcess.share_link.disable_download)
                .param("due_time", shareProcess.share_link.due_time);
        // The password is sent only when the link is password protected. Otherwise only the false
        // flag goes out.
        if (shareProcess.share_link.password_protected) {
            builder.param("password", shareProcess.share_link.password)
                    .param("password_protected", true);
        } else {
            builder.param("password_protected", false);
        }
        // This builds the same typed-id form as getShareList, using the item attached to the link.
        if (shareProcess.share_link.item.isFolder()) {
            builder.param("item_typed_id", "folder_" + shareProcess.share_link.item.id);
        } else {
            builder.param("item_typed_id", "file_" + shareProcess.share_link.item.id);
        }
        return builder.setResultType(DataTypes.ShareProcessInfoResponse.class).build();
    }

    /**
     * The link is addressed through setId with its unique_name, while the process id goes in the
     * body as "id". Each null id array is left out.
     */
    public static NetParams<DataTypes.EditShareProcessResponse> updateShareLink(ShareProcess mSharedProcess, long[] add_group_ids, long[] add_user_ids, long[] delete_user_ids, boolean isMessage) {
        Post.ParamsBuilder builder = NetParams.newBuilder().setApi(ServiceConfig.getApiHost()).setBaseUrl("/share_link/update").setId(mSharedProcess.share_link.unique_name).post();
        if (add_group_ids != null) {
            builder.param("add_group_ids", add_group_ids);
        }
        if (add_user_ids != null) {
            builder.param("add_user_ids", add_user_ids);
        }
        if (delete_user_ids != null) {
            builder.param("delete_user_ids", delete_user_ids);
        }
        // A null or empty description is sent as "". current_version is derived from item_version:
        // 0 gives true, and 3 gives false. createShareLink takes this value as an explicit flag
        // instead.
        builder.param("expired", mSharedProcess.expired)
                .param("closed", mSharedProcess.is_closed)
                .param("description", TextUtils.isEmpty(mSharedProcess.description) ? "" : mSharedProcess.description)
                .param("id", mSharedProcess.id)
                .param("name", mSharedProcess.name)
                .param("access", mSharedProcess.share_link.access)
                .param("current_version", mSharedProcess.share_link.item_version == 0)
                .param("disable_download", mSharedProcess.share_link.disable_download)
                .param("due_time", mSharedProcess.share_link.due_time);
        if (mSharedProcess.share_link.password_protected) {
            builder.param("password", mSharedProcess.share_link.password)
                    .param("password_protected", true);
        } else {
            builder.param("password_protected", false);
        }
        builder.param("need_send_message", isMessage);
        return builder.setResultType(DataTypes.EditShareProcessResponse.class).build();
    }

    /**
     * A null or empty password is left out, and any other value is sent as given.
     */
    public static NetParams<DataTypes.ShareLinkInfoResponse> getShareLinkInfo(String unique_name, String password) {
        Post.ParamsBuilder builder = NetParams.newBuilder().setApi(ServiceConfig.getApiHost()).setBaseUrl("/share_link/info").setId(unique_name).post();
        if (!TextUtils.isEmpty(password)) {
            builder.param("password", password);
        }
        return builder.setResultType(DataTypes.ShareLinkInfoResponse.class).build();
    }
}
