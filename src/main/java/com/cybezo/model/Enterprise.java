/*
 * A serializable record of an external enterprise; its bookmark mark is the is_frequently_used
 * field itself, which isMarked reads and setMarked writes.
 */
package com.cybezo.model;

import com.cybezo.model.bookmark.IBookMarkBean;

import java.io.Serializable;

/**
 * An external enterprise the user collaborates with.
 */
public class Enterprise implements Serializable, IBookMarkBean {
    private static final long serialVersionUID = 1L;

    public long id;
    public String name;
    public boolean is_frequently_used;

    @Override
    public boolean isMarked() {
        return is_frequently_used;
    }

    @Override
    public void setMarked(boolean marked) {
        is_frequently_used = marked;
    }
}
