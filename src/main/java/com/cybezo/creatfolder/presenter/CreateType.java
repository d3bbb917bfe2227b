package com.cybezo.creatfolder.presenter;

/**
 * What the create page makes: a folder, a yiqixie document or a yiqixie sheet.
 */
public enum CreateType {
    newFolder, ydoc, yxls
}
