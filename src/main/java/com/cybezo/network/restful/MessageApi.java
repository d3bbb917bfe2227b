/*
 * Builds requests for the message centre: listing, searching, marking read and deleting top-level
 * and child messages, plus accepting a collaboration. When no specific type is asked for, list and
 * search both fall back to buildMessageTypes, which reads the current user from AppDataCache, so
 * that user must be available when they are built. Most calls use the host from ServiceConfig;
 * list, search and follow-child calls use API version 2.
 */
package com.cybezo.network.restful;

import com.cybezo.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Feed;
import com.cybezo.model.message.MessageType;
import com.cybezo.model.user.UserInfo;
import com.cybezo.network.scene.NetApi;
import com.cybezo.network.scene.NetParams;
import com.serverconfig.ServiceConfig;

public class MessageApi extends NetApi {
    /**
     * Marks a whole parent message's children read by posting its message_id.
     */
    public static NetParams<DataTypes.SimpleResponse> markChildMessageRead(long messageId) {
        return NetParams.newBuilder().setApi(ServiceConfig.getApiHost()).setBaseUrl("/message/child_messages_mark_read").post()
                .param("message_id", messageId).setResultType(DataTypes.SimpleResponse.class).build();
    }

    /**
     * Page size is fixed at 50. A null lastId leaves child_message_id out.
     */
    public static NetParams<DataTypes.CollabMsgBundle> getChildMessages(long parentId, Long lastId, int pageNum) {
        NetParams.Get.ParamsBuilder getBuilder = NetParams.newBuilder().setApi(ServiceConfig.getApiHost()).setBaseUrl("/message/child_messages_list").get()
                .addParam("message_id", parentId).addParam("messages_per_page", 50).addParam("page_number", pageNum);

        if (lastId != null)
            getBuilder.addParam("child_message_id", lastId);
        return getBuilder.setResultType(DataTypes.CollabMsgBundle.class).build();
    }

    /**
     * 获取消息列表
     */
    public static NetParams<DataTypes.MessageBundle> getMessageList(MessageType docSearchTypes, int pageNum) {
        // Requests 100 messages per page.
        NetParams.Get.ParamsBuilder getBuilder = NetParams.newBuilder().setApi(ServiceConfig.getApiHost()).setVersion(2).setBaseUrl("/message/get_list").get()
                .addParam("messages_per_page", 100).addParam("page_number", pageNum);
        // A null type or MessageType.all sends the combined list from buildMessageTypes. Any other
        // type sends only its own name.
        if (docSearchTypes != null && docSearchTypes != MessageType.all) {
            getBuilder.addParam("types", docSearchTypes.name());
        } else {
            getBuilder.addParam("types", buildMessageTypes());
        }
        return getBuilder.setResultType(DataTypes.MessageBundle.class).build();
    }

    /**
     * The ids are posted as one array. type.toString() throws NullPointerException when type is
     * null.
     */
    public static NetParams<DataTypes.SimpleResponse> markChildMessagesRead(MessageType type, long... ids) {
        return NetParams.newBuilder().setApi(ServiceConfig.getApiHost()).setBaseUrl("/message/child_messages_mark_read").post()
                .param("child_message_ids", ids).param("type", type.toString()).setResultType(DataTypes.SimpleResponse.class).build();
    }

    /**
     * Results are sorted by score in descending order.
     */
    public static NetParams<DataTypes.MessageSearchResponse> searchMessages(String key, String docSearchTypes, int page) {
        NetParams.Get.ParamsBuilder getBuilder = NetParams.newBuilder().setApi(ServiceConfig.getApiHost())
                .setVersion(2).setBaseUrl("/message/search").get().addParam("query_words", key)
                .addParam("sort_by", "score").addParam("sort_direction", "desc").addParam("page_number", page);
        // The filter is compared by name, so the string equal to MessageType.all's name, or null,
        // selects the full combined type list.
        if (docSearchTypes != null && !MessageType.all.name().equals(docSearchTypes))
            getBuilder.addParam("doc_search_types", docSearchTypes);
        else {
            getBuilder.addParam("doc_search_types", buildMessageTypes());
        }
        return getBuilder.setResultType(DataTypes.MessageSearchResponse.class).build();
    }

    /**
     * 删除消息
     */
    public static NetParams<DataTypes.SimpleResponse> deleteMessages(long... ids) {
        return NetParams.newBuilder().setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/message/delete").post()
                .param("messages", ids)
                .setResultType(DataTypes.SimpleResponse.class).build();
    }

    /**
     * 生成消息类型列表
     */
    private static String buildMessageTypes() {
        // getCurrentUser's result is dereferenced without a null check.
        UserInfo userInfo = AppDataCache.getCurrentUser();
        StringBuilder builder = new StringBuilder();
        // review is included only for a non-personal user with review enabled. For such a user the
        // result is "review,behavior_review,share_link,comment,collab,follow,process_collection".
        // For any other user it starts at behavior_review. The last name gets no trailing comma.
        if (!userInfo.isPersonal_user() && userInfo.isReviewEnable())
            builder.append(MessageType.review.name()).append(",");
        builder.append(MessageType.behavior_review.name()).append(",");
        builder.append(MessageType.share_link.name()).append(",")
                .append(MessageType.comment.name()).append(",")
                .append(MessageType.collab.name()).append(",")
                .append(MessageType.follow.name()).append(",")
                .append(MessageType.process_collection.name());
        return builder.toString();
    }

    /**
     * 接受合作邀请
     */
    public static NetParams<DataTypes.SimpleResponse> acceptCollab(long collabId) {
        // Sent as a GET carrying only the collaboration id.
        return NetParams.newBuilder().setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/collab/accept").setId(collabId).get()
                .setResultType(DataTypes.SimpleResponse.class).build();
    }

    /**
     * Builds feed_actions from every Feed.Action name, comma-separated with no leading comma, as
     * getFeedsList does. The page size is fixed at 50 and childrenId is optional.
     */
    public static NetParams<DataTypes.FollowChildListResponse> getFollowChildMessages(long messageId, Long childrenId, int page) {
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
        NetParams.Get.ParamsBuilder getBuilder = NetParams.newBuilder().setApi(ServiceConfig.getApiHost())
                .setVersion(2).setBaseUrl("/message/child_messages_list").get()
                .addParam("message_id", messageId).addParam("messages_per_page", 50)
                .addParam("feed_actions", action_builder.toString()).addParam("page_number", page);

        if (childrenId != null) {
            getBuilder.addParam("child_message_id", childrenId);
        }
        return getBuilder.setResultType(DataTypes.FollowChildListResponse.class).build();
    }

    /**
     * 删除消息
     */
    public static NetParams<DataTypes.SimpleResponse> deleteChildMessages(MessageType type, long... ids) {
        return NetParams.newBuilder().setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/message/child_messages_delete").post()
                .param("child_message_ids", ids)
                .param("type", type.toString())
                .setResultType(DataTypes.SimpleResponse.class).build();
    }

    /**
     * 消息标记已读
     */
    public static NetParams<DataTypes.SimpleResponse> markMessagesRead(long... ids) {

        NetParams.Post.ParamsBuilder builder = NetParams.newBuilder().setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/message/mark_read").post();

        // Only an explicit null asks for mark_all_read. Calling with no arguments passes an empty
        // array, so an empty messages list is posted instead.
        if (ids == null)
            builder.param("mark_all_read", true);
        else
            builder.param("messages", ids);

        return builder.setResultType(DataTypes.SimpleResponse.class).build();
    }
}
