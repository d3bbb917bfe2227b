package com.cybezo.model.bookmark;

/**
 * Kinds of bookmarks (spaces, users, enterprises, files and folders); the name is the prefix of
 * the bookmark's typed id.
 */
public enum BookMarkType {
    own, collab, user, enterprise, file, folder
}
