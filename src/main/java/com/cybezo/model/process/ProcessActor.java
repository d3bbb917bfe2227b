package com.cybezo.model.process;

import com.cybezo.model.user.Contact;

import java.io.Serializable;

/**
 * A user taking part in a process.
 */
public class ProcessActor implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public Contact actor;
    /**
     * For a collection: whether the actor has handed files in, and how many.
     */
    public boolean is_finished;
    public int item_count;
}
