package com.cybezo.model;

import com.cybezo.model.user.Contact;

import java.io.Serializable;

/**
 * A comment on a file or a review, written or spoken.
 */
public class Comment implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public Contact user;
    public String content;
    public boolean is_voice;
    /**
     * Set by the server on the comments the message being opened has not shown the user yet.
     */
    public boolean is_unread;

    public Contact getUserContact() {
        return user;
    }
}
