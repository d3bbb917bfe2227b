package com.cybezo.folderlist.adapters.element;

import java.io.Serializable;

import android.view.Gravity;

import java.io.Serializable;

/**
 * The expand/collapse row under a shortened list: whether the list is expanded now and how many
 * items it holds in all; optionally the row's gravity, text colour and background resource.
 */
public class ExpandElement implements Serializable {
    public boolean expand;
    public int count;
    public Integer textColor;
    private int gravity = Gravity.CENTER;
    private Integer background;

    public ExpandElement(boolean expand, int count) {
        this.expand = expand;
        this.count = count;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public Integer getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }
}
