package com.cybezo.model.bookmark;

/**
 * Kinds of bookmarked spaces; the name is the prefix of the bookmark's typed id.
 */
public enum BookMarkType {
    own, collab, user, enterprise
}
