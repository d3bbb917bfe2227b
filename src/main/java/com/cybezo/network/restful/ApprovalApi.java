/*
 * Builds request descriptions for the review and approval endpoints. Each static method chains
 * NetParams.newBuilder() through the host from ServiceConfig, a path, the HTTP method, the
 * parameters and a response class, then returns the built NetParams. The methods keep no state and
 * share nothing but that host. Four starters post to the same /review/behavior_start path and
 * differ only in their behavior_params map and behavior_type integer. moveItem, copyItem and
 * createShareLink take a behavior review id rather than item ids.
 */
package com.cybezo.network.restful;

import com.cybezo.model.DataTypes;
import com.cybezo.model.access.Access;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.network.scene.NetParams;
import com.serverconfig.ServiceConfig;

import java.util.HashMap;
import java.util.Map;

public class ApprovalApi {

    /**
     * Fetches every item in one call. The pageNumber of -1 fails the > 0 test in
     * getApprovalFileList, so no page_number is sent, and no_pagination is true.
     */
    public static NetParams<DataTypes.ApprovalFileListResponse> getAllApprovalFiles(long reviewID) {
        return getApprovalFileList(reviewID,-1,true);
    }

    /**
     * no_pagination is always sent, whatever its value. page_number is added only for positive
     * pages, so 3 sends page_number=3, while 0 or -1 leaves it out.
     */
    public static NetParams<DataTypes.ApprovalFileListResponse> getApprovalFileList(long reviewID,int pageNumber,boolean noPagination) {
        NetParams.Get.ParamsBuilder builder = NetParams.newBuilder()
                .setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/review/get_item_list")
                .get()
                .addParam("review_id", reviewID)
                .addParam("no_pagination", noPagination);
        if (pageNumber > 0) {
            builder.addParam("page_number", pageNumber);
        }
        return builder.setResultType(DataTypes.ApprovalFileListResponse.class)
                .build();
    }

    /**
     * Uses the same review_id query key as the list call, but against the process path.
     */
    public static NetParams<DataTypes.ApprovalInfoResponse> getApprovalInfo(long reviewID) {
        return NetParams.newBuilder()
                .setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/process/get_info")
                .get()
                .addParam("review_id", reviewID)
                .setResultType(DataTypes.ApprovalInfoResponse.class)
                .build();
    }
    /**
     * Collects the share link settings into one behavior_params map, posted with behavior_type 3.
     * process, process.share_link, its access string and its item must be non-null, because each
     * is dereferenced without a check. The call also changes the caller's ShareProcess, since a
     * matching access value is overwritten in place.
     */
    public static NetParams<DataTypes.SimpleResponse> startShareProcess(ShareProcess process, long[] user_id, long[] group_id, boolean currentVersion) {


        NetParams.Post.ParamsBuilder builder = NetParams.newBuilder().setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/review/behavior_start")
                .post();
        // Keys for null id arrays are left out of the map instead of being sent as empty values.
        Map<String, Object> behaviorParams = new HashMap<>();
        if (user_id != null) {
            behaviorParams.put("invited_user_ids", user_id);
        }
        if (group_id != null) {
            behaviorParams.put("group_ids", group_id);
        }
        behaviorParams.put("description", process.description);
        // Any case-insensitive match such as OPEN is replaced by Access.open.getValue() before it
        // goes into the map. Other strings pass through unchanged.
        if (process.share_link.access.equalsIgnoreCase("open")) {
            process.share_link.access = Access.open.getValue();
        }
        behaviorParams.put("access", process.share_link.access);
        behaviorParams.put("current_version", currentVersion);
        behaviorParams.put("disable_download", process.share_link.disable_download);
        behaviorParams.put("due_time", process.share_link.due_time);
        // The password is sent only for protected links. password_protected is sent in both
        // branches, so the flag is always explicit.
        if (process.share_link.password_protected) {
            behaviorParams.put("password", process.share_link.password);
            behaviorParams.put("password_protected", true);
        } else {
            behaviorParams.put("password_protected", false);
        }

        // item_typed_id joins a type prefix to the numeric id: a folder with id 7 gives folder_7,
        // and a file with id 7 gives file_7.
        if (process.share_link.item.isFolder()) {
            behaviorParams.put("item_typed_id", "folder_" + process.share_link.item.id);
        } else {
            behaviorParams.put("item_typed_id", "file_" + process.share_link.item.id);

        }
        builder.param("behavior_params", behaviorParams)
                .param("behavior_type", 3);
        return builder.setResultType(DataTypes.SimpleResponse.class).build();
    }

    /**
     * Posts the review id as its only parameter.
     */
    public static NetParams<DataTypes.SimpleResponse> closeApproval(long reviewId) {
        return NetParams.newBuilder()
                .setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/review/close")
                .post()
                .param("review_id", reviewId)
                .setResultType(DataTypes.SimpleResponse.class)
                .build();
    }

    /**
     * Packs the item ids, the target folder and the department into behavior_params, posted with
     * behavior_type 1. startCopyBehavior builds an identical map and differs only in sending 2.
     */
    public static NetParams<DataTypes.SimpleResponse> startMoveBehavior(String[] front_file_ids, long target_folder_id, long department_id) {
        Map<String, Object> behaviorParams = new HashMap<>();
        behaviorParams.put("item_typed_ids", front_file_ids);
        behaviorParams.put("target_folder_id", target_folder_id);
        behaviorParams.put("department_id", department_id);

        return NetParams.newBuilder()
                .setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/review/behavior_start")
                .post()
                .param("behavior_params", behaviorParams)
                .param("behavior_type", 1)
                .setResultType(DataTypes.SimpleResponse.class)
                .build();
    }

    /**
     * Takes a behavior review id, not item ids, and shares ItemMoveResponse with copyItem.
     */
    public static NetParams<DataTypes.ItemMoveResponse> moveItem(long behaviorReviewId) {
        return NetParams.newBuilder()
                .setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/item/move")
                .post()
                .param("behavior_review_id", behaviorReviewId)
                .setResultType(DataTypes.ItemMoveResponse.class)
                .build();
    }

    public static NetParams<DataTypes.ItemMoveResponse> copyItem(long behaviorReviewId) {
        return NetParams.newBuilder()
                .setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/item/copy")
                .post()
                .param("behavior_review_id", behaviorReviewId)
                .setResultType(DataTypes.ItemMoveResponse.class)
                .build();
    }

    public static NetParams<DataTypes.ShareProcessInfoResponse> createShareLink(long behaviorReviewId) {
        return NetParams.newBuilder()
                .setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/share_link/create")
                .post()
                .param("behavior_review_id", behaviorReviewId)
                .setResultType(DataTypes.ShareProcessInfoResponse.class)
                .build();
    }

    /**
     * Passes the review id through setId rather than as a named review_id parameter, as
     * getApprovalInfo does.
     */
    public static NetParams<DataTypes.ReviewInfoComments> getReviewComments(long reviewId) {
        return NetParams.newBuilder()
                .setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/review/comment_list")
                .setId(reviewId)
                .get()
                .setResultType(DataTypes.ReviewInfoComments.class)
                .build();
    }

    public static NetParams<DataTypes.SimpleResponse> startCopyBehavior(String[] front_file_ids, long target_folder_id, long department_id) {
        Map<String, Object> behaviorParams = new HashMap<>();
        behaviorParams.put("item_typed_ids", front_file_ids);
        behaviorParams.put("target_folder_id", target_folder_id);
        behaviorParams.put("department_id", department_id);
        return NetParams.newBuilder()
                .setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/review/behavior_start")
                .post()
                .param("behavior_params", behaviorParams)
                .param("behavior_type", 2)
                .setResultType(DataTypes.SimpleResponse.class)
                .build();
    }


    /**
     * The smallest behavior start: behavior_params holds only file_id, posted with behavior_type
     * 4.
     */
    public static NetParams<DataTypes.SimpleResponse> startFileBehavior(long fileId) {
        Map<String, Object> behaviorParams = new HashMap<>();
        behaviorParams.put("file_id", fileId);
        return NetParams.newBuilder()
                .setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/review/behavior_start")
                .post()
                .param("behavior_params", behaviorParams)
                .param("behavior_type", 4)
                .setResultType(DataTypes.SimpleResponse.class)
                .build();
    }
}
