package com.cybezo.model.item;

import java.io.Serializable;

/**
 * The last action on an item as the server reports it.
 */
public class ActionStatus implements Serializable {
    public String action_type;
    public String action_user;

    public enum ActionType {
        created, modified
    }
}
