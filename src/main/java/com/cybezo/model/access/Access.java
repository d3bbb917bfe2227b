package com.cybezo.model.access;

/**
 * Who may open a share link: anyone with the link, or the folder's collaborators only.
 */
public enum Access {
    open("open"), collaborators("collaborators");

    private final String value;

    Access(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
