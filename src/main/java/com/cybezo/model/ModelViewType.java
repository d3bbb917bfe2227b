package com.cybezo.model;

/**
 * Kinds of rows a file list shows.
 */
public enum ModelViewType {
    file, upload_record
}
