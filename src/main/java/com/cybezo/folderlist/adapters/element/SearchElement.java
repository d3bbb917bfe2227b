package com.cybezo.folderlist.adapters.element;

import java.io.Serializable;

/**
 * The search row on top of a list: its hint text and an optional icon on its right (0 for none).
 */
public class SearchElement implements Serializable {
    public final String searchHintText;
    public final int rightIconRes;

    public SearchElement(String searchHintText) {
        this(searchHintText, 0);
    }

    public SearchElement(String searchHintText, int rightIconRes) {
        this.searchHintText = searchHintText;
        this.rightIconRes = rightIconRes;
    }
}
