/*
 * Static factories that describe review requests. They cover listing reviews, reading details,
 * feeds, files and comments, submitting or approving actions, starting, editing and closing
 * reviews, and posting text or voice comments. Each returns a NetParams holding a path, parameters
 * and the response class; no request is sent here. GET queries use addParam and POST bodies use
 * param, while comments use addFormField so that a voice file can travel as a form field. Some
 * older builders carry the id through setId instead of a named parameter.
 */
package com.cybezo.network.restful;

import android.text.TextUtils;

import com.cybezo.model.DataTypes.CreateCommentResponse;
import com.cybezo.model.DataTypes.FileVersionListResponse;
import com.cybezo.model.DataTypes.ReviewFileHistoryListResponse;
import com.cybezo.model.DataTypes.ReviewFileListResponse;
import com.cybezo.model.DataTypes.ReviewInfoBundle;
import com.cybezo.model.DataTypes.ReviewInfoComments;
import com.cybezo.model.DataTypes.ReviewInfoFeeds;
import com.cybezo.model.DataTypes.ReviewInfoResponse;
import com.cybezo.model.DataTypes.ReviewListResponse;
import com.cybezo.model.DataTypes.ReviewResponse;
import com.cybezo.model.DataTypes.SendReviewAction;
import com.cybezo.model.DataTypes.SimpleResponse;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.review.ReviewFileItem;
import com.cybezo.model.process.review.ReviewSubmitRequest;
import com.cybezo.network.scene.NetApi;
import com.cybezo.network.scene.NetParams;
import com.serverconfig.ServiceConfig;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class ReviewApi extends NetApi {

    /**
     * Shares the /process/get_list path with ProcessApi.getCollectionList but sends type 3. It
     * picks the typed_id prefix from the item, so a folder with id 42 gives "folder_42" and a file
     * gives "file_42".
     */
    public static NetParams<ReviewListResponse> getReviewList(int pageNumber, BaseItem item) {
        return NetParams.newBuilder()
                .setConfig(ServiceConfig.getNetConfig())
                .setBaseUrl("/process/get_list")
                .get()
                .addParam("page_number", pageNumber)
                .addParam("type", 3)
                .addParam("typed_id", item.isFolder() ? "folder_" + item.id : "file_" + item.id)
                .setResultType(ReviewListResponse.class)
                .build();
    }

    /**
     * Review info
     *
     * @param reviewId 文件评审ID
     * @return 返回评审相关的信息
     */
    public static NetParams<ReviewInfoResponse> getReviewInfo(long reviewId) {
        // Uses the same /process/get_info path as ProcessApi.getCollectionInfo, but names the
        // parameter review_id instead of id.
        return NetParams.newBuilder()
                .setConfig(ServiceConfig.getNetConfig())
                .setBaseUrl("/process/get_info")
                .get()
                .addParam("review_id", reviewId)
                .setResultType(ReviewInfoResponse.class)
                .build();
    }

    /**
     * Review feeds
     *
     * @param reviewId 文件评审ID
     * @return 返回评审历史记录信息
     */
    public static NetParams<ReviewInfoFeeds> getReviewFeeds(long reviewId, int pageNumber) {
        // Feed entries come a page at a time, and pageNumber is sent exactly as given.
        return NetParams.newBuilder()
                .setConfig(ServiceConfig.getNetConfig())
                .setBaseUrl("/review/get_feed_list")
                .get()
                .addParam("review_id", reviewId)
                .addParam("page_number", pageNumber)
                .setResultType(ReviewInfoFeeds.class)
                .build();
    }

    /**
     * Review Submit With Target
     *
     * @param reviewId               文件评审ID
     * @param action                 用户操作
     * @param targetDefinitionId     要下一步操作的节点ID
     * @param comment                用户评论内容
     * @return 提交结果
     */
    public static NetParams<SimpleResponse> submitReviewWithTarget(long reviewId, int action, long targetDefinitionId, String comment) {
        // Unlike submitReviewAction, this also sends target_definition_id alongside the action.
        final NetParams.Post.ParamsBuilder builder = NetParams.newBuilder()
                .setConfig(ServiceConfig.getNetConfig())
                .setBaseUrl("/review/submit")
                .post()
                .param("action", action)
                .param("target_definition_id", targetDefinitionId)
                .param("review_id", reviewId);
        // TextUtils.isEmpty covers both null and "", so a missing comment drops the field instead
        // of sending an empty one.
        if (!TextUtils.isEmpty(comment))
            builder.param("comment", comment);
        return builder.setResultType(SimpleResponse.class)
                .build();
    }

    /**
     * Review Submit
     *
     * @param reviewId 文件评审ID
     * @param action   用户操作
     * @param comment  用户评论内容
     * @return 提交结果
     */
    public static NetParams<SimpleResponse> submitReviewAction(long reviewId, int action, String comment) {
        // Same path and fields as submitReviewWithTarget, minus target_definition_id.
        final NetParams.Post.ParamsBuilder builder = NetParams.newBuilder()
                .setConfig(ServiceConfig.getNetConfig())
                .setBaseUrl("/review/submit")
                .post()
                .param("action", action)
                .param("review_id", reviewId);
        if (!TextUtils.isEmpty(comment))
            builder.param("comment", comment);
        return builder.setResultType(SimpleResponse.class).build();
    }

    /**
     * Review File List
     *
     * @param reviewId 文件评审ID
     * @return 评审文件列表
     */
    public static NetParams<ReviewFileListResponse> getReviewFileList(long reviewId, int pageNumber, boolean allWithoutPagination) {
        // no_pagination is always sent, as true or false. page_number is added only for a positive
        // page, so getAllReviewFiles, which passes -1, requests every file with no page number.
        final NetParams.Get.ParamsBuilder builder = NetParams.newBuilder()
                .setConfig(ServiceConfig.getNetConfig())
                .setBaseUrl("/review/get_item_list")
                .get()
                .addParam("review_id", reviewId)
                .addParam("no_pagination", allWithoutPagination);
        if (pageNumber > 0)
            builder.addParam("page_number", pageNumber);
        return builder.setResultType(ReviewFileListResponse.class)
                .build();
    }

    /**
     * Review File History
     *
     * @param reviewId     文件评审ID
     * @param reviewItemId 文件评审文件实例ID
     * @return 返回历史评审文件
     */
    public static NetParams<ReviewFileHistoryListResponse> getReviewFileHistory(long reviewId, long reviewItemId) {
        // Both ids are needed: the review, and the file instance within it whose archived versions
        // are wanted.
        return NetParams.newBuilder()
                .setConfig(ServiceConfig.getNetConfig())
                .setBaseUrl("/review/get_item_archived")
                .get()
                .addParam("review_id", reviewId)
                .addParam("review_item_id", reviewItemId)
                .setResultType(ReviewFileHistoryListResponse.class)
                .build();
    }

    /**
     * Review Comment POST
     *
     * @param reviewId 文件评审Id
     * @param content  评论内容
     * @return 评论结果
     */
    public static NetParams<CreateCommentResponse> createComment(long reviewId, String content) {
        // Delegates to createVoiceComment with no voice path, so is_voice becomes 0. content must
        // be non-null here, because getBytes runs before the null check in createVoiceComment. The
        // text is encoded with the platform charset and decoded back as UTF-8.
        return createVoiceComment(reviewId, new String(content.getBytes(), Charset.forName("UTF-8")), null, 0);
    }

    /**
     * Review Comment POST
     *
     * @param reviewId    文件评审Id
     * @param content     评论内容
     * @param voice_path  语音文件地址
     * @param voice_Times 语音时长
     * @return 评论结果
     */
    public static NetParams<CreateCommentResponse> createVoiceComment(long reviewId, String content, String voice_path, long voice_Times) {
        // Any non-empty voice_path marks the comment as voice; null or "" yields a text comment.
        final boolean is_voice = !TextUtils.isEmpty(voice_path);
        // Fields go in as form fields: content falls back to "" when null, and is_voice is sent as
        // 1 or 0.
        final NetParams.Post.ParamsBuilder paramsBuilder = NetParams.newBuilder()
                .setBaseUrl("/review_comment/create")
                .post()
                .addFormField("review_id", reviewId)
                .addFormField("content", content == null ? "" : content)
                .addFormField("is_voice", is_voice ? 1 : 0);
        if (is_voice) {
            // voice_length is sent as decimal text and voice_data as the File itself. If this form
            // field reaches NetConfig's NetRequestConvert as a form body, the File turns the
            // request into a multipart upload.
            paramsBuilder.addFormField("voice_length", "" + voice_Times)
                    .addFormField("voice_data", new File(voice_path));
        }
        return paramsBuilder.setResultType(CreateCommentResponse.class).build();
    }

    /**
     * Review Edit
     *
     * @param reviewId        文件评审ID
     * @param name            需要修改的评审名称
     * @param addedReviewers  要增加的审阅者ID
     * @param deletedReviewer 要删除的审阅者ID
     * @param dueDate         新的截止时间
     * @return 编辑评审后的评审信息
     */
    @Deprecated
    public static NetParams<ReviewInfoBundle> editReview(long reviewId, String name, Long[] addedReviewers,
                                                         Long[] deletedReviewer, String dueDate) {
        // Each change is sent only when non-null, so a null name, reviewer list or due date leaves
        // that field out of the request.
        final NetParams.Post.ParamsBuilder builder = NetParams
                .newBuilder()
                .setBaseUrl("/review/edit")
                .setId(reviewId)
                .post();
        if (name != null)
            builder.param("name", name);
        if (addedReviewers != null)
            builder.param("added_reviewers", addedReviewers);
        if (deletedReviewer != null)
            builder.param("deleted_reviewers", deletedReviewer);
        if (dueDate != null) {
            builder.param("due_date", dueDate);
        }
        return builder.setResultType(ReviewInfoBundle.class).build();
    }

    /**
     * update review actors
     *
     * @param id       id of review
     * @param user_ids user ids
     */
    public static NetParams<SimpleResponse> updateReviewActors(long id, List<Long> user_ids) {
        // Posts the whole list of user ids as one parameter, with source fixed at 4.
        return NetParams.newBuilder()
                .setConfig(ServiceConfig.getNetConfig())
                .setBaseUrl("/process/update_actor")
                .post()
                .param("id", id)
                .param("source", 4)
                .param("user_ids", user_ids)
                .setResultType(SimpleResponse.class)
                .build();
    }

    @Deprecated
    public static NetParams<ReviewResponse> sendReviewAction(SendReviewAction action) {
        // The SendReviewAction object becomes the request body through setBody rather than
        // separate params.
        return NetParams.newBuilder().setBaseUrl("/item/review").post().setBody(action).setResultType(ReviewResponse.class).build();
    }

    public static NetParams<SimpleResponse> startReview(ReviewSubmitRequest action) {
        // Each field of the request is sent only when non-null; visitors travel under the name
        // visitor_ids.
        NetParams.Post.ParamsBuilder builder = NetParams.newBuilder().setConfig(ServiceConfig.getNetConfig())
                .setBaseUrl("/review/start")
                .post();
        if (action.description != null)
            builder.param("description", action.description);
        if (action.item_versions != null)
            builder.param("item_versions", action.item_versions);
        if (action.name != null)
            builder.param("name", action.name);
        if (action.tasks != null)
            builder.param("tasks", action.tasks);
        if (action.visitors != null)
            builder.param("visitor_ids", action.visitors);
        return builder.setResultType(SimpleResponse.class).build();
    }

    /**
     * Get File Version
     *
     * @param items 文件item
     * @return 文件版本信息
     */
    public static NetParams<FileVersionListResponse> getFileVersions(List<ReviewFileItem> items) {
        // Turns each file into a typed id from its source_item_id, posted as one list: items with
        // source ids 7 and 9 give "file_7" and "file_9". The items list must be non-null.
        List<String> typed_ids = new ArrayList<String>();
        for (ReviewFileItem item : items) {
            typed_ids.add("file_" + item.source_item_id);
        }
        return NetParams.newBuilder().setConfig(ServiceConfig.getNetConfig())
                .setBaseUrl("/item/bulk_get_info")
                .post()
                .param("item_typed_ids", typed_ids)
                .setResultType(FileVersionListResponse.class).build();
    }

    public static NetParams<ReviewFileListResponse> getAllReviewFiles(long id) {
        // Page -1 fails the positive check, so page_number is omitted and no_pagination is true.
        return getReviewFileList(id, -1, true);
    }

    public static NetParams<SimpleResponse> approveReview(ReviewSubmitRequest request) {
        // Posts to the same submit path as submitReviewAction. It always sends review_id and
        // action 1, plus whichever start fields in the request are non-null.
        NetParams.Post.ParamsBuilder builder = NetParams.newBuilder().setConfig(ServiceConfig.getNetConfig())
                .setBaseUrl("/review/submit")
                .post();
        builder.param("review_id", request.review_id);
        if (request.description != null)
            builder.param("description", request.description);
        if (request.item_versions != null)
            builder.param("item_versions", request.item_versions);
        if (request.name != null)
            builder.param("name", request.name);
        if (request.tasks != null)
            builder.param("tasks", request.tasks);
        if (request.visitors != null)
            builder.param("visitor_ids", request.visitors);
        builder.param("action", 1);
        return builder.setResultType(SimpleResponse.class).build();
    }

    public static NetParams<SimpleResponse> closeReview(long review_id) {
        // Closes a review by id with a named review_id parameter, in contrast to the deprecated
        // completeReview, which uses setId.
        return NetParams.newBuilder().setConfig(ServiceConfig.getNetConfig())
                .setBaseUrl("/review/close")
                .post()
                .param("review_id", review_id)
                .setResultType(SimpleResponse.class)
                .build();
    }

    /**
     * Review Get Details
     *
     * @param reviewId 文件评审ID
     * @return Review Details
     */
    @Deprecated
    public static NetParams<ReviewInfoBundle> getReviewInfoBundle(long reviewId) {
        // The id travels through setId rather than a query parameter.
        return NetParams.newBuilder()
                .setConfig(ServiceConfig.getNetConfig())
                .setBaseUrl("/review/info")
                .setId(reviewId)
                .get()
                .setResultType(ReviewInfoBundle.class)
                .build();
    }

    /**
     * Review Get Comments
     *
     * @param reviewId 文件评审ID
     * @return Comments
     */
    public static NetParams<ReviewInfoComments> getReviewComments(long reviewId) {
        // Comments for the review, again addressed through setId.
        return NetParams.newBuilder()
                .setConfig(ServiceConfig.getNetConfig())
                .setBaseUrl("/review/comment_list")
                .setId(reviewId)
                .get()
                .setResultType(ReviewInfoComments.class)
                .build();
    }

    /**
     * Review Delete Comment
     *
     * @param comentId 文件评论ID
     */
    public static NetParams<SimpleResponse> deleteComment(long comentId) {
        // The comment id travels through setId on a POST with no other parameters.
        return NetParams.newBuilder()
                .setConfig(ServiceConfig.getNetConfig())
                .setBaseUrl("/review_comment/delete")
                .setId(comentId)
                .post()
                .setResultType(SimpleResponse.class)
                .build();
    }

    @Deprecated
    public static NetParams<SimpleResponse> completeReview(long reviewId) {
        // Posts with the id set by setId and no other fields.
        return NetParams.newBuilder()
                .setBaseUrl("/review/complete")
                .setId(reviewId)
                .post()
                .setResultType(SimpleResponse.class)
                .build();
    }
}
