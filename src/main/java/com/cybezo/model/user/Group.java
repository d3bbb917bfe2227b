package com.cybezo.model.user;

/**
 * A group of users; it stands among users with is_group set.
 */
public class Group extends User {
    private static final long serialVersionUID = 1L;

    public int user_count;
    public boolean current_user;

    public Group() {
        is_group = true;
    }

    public int getUser_count() {
        return user_count;
    }

    public boolean isCurrent_user() {
        return current_user;
    }
}
