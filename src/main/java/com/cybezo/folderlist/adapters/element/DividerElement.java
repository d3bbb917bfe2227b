package com.cybezo.folderlist.adapters.element;

import java.io.Serializable;

/**
 * A spacer row between list sections: its height in pixels (null keeps the row's own), whether its bottom line shows, and
 * optional background and line colours (0 keeps the row's own).
 */
public class DividerElement implements Serializable {
    public Integer height;
    public boolean lineVisible;
    public int bgColor;
    public int lineColor;

    public DividerElement() {
        this(true);
    }

    public DividerElement(boolean lineVisible) {
        this.lineVisible = lineVisible;
    }

    public DividerElement(Integer height, boolean lineVisible) {
        this.height = height;
        this.lineVisible = lineVisible;
    }
}
