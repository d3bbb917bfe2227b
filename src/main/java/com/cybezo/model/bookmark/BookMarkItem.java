package com.cybezo.model.bookmark;

import com.zenverel.annotation.Entity;
import com.cybezo.model.Enterprise;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.user.User;

import java.io.Serializable;

/**
 * A bookmarked space: the user's own or collaboration space (with its item count), or an
 * external enterprise or user; or a bookmarked file or folder.
 */
@Entity
public class BookMarkItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    /**
     * A BookMarkType name.
     */
    public String type;
    public String item_name;
    /**
     * The bookmarked space is gone or no longer open to the user.
     */
    public boolean forbidden;
    public Enterprise enterprise;
    public User user;
    public Data own;
    public Data collab;
    public FileItem file;
    public FolderItem folder;

    public BookMarkItem() {
    }

    /**
     * A bookmark of the own or collaboration space holding count items.
     */
    public BookMarkItem(BookMarkType type, int count) {
        this.type = type.name();
        if (type == BookMarkType.own) {
            own = new Data(count);
        } else if (type == BookMarkType.collab) {
            collab = new Data(count);
        }
    }

    public boolean isType(BookMarkType type) {
        return type.name().equals(this.type);
    }

    public boolean isForbidden() {
        return forbidden;
    }

    public String getItem_name() {
        return item_name;
    }

    public Enterprise getEnterprise() {
        return enterprise;
    }

    public User getUser() {
        return user;
    }

    public void setOwn(Data own) {
        this.own = own;
    }

    public void setCollab(Data collab) {
        this.collab = collab;
    }

    /**
     * What a bookmarked space holds.
     */
    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        public int item_count;

        public Data(int item_count) {
            this.item_count = item_count;
        }
    }
}
