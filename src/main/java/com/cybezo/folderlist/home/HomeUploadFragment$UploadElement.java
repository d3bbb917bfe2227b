package com.cybezo.folderlist.home;

/**
 * The single row of upload shortcuts on the files home page.
 */
class HomeUploadFragment$UploadElement {
}
