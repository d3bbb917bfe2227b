package com.cybezo.model.bookmark;

/**
 * Anything the user can bookmark (mark as frequently used).
 */
public interface IBookMarkBean {
    boolean isMarked();

    void setMarked(boolean marked);
}
