package com.cybezo.model.process.review;

import com.cybezo.model.user.Contact;

import java.io.Serializable;
import java.util.List;

/**
 * A step of a review to start: its type (1 submission, 2 review by one user, 3 review by
 * several) and the users doing it.
 */
public class ReviewNodeDefinition implements Serializable {
    private static final long serialVersionUID = 1L;

    public int type;
    public List<Contact> users;

    public ReviewNodeDefinition(int type, List<Contact> users) {
        this.type = type;
        this.users = users;
    }
}
