package com.cybezo.model.process;

import com.cybezo.model.item.FolderItem;
import com.cybezo.model.user.User;

/**
 * A file collection: files submitted by the actors are saved in item.
 */
public class CollectionProcess extends Process {
    private static final long serialVersionUID = 1L;

    public boolean is_anonymous;
    public FolderItem item;
    /**
     * The originator.
     */
    public User user;
}
