/*
 * Static factory methods that each describe one server call about files, folders, trash, search,
 * feeds or moving and copying items, and return it as a NetParams. Every method runs the same
 * builder chain: an optional host from ServiceConfig.getApiHost(), an optional API version, a
 * path, an optional item id, GET or POST, the parameters, then the response class passed to
 * setResultType before build(). Optional parameters are left out by per-method sentinel checks
 * such as -1, "> 0" or empty text, so the same argument value can mean different things in
 * different methods. The only shared state is the constant defaultFields array, which listing,
 * trash and search calls send through joinWithComma.
 */
package com.cybezo.network.restful;

import android.text.TextUtils;

import com.cybezo.model.DataTypes;
import com.cybezo.model.Feed;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.user.CollaberListResponse;
import com.cybezo.network.scene.NetApi;
import com.cybezo.network.scene.NetParams;
import com.serverconfig.ServiceConfig;

import java.util.List;

public class FileFolderApi extends NetApi {

    /**
     * Field names requested by the listing, trash and search calls in this class. They are joined
     * in array order into one comma-separated "fields" value, so adding or removing a name here
     * changes all of those requests at once.
     */
    public static final String[] defaultFields = new String[]{
            "size", "created_at", "modified_at", "parent_folder_id", "shared", "in_trash",
            "permissions", "tags", "user_id", "description", "is_external_collab_folder", "lock_user", "comments_count", "owned_by", "deleted_at", "is_share_disabled", "is_share_link_public_access_disabled", "is_share_link_download_disabled", "department_id", "full_space", "path", "is_frequently_used", "is_follow", "is_dynamic_preview_category"};


    /**
     * fromIndex is zero-based and is sent one-based, so fromIndex 0 becomes page_number 1 and
     * fromIndex 4 becomes 5. There is no sentinel for the page, so it is always sent.
     */
    public static NetParams<DataTypes.CollaberItemBundle> getCollabFileList(int fromIndex, int pageSize) {
        NetParams.Get.ParamsBuilder getBuilder = NetParams.newBuilder().setBaseUrl("/folder/file_list_for_collabs").get();
        getBuilder.addParam("fields", joinWithComma(defaultFields));
        getBuilder.addParam("page_number", fromIndex + 1);
        // A pageSize of 0 or less leaves page_size out of the request.
        if (pageSize > 0)
            getBuilder.addParam("page_size", pageSize);
        return getBuilder.setResultType(DataTypes.CollaberItemBundle.class).build();
    }

    /**
     * Delegates with inTrash false, so no scenario parameter is sent.
     */
    public static NetParams<FileItem> getFileInfo(long fileId) {
        return getFileInfo(fileId, false);
    }

    /**
     * With inTrash true the request carries scenario=trash. Otherwise the file is looked up by its
     * id alone.
     */
    public static NetParams<FileItem> getFileInfo(long fileId, boolean inTrash) {
        NetParams.Get.ParamsBuilder getBuilder = NetParams.newBuilder()
                .setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/file/info").setId(fileId).get();
        if (inTrash) {
            getBuilder.addParam("scenario", "trash");
        }

        return getBuilder.setResultType(FileItem.class).build();
    }

    /**
     * 获取文件的上传链接
     */
    public static NetParams<DataTypes.PreUploadResponse> presignUpload(long folderId, long reviewId) {
        // folder_id is always sent. target_file_id is taken from reviewId and is added only when
        // that value is 0 or more, so passing -1 leaves it out.
        NetParams.Post.ParamsBuilder getBuilder = NetParams.newBuilder().setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/file/presign_upload").post().param("folder_id", folderId);
        if (reviewId >= 0) {
            getBuilder.param("target_file_id", reviewId);
        }
        return getBuilder.setResultType(DataTypes.PreUploadResponse.class).build();
    }

    /**
     * 获取预览状态
     */
    public static NetParams<PreviewType.PreviewStatusResponse> getPreviewStatus(long fileId, long fileVersionId, long fromReviewId) {

        NetParams.Get.ParamsBuilder getBuilder = NetParams.newBuilder().setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/file/get_preview_status").setId(fileId).get();
        // Both optional ids are sent only when they are positive, so either 0 or -1 leaves them
        // out here.
        if (fileVersionId > 0)
            getBuilder.addParam("file_version_id", fileVersionId);
        if (fromReviewId > 0) {
            getBuilder.addParam("from_review_id", fromReviewId);
        }
        return getBuilder.setResultType(PreviewType.PreviewStatusResponse.class).build();
    }

    /**
     * 获取图片预览地址
     */
    public static NetParams<DataTypes.Representation> getRepresentationInfo(long fileId, long fileVersionId, long download_uri_file_id, long fromReviewId, String type) {
        NetParams.Get.ParamsBuilder getBuilder = NetParams.newBuilder().setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/file/representation_info").setId(fileId).get();
        // Here only -1 leaves an id out, and 0 is sent as given. kind is added only for a
        // non-empty type.
        if (fileVersionId != -1)
            getBuilder.addParam("file_version_id", fileVersionId);
        if (download_uri_file_id != -1)
            getBuilder.addParam("file_id", download_uri_file_id);
        if (fromReviewId != -1)
            getBuilder.addParam("from_review_id", fromReviewId);
        if (!TextUtils.isEmpty(type))
            getBuilder.addParam("kind", type);
        return getBuilder.setResultType(DataTypes.Representation.class).build();
    }

    /**
     * from_review_id is sent as a string unless it is -1. The String version goes out as
     * file_version_key whenever it is non-null, so an empty string is still sent.
     */
    public static NetParams<DataTypes.YiqixieResponse> getYiqixieUrl(long fileId, long fromReviewId, String fileVersionId) {
        NetParams.Get.ParamsBuilder getBuilder = NetParams.newBuilder().setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/yiqixie/get_url").setId(fileId).get();
        if (fromReviewId != -1)
            getBuilder.addParam("from_review_id", String.valueOf(fromReviewId));
        if (fileVersionId != null)
            getBuilder.addParam("file_version_key", fileVersionId);
        return getBuilder.setResultType(DataTypes.YiqixieResponse.class).build();
    }

    /**
     * Arguments are reordered so that sort comes second, and -1L is passed as departmentId. That
     * value fails the positive check in the target method, so no department_id is sent.
     */
    public static NetParams<DataTypes.FolderItemBundle> getFolderItemsFromReview(long folderId, long reviewId, String sort, int pageNumber, int pageSize) {
        return getFolderItemsInDepartmentFromReview(folderId, sort, -1L, reviewId, pageNumber, pageSize);
    }

    /**
     * Passes -1L as the department, so only the folder, page and sort reach the request. fromIndex
     * is the zero-based page that the target method turns into page_number.
     */
    public static NetParams<DataTypes.FolderItemBundle> getFolderItems(long folderId, String sort, int fromIndex, int pageSize) {
        return getFolderItemsInDepartment(folderId, sort, -1L, fromIndex, pageSize);
    }

    /**
     * name is always posted. A parentId or departmentId of -1 drops that parameter, and a null or
     * empty description is dropped.
     */
    public static NetParams<FolderItem> createFolder(long parentId, long departmentId, String name, String description) {
        NetParams.Post.ParamsBuilder getBuilder = NetParams.newBuilder().setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/folder/create").post().param("name", name);
        if (parentId != -1)
            getBuilder.param("parent_id", parentId);
        if (departmentId != -1)
            getBuilder.param("department_id", departmentId);
        if (!TextUtils.isEmpty(description))
            getBuilder.param("description", description);
        return getBuilder.setResultType(FolderItem.class).build();
    }

    /**
     * Built on API version 2. search_string narrows the collaborator list only when key is
     * non-empty.
     */
    public static NetParams<CollaberListResponse> getCollabInfoOnItem(long item_id, String key) {
        NetParams.Get.ParamsBuilder getBuilder = NetParams.newBuilder().setApi(ServiceConfig.getApiHost())
                .setVersion(2).setBaseUrl("/folder/get_collab_info_on_item").setId(item_id).get();
        if (!TextUtils.isEmpty(key)) {
            getBuilder.addParam("search_string", key);
        }
        return getBuilder.setResultType(CollaberListResponse.class).build();
    }

    /**
     * A pageNumber or pageSize of -1 omits that parameter. Any other pageNumber is shifted by one,
     * so 2 is sent as page_number 3. departmentId must be positive to be sent, and sort travels
     * under the name folder_type.
     */
    public static NetParams<DataTypes.FolderItemBundle> getFolderItemsInDepartment(long folderId, String sort, long departmentId, int pageNumber, int pageSize) {
        NetParams.Get.ParamsBuilder getBuilder = null;
        getBuilder = NetParams.newBuilder().setBaseUrl("/folder/file_list").setId(folderId).get();
        getBuilder.addParam("fields", joinWithComma(defaultFields));
        if (pageNumber != -1)
            getBuilder.addParam("page_number", pageNumber + 1);
        if (pageSize != -1)
            getBuilder.addParam("page_size", pageSize);
        if (departmentId > 0)
            getBuilder.addParam("department_id", departmentId);
        if (!TextUtils.isEmpty(sort))
            getBuilder.addParam("folder_type", sort);

        return getBuilder.setResultType(DataTypes.FolderItemBundle.class).build();
    }

    /**
     * Takes the same parameters and sentinels as getFolderItemsInDepartment and adds
     * from_review_id for a positive reviewId. This method also takes its host from ServiceConfig.
     */
    public static NetParams<DataTypes.FolderItemBundle> getFolderItemsInDepartmentFromReview(long folderId, String sort, long departmentId, long reviewId, int pageNumber, int pageSize) {
        NetParams.Get.ParamsBuilder getBuilder = null;
        getBuilder = NetParams.newBuilder().setApi(ServiceConfig.getApiHost()).setBaseUrl("/folder/file_list").setId(folderId).get();
        getBuilder.addParam("fields", joinWithComma(defaultFields));
        if (pageNumber != -1)
            getBuilder.addParam("page_number", pageNumber + 1);
        if (pageSize != -1)
            getBuilder.addParam("page_size", pageSize);
        if (departmentId > 0)
            getBuilder.addParam("department_id", departmentId);
        if (reviewId > 0)
            getBuilder.addParam("from_review_id", reviewId);
        if (!TextUtils.isEmpty(sort))
            getBuilder.addParam("folder_type", sort);
        return getBuilder.setResultType(DataTypes.FolderItemBundle.class).build();
    }

    /**
     * All three values are posted unconditionally, with no check for null or empty text.
     */
    public static NetParams<DataTypes.YiqixieFileBundle> createYiqixieDocument(long parentFolderId, String type, String name) {
        return NetParams.newBuilder().setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/yiqixie/create_document").post()
                .param("name", name).param("parent_folder_id", parentFolderId).param("type", type)
                .setResultType(DataTypes.YiqixieFileBundle.class).build();
    }

    /**
     * Delegates with inTrash false, so no scenario parameter is sent.
     */
    public static NetParams<FolderItem> getFolderInfo(long folderId) {
        return getFolderInfo(folderId, false);
    }

    /**
     * Mirrors getFileInfo on the folder path: inTrash adds scenario=trash.
     */
    public static NetParams<FolderItem> getFolderInfo(long folderId, boolean inTrash) {
        NetParams.Get.ParamsBuilder getBuilder = NetParams.newBuilder()
                .setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/folder/info").setId(folderId).get();
        if (inTrash) {
            getBuilder.addParam("scenario", "trash");
        }
        return getBuilder.setResultType(FolderItem.class).build();
    }

    /**
     * external_typed_id is optional. When it is null or empty, the trash list is requested with
     * only the fields list.
     */
    public static NetParams<DataTypes.TrashListResponse> getTrashList(String external_typed_id) {
        NetParams.Get.ParamsBuilder getBuilder = NetParams.newBuilder()
                .setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/item/trash_list").get();
        getBuilder.addParam("fields", joinWithComma(defaultFields));

        if (!TextUtils.isEmpty(external_typed_id))
            getBuilder.addParam("external_typed_id", external_typed_id);

        return getBuilder.setResultType(DataTypes.TrashListResponse.class).build();
    }

    /**
     * page is sent unchanged, without the +1 that the folder listings apply, so the caller's value
     * is page_number itself. search_in_folder is sent only when it is positive, and uuid only when
     * it is non-empty.
     */
    public static NetParams<DataTypes.SearchResultBundle> searchItems(String keywords, int page, long search_in_folder, String uuid) {
        NetParams.Get.ParamsBuilder getBuilder = NetParams.newBuilder().setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/item/search").get();
        getBuilder.addParam("keywords", keywords).addParam("page_number", page).addParam("fields", joinWithComma(defaultFields));
        if (search_in_folder > 0)
            getBuilder.addParam("search_in_folder", search_in_folder);
        if (!TextUtils.isEmpty(uuid))
            getBuilder.addParam("uuid", uuid);
        return getBuilder.setResultType(DataTypes.SearchResultBundle.class).build();
    }

    /**
     * 获取活动流
     */
    public static NetParams<DataTypes.FeedListResponse> getFeedsList(String type, long time_start) {
        // Builds the actions value from every Feed.Action name in declaration order. The first
        // flag suppresses the separator before the first name, so three actions A, B and C give
        // "A,B,C" with no leading comma.
        StringBuilder action_builder = new StringBuilder();
        boolean first = true;
        for (Feed.Action action : Feed.Action.values()) {
            if (!first) {
                action_builder.append(",");
            } else {
                first = false;
            }
            action_builder.append(action.name());
        }

        // type_id and time_start are always sent, on API version 2.
        return NetParams.newBuilder().setApi(ServiceConfig.getApiHost()).setVersion(2)
                .setBaseUrl("/item/get_feeds_list").get()
                .addParam("actions", action_builder.toString())
                .addParam("type_id", type)
                .addParam("time_start", time_start)
                .setResultType(DataTypes.FeedListResponse.class).build();
    }

    /**
     * 还原文件
     */
    public static NetParams<DataTypes.RestoreFromTrashResponse> restoreFromTrash(List<String> items) {
        return NetParams.newBuilder().setApi(ServiceConfig.getApiHost()).setBaseUrl("/item/restore_from_trash")
                .post().param("items", items)
                .setResultType(DataTypes.RestoreFromTrashResponse.class).build();
    }

    /**
     * 删除文件
     */
    public static NetParams<DataTypes.DeleteFromTrashResponse> deleteFromTrash(List<String> items) {
        return NetParams.newBuilder().setApi(ServiceConfig.getApiHost()).setBaseUrl("/item/delete_from_trash")
                .post().param("items", items)
                .setResultType(DataTypes.DeleteFromTrashResponse.class).build();
    }

    /**
     * 检查子项权限
     */
    public static NetParams<DataTypes.ItemChildPermissionResponse> checkChildrenPermissions(List<String> items, List<String> permissions) {
        // Both lists go in one POST, under item_typed_ids and permissions.
        return NetParams.newBuilder().setApi(ServiceConfig.getApiHost()).setBaseUrl("/item/check_children_items_permissions")
                .post().param("item_typed_ids", items).param("permissions", permissions)
                .setResultType(DataTypes.ItemChildPermissionResponse.class).build();
    }

    /**
     * Has the same body as copyItems but posts to /item/pre_copy and expects a
     * SimpleErrorResponse.
     */
    public static NetParams<DataTypes.SimpleErrorResponse> preCopy(String[] item_typed_ids, long targetId, long departmentId) {
        return NetParams.newBuilder().setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/item/pre_copy").post()
                .param("item_typed_ids", item_typed_ids)
                .param("target_folder_id", targetId)
                .param("department_id", departmentId)
                .setResultType(DataTypes.SimpleErrorResponse.class).build();
    }

    /**
     * 获取文件上传版本列表
     */
    public static NetParams<DataTypes.FileVersionBundle> getFileVersions(long fileId) {
        NetParams.Get.ParamsBuilder getBuilder = NetParams.newBuilder()
                .setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/file/versions")
                .setId(fileId).get();
        return getBuilder.setResultType(DataTypes.FileVersionBundle.class).build();
    }

    /**
     * 删除文件
     */
    public static NetParams<DataTypes.SimpleResponse> deleteItems(String[] items) {
        return NetParams.newBuilder().setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/item/delete").post()
                .param("items", items)
                .setResultType(DataTypes.SimpleResponse.class).build();
    }

    /**
     * 重命名文件
     */
    public static NetParams<FileItem> renameFile(long item_id, String name) {
        // Only name is posted. The file is chosen by the id given to setId.
        return NetParams.newBuilder().setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/file/update").setId(item_id).post()
                .param("name", name)
                .setResultType(FileItem.class).build();
    }

    /**
     * 复制多个文件或文件夹
     */
    public static NetParams<DataTypes.ItemMoveResponse> copyItems(String[] item_typed_ids, long targetId, long departmentId) {
        // No sentinel check is made here, so target_folder_id and department_id are posted even
        // when they are negative.
        return NetParams.newBuilder().setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/item/copy").post()
                .param("item_typed_ids", item_typed_ids)
                .param("target_folder_id", targetId)
                .param("department_id", departmentId)
                .setResultType(DataTypes.ItemMoveResponse.class).build();
    }

    /**
     * 重命名文件夹
     */
    public static NetParams<FolderItem> renameFolder(long item_id, String name) {
        return NetParams.newBuilder().setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/folder/update").setId(item_id).post()
                .param("name", name)
                .setResultType(FolderItem.class).build();
    }


    /**
     * Has the same body as moveItems but posts to /item/pre_move and expects a
     * SimpleErrorResponse.
     */
    public static NetParams<DataTypes.SimpleErrorResponse> preMove(String[] item_typed_ids, long targetId, long departmentId) {
        return NetParams.newBuilder().setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/item/pre_move").post()
                .param("item_typed_ids", item_typed_ids)
                .param("target_folder_id", targetId)
                .param("department_id", departmentId)
                .setResultType(DataTypes.SimpleErrorResponse.class).build();
    }

    /**
     * 移动多个文件或文件夹
     */
    public static NetParams<DataTypes.ItemMoveResponse> moveItems(String[] item_typed_ids, long targetId, long departmentId) {
        return NetParams.newBuilder().setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/item/move").post()
                .param("item_typed_ids", item_typed_ids)
                .param("target_folder_id", targetId)
                .param("department_id", departmentId)
                .setResultType(DataTypes.ItemMoveResponse.class).build();
    }

    /**
     * Each id is sent only when it is positive. With neither id positive, the request carries only
     * the fields list.
     */
    public static NetParams<DataTypes.FolderItemBundle> getExternalEnterpriseFolderItems(long enterprise_id, long user_id) {
        NetParams.Get.ParamsBuilder getBuilder = NetParams.newBuilder()
                .setBaseUrl("/folder/file_list_for_external_enterprise").get();
        getBuilder.addParam("fields", joinWithComma(defaultFields));
        if (enterprise_id > 0)
            getBuilder.addParam("enterprise_id", enterprise_id);
        if (user_id > 0)
            getBuilder.addParam("user_id", user_id);
        return getBuilder.setResultType(DataTypes.FolderItemBundle.class).build();
    }

    /**
     * Appends a comma after every element except the last, so {"size","tags"} gives "size,tags"
     * and a single element gets no comma. An empty array gives an empty string, and a null array
     * throws NullPointerException at strings.length.
     */
    static String joinWithComma(String[] strings) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < strings.length; i++) {
            builder.append(strings[i]);
            if (i < strings.length - 1)
                builder.append(",");
        }
        return builder.toString();
    }

}
