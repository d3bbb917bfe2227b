package com.cybezo.folderlist.folderpage.folderdetail;

/**
 * The folder detail page's tabs, named in folder_detail_default_type to open it on one of them.
 * The page itself comes with the folder detail area.
 */
public class FolderDetailFragment {
    public enum TAG {
        collab, feed
    }
}
