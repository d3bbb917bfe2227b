package com.cybezo.collab;

/**
 * What became of a collaborator on its detail page; named by "type" in the page's result.
 */
public class CollabEvent {
    public enum Type {
        edit_collaber, remove_collaber, exit_collaber
    }
}
