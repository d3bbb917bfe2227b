/*
 * Holds one message-box thread plus the typed bundles its latest entry may take. type selects the
 * bundle: a caller checks it with isType, then reads most_recent_message through getMessageContent
 * with the matching bundle class. object_typed_id names the thread's subject, and getReviewID
 * pulls the number out of it. MessageSearch reuses the same bundle classes as typed fields.
 */
package com.cybezo.model.message;

import com.cybezo.model.item.BaseItem;
import com.google.gson.Gson;
import com.zenverel.annotation.Entity;

import java.io.Serializable;

/**
 * A message of the message box. most_recent_message holds the latest entry of the thread; its
 * shape depends on type and is read with getMessageContent.
 */
@Entity
public class Message implements Serializable, IMessageBean {
    private static final long serialVersionUID = 1L;
    /**
     * Shared by all messages and used only by getMessageContent. A Gson instance can be shared
     * across threads.
     */
    private static final Gson GSON = new Gson();

    private long id;
    /**
     * A MessageType name.
     */
    private String type;
    private long modified_at;
    private int unread_count;
    /**
     * The thread's subject as "<kind>_<id>", e.g. "review_42".
     */
    private String object_typed_id;
    private Object most_recent_message;
    private AdditionalInfo additional_info;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns false when type is null, because the enum's name is compared against it.
     */
    public boolean isType(MessageType messageType) {
        return messageType.name().equals(type);
    }

    public long getModified_at() {
        return modified_at;
    }

    public void setModified_at(long modified_at) {
        this.modified_at = modified_at;
    }

    public int getUnread_count() {
        return unread_count;
    }

    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }

    public String getObject_typed_id() {
        return object_typed_id;
    }

    public void setObject_typed_id(String object_typed_id) {
        this.object_typed_id = object_typed_id;
    }

    public Object getMost_recent_message() {
        return most_recent_message;
    }

    public void setMost_recent_message(Object most_recent_message) {
        this.most_recent_message = most_recent_message;
    }

    public AdditionalInfo getAdditional_info() {
        return additional_info;
    }

    /**
     * most_recent_message as the given bundle type; a message parsed from JSON holds it as plain
     * JSON values, which are converted.
     */
    public <T> T getMessageContent(Class<T> cls) {
        if (most_recent_message == null) {
            return null;
        }
        // A bundle put in through setMost_recent_message comes back as the same object, with no
        // conversion.
        if (cls.isInstance(most_recent_message)) {
            return cls.cast(most_recent_message);
        }
        // When Gson fills an Object field it builds nested maps and lists. Round-tripping them
        // through a JSON tree rebuilds the requested bundle, so a map such as {"item_name": "a"}
        // becomes a CommentBundle whose item_name is "a".
        return GSON.fromJson(GSON.toJsonTree(most_recent_message), cls);
    }

    /**
     * The id in object_typed_id, e.g. 42 for "review_42"; -1 when there is none.
     */
    public long getReviewID() {
        // -1 here means there is no typed id at all.
        if (object_typed_id == null) {
            return -1;
        }
        try {
            // lastIndexOf gives -1 when there is no underscore, so the whole text is parsed: "42"
            // yields 42, while "review_" leaves an empty string and falls through to -1.
            return Long.parseLong(object_typed_id.substring(object_typed_id.lastIndexOf('_') + 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Extra data sent beside some messages; here, the id of the review's owner.
     */
    public static class AdditionalInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        public long review_owner_id;
    }

    /**
     * The bundle classes below are the shapes most_recent_message takes; which one applies depends
     * on the message type.
     */
    public static class CollabItemBundle implements Serializable {
        private static final long serialVersionUID = 1L;

        public long id;
        public long collab_id;
        public long item_id;
        public String item_typed_id;
        public String item_name;
        /**
         * "group", "department", or another value for a single user.
         */
        public String collab_type;
        public String sender_name;
        public String group_name;
        public String invitation_message;
        /**
         * Greater than 0 once the invitation is accepted.
         */
        public int accepted;
        /**
         * 0 while unread.
         */
        public int has_read;
        public long created;
        public boolean is_external_folder;
    }

    public static class CollectionBundle implements Serializable {
        private static final long serialVersionUID = 1L;

        public int source;
        public long process_id;
        public String process_name;
        public String process_user_name;
        public String actor_name;
    }

    public static class CommentBundle implements Serializable {
        private static final long serialVersionUID = 1L;

        public String item_name;
        public String user_full_name;
        public String content;
        public boolean is_voice;
    }

    public static class ReviewProcessBundle implements Serializable {
        private static final long serialVersionUID = 1L;

        public int source;
        public String review_name;
        public String reviewer_full_name;
        public String content;
        public boolean is_voice;
    }

    public static class FollowItemBundle implements Serializable {
        private static final long serialVersionUID = 1L;

        public BaseItem item;
    }

    public static class BehaviorReviewBundle implements Serializable {
        private static final long serialVersionUID = 1L;

        public int source;
        public int behavior_type;
        public String review_name;
        public String reviewer_full_name;
        public String content;
        public boolean is_voice;
    }

    public static class ReviewBundle implements Serializable {
        private static final long serialVersionUID = 1L;

        public long review_id;
        public String review_name;
        public String reviewer_full_name;
        public boolean is_review_invitation;
        public String content;
        public boolean is_voice;
    }

    public static class ShareItemBundle implements Serializable {
        private static final long serialVersionUID = 1L;

        public String unique_name;
    }
}
