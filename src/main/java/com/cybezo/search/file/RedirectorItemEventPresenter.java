/*
 * Adds two folder menu actions, viewing collaboration members and viewing feeds, which open the
 * folder's detail page on the matching tab. Actions are matched by comparing the localized label
 * against string resources, and every other action or item type is passed to the base processor.
 */
package com.cybezo.search.file;

import com.cybezo.CybezoRedirector;
import com.cybezo.folderlist.callback.IItemEventUpdate;
import com.cybezo.folderlist.common.ItemEventProcesser;
import com.cybezo.folderlist.folderpage.folderdetail.FolderDetailFragment;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.xmut.R;

public class RedirectorItemEventPresenter extends ItemEventProcesser {

    public RedirectorItemEventPresenter(BasePageInterface pageInterface, IItemEventUpdate itemEventUpdate) {
        super(pageInterface, itemEventUpdate);
    }

    @Override
    public boolean handleMenuAction(BaseItem item, String value) {
        // Only folders get the two extra actions. Files, and folders with any other label, go on
        // to the base handler.
        if (item instanceof FolderItem) {
            if (getString(R.string.check_collaboration_members).equals(value)) {
                CybezoRedirector.gotoSpaceLocation(getContext(), new SpaceLocation((FolderItem) item), FolderDetailFragment.TAG.collab.name());
                return true;
            } else if (getString(R.string.see_feeds).equals(value)) {
                CybezoRedirector.gotoSpaceLocation(getContext(), new SpaceLocation((FolderItem) item), FolderDetailFragment.TAG.feed.name());
                return true;
            }
        }
        return super.handleMenuAction(item, value);
    }
}
