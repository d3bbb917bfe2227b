/*
 * Parses message-search hits into typed objects. Every hit shares the BaseMessage fields, and each
 * subclass adds its own ids plus a most_recent_message field typed as one of Message's bundle
 * classes. MessageSearchJsonDeserializer reads a hit's type field and then parses the whole hit
 * again as the matching subclass, so callers get a BaseMessage they can downcast by type. Types it
 * does not recognise still parse, just without a bundle.
 */
package com.cybezo.model.message;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * Hits of a message search. Each hit is a BaseMessage subclass chosen by its type.
 */
public class MessageSearch {

    /**
     * Also implements IMessageBean, so message lists can show search hits next to Message entries.
     */
    public static class BaseMessage implements Serializable, IMessageBean {
        private static final long serialVersionUID = 1L;

        /**
         * A MessageType name.
         */
        public String type;
        public long message_id;
        public long modified_at;
        public int unread_count;

        public String getType() {
            return type;
        }

        public long getMessageId() {
            return message_id;
        }

        public long getModified_at() {
            return modified_at;
        }
    }

    public static class ReviewMessage extends BaseMessage {
        /**
         * Unlike Message's Object field, each subclass types most_recent_message as its bundle, so
         * Gson fills it directly and no later conversion is needed.
         */
        public Message.ReviewBundle most_recent_message;
    }

    public static class ReviewProcessMessage extends BaseMessage {
        public long review_id;
        public Message.ReviewProcessBundle most_recent_message;
    }

    public static class BehaviorReviewMessage extends BaseMessage {
        public long review_id;
        public Message.BehaviorReviewBundle most_recent_message;
    }

    public static class ShareMessage extends BaseMessage {
        public long message_share_link_id;
        public Message.ShareItemBundle most_recent_message;
    }

    public static class CommentMessage extends BaseMessage {
        public String typed_item_id;
        public Message.CommentBundle most_recent_message;
    }

    public static class CollabMessage extends BaseMessage {
        public long message_collab_id;
        public long message_collab_index;
        public Message.CollabItemBundle most_recent_message;
    }

    public static class CollectionMessage extends BaseMessage {
        public Message.CollectionBundle most_recent_message;
    }

    /**
     * Parses a hit into the BaseMessage subclass of its type; unknown types stay BaseMessage.
     */
    public static class MessageSearchJsonDeserializer implements JsonDeserializer<BaseMessage> {
        // A Gson without this deserializer, so that BaseMessage itself parses plainly.
        private static final Gson GSON = new Gson();

        @Override
        public BaseMessage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // A hit that is not a JSON object makes this call throw.
            JsonObject object = json.getAsJsonObject();
            JsonElement typeElement = object.get("type");
            // A missing type and a JSON null are both turned into null. classOf then matches
            // nothing for them and returns BaseMessage.
            String type = typeElement == null || typeElement.isJsonNull() ? null : typeElement.getAsString();
            // The same element is parsed again as the chosen class. For example,
            // {"type":"comment", ...} becomes a CommentMessage with typed_item_id and a
            // CommentBundle filled in.
            return GSON.fromJson(json, classOf(type));
        }

        private static Class<? extends BaseMessage> classOf(String type) {
            if (MessageType.review.name().equals(type)) {
                return ReviewMessage.class;
            }
            if (MessageType.behavior_review.name().equals(type)) {
                return BehaviorReviewMessage.class;
            }
            if (MessageType.share_link.name().equals(type)) {
                return ShareMessage.class;
            }
            if (MessageType.comment.name().equals(type)) {
                return CommentMessage.class;
            }
            if (MessageType.collab.name().equals(type)) {
                return CollabMessage.class;
            }
            // Two message types share one class, so both yield a CollectionMessage with a
            // CollectionBundle.
            if (MessageType.process_collection.name().equals(type) || MessageType.process_collection_notice.name().equals(type)) {
                return CollectionMessage.class;
            }
            // Any other value, including null, keeps only the shared BaseMessage fields, and the
            // rest of the JSON is ignored.
            return BaseMessage.class;
        }
    }
}
