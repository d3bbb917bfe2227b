package com.cybezo.upload;

/**
 * What an upload picks: images (from the home page, a folder or a collection), one photo, any
 * files (for a folder or a collection), or files another app hands over (one or several).
 */
public enum UploadType {
    image, home_image, collection_image, photo, allfiles, collection_upload, external_single, external_multiple
}
