package com.cybezo.model.user;

import com.cybezo.model.bookmark.IBookMarkBean;

import java.io.Serializable;

/**
 * A person or, with is_group set, a group or department as the server lists them among users.
 */
public class User implements Serializable, IBookMarkBean {
    private static final long serialVersionUID = 1L;

    public long id;
    public String name;
    public String login;
    public String profile_pic_key;
    public String name_first_letter;
    public boolean is_group;
    public boolean is_frequently_used;

    /**
     * The same person or group: the same id and kind, whatever else the copy holds.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof User && ((User) o).id == id && ((User) o).is_group == is_group;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogin() {
        return login;
    }

    public String getProfile_pic_key() {
        return profile_pic_key;
    }

    public void setProfile_pic_key(String profile_pic_key) {
        this.profile_pic_key = profile_pic_key;
    }

    public String getName_first_letter() {
        return name_first_letter;
    }

    public boolean is_group() {
        return is_group;
    }

    /**
     * Bookmarked, that is marked as frequently used.
     */
    @Override
    public boolean isMarked() {
        return is_frequently_used;
    }

    @Override
    public void setMarked(boolean marked) {
        is_frequently_used = marked;
    }
}
