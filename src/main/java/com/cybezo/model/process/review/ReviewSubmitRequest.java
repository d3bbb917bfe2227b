/*
 * Collects the fields of a review start or submit call through a Builder that writes straight into
 * one request object. It turns review files into item_id/version maps, step definitions into
 * type/user_ids maps and users into plain ids. build hands back that same object, so builder calls
 * made after build still change it; setters never called leave review_id at 0 and the other fields
 * null.
 */
package com.cybezo.model.process.review;

import com.cybezo.model.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields of /review/start and /review/submit; fields left null are not sent.
 */
public class ReviewSubmitRequest {
    public long review_id;
    public String name;
    public String description;
    /**
     * {item_id, version} of each file.
     */
    public List<Map<String, Object>> item_versions;
    /**
     * {type, user_ids} of each step.
     */
    public List<Map<String, Object>> tasks;
    /**
     * User ids.
     */
    public List<Long> visitors;

    public static class Builder {
        private final ReviewSubmitRequest request = new ReviewSubmitRequest();

        public Builder reviewId(long reviewId) {
            request.review_id = reviewId;
            return this;
        }

        public Builder name(String name) {
            request.name = name;
            return this;
        }

        public Builder description(String description) {
            request.description = description;
            return this;
        }

        /**
         * Each file becomes its own map, so two files give two maps such as {item_id: 42, version:
         * 3}. Each call replaces the list rather than appending to it, and a null list throws
         * NullPointerException in the loop.
         */
        public Builder itemVersions(List<ReviewFileItem> items) {
            request.item_versions = new ArrayList<>();
            for (ReviewFileItem item : items) {
                Map<String, Object> value = new HashMap<>();
                value.put("item_id", item.source_item_id);
                value.put("version", item.version);
                request.item_versions.add(value);
            }
            return this;
        }

        /**
         * Step user lists go through ids, so a step whose users are null still sends an empty
         * user_ids list. A null definitions list throws NullPointerException.
         */
        public Builder tasks(List<ReviewNodeDefinition> definitions) {
            request.tasks = new ArrayList<>();
            for (ReviewNodeDefinition definition : definitions) {
                Map<String, Object> value = new HashMap<>();
                value.put("type", definition.type);
                value.put("user_ids", ids(definition.users));
                request.tasks.add(value);
            }
            return this;
        }

        /**
         * A null list gives an empty visitors list, which differs from never calling this method;
         * that leaves visitors null.
         */
        public Builder visitors(List<? extends User> users) {
            request.visitors = ids(users);
            return this;
        }

        public ReviewSubmitRequest build() {
            return request;
        }

        /**
         * Keeps the order and any duplicates of the given users.
         */
        private static List<Long> ids(List<? extends User> users) {
            List<Long> ids = new ArrayList<>();
            if (users != null) {
                for (User user : users) {
                    ids.add(user.id);
                }
            }
            return ids;
        }
    }
}
