package com.cybezo.model.bookmark;

/**
 * Kinds of bookmarked spaces and items; the name is the prefix of the bookmark's typed id.
 */
public enum BookMarkType {
    own, collab, user, enterprise, file, folder
}
