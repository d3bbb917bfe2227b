package com.cybezo.model;

import com.cybezo.model.item.BaseItem;
import com.cybezo.model.user.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One entry of an item's activity feed: who did which action on which items.
 */
public class Feed implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * An Action name.
     */
    public String action;
    public List<User> actors;
    /**
     * Milliseconds.
     */
    public long time;
    /**
     * The items acted on.
     */
    public List<FeedItem> targets;
    /**
     * Where the action happened, such as the folder a file was uploaded to.
     */
    public List<BaseItem> objects;
    public User collection_user;
    private boolean fileItemExpand;

    public String getAction() {
        return action;
    }

    public List<User> getActors() {
        return actors;
    }

    public long getTime() {
        return time;
    }

    public List<FeedItem> getTargets() {
        return targets;
    }

    public List<BaseItem> getTargetBaseItems() {
        return targets == null ? null : new ArrayList<BaseItem>(targets);
    }

    public List<BaseItem> getObjects() {
        return objects;
    }

    public User getCollection_user() {
        return collection_user;
    }

    /**
     * The target list is shown in full rather than its first three.
     */
    public boolean isFileItemExpand() {
        return fileItemExpand;
    }

    public void setFileItemExpand(boolean fileItemExpand) {
        this.fileItemExpand = fileItemExpand;
    }

    public enum Action {
        upload, update, create, copy, move, comment, save, rename, delete, restore, collection, collab, leave
    }

    /**
     * An item a feed entry acted on.
     */
    public static class FeedItem extends BaseItem {
        private static final long serialVersionUID = 1L;
    }
}
