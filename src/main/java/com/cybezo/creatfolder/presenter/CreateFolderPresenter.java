/*
 * Starts CreateFolderActivity with a location and a CreateType under request code 39, and reads
 * the answer back when the host page forwards its onActivityResult here. The item made is taken
 * from the result's extras, and its class picks the callback method: a FolderItem goes to
 * onFolderCreated and a FileItem to onFileCreated. The location and create type passed on come
 * from the result intent, not from the values create was called with.
 */
package com.cybezo.creatfolder.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cybezo.creatfolder.CreateFolderActivity;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;

/**
 * Opens the create page for a folder or a yiqixie document in a location, and hands what it made
 * (ItemInfo in its result) to the callback.
 */
public class CreateFolderPresenter extends BaseEventPresenter {
    /**
     * onActivityResult claims only results that carry this code and leaves every other code to the
     * caller.
     */
    private static final int REQUEST_CREATE = 39;
    private final SimpleCreateItemInterface callback;

    public CreateFolderPresenter(BasePageInterface pageInterface, SimpleCreateItemInterface callback) {
        super(pageInterface);
        this.callback = callback;
    }

    public void create(SpaceLocation location, CreateType type) {
        Intent intent = new Intent(getContext(), CreateFolderActivity.class);
        intent.putExtra("spaceLocation", location);
        intent.putExtra("create_type", type);
        getPageInterface().startActivityForResult(intent, REQUEST_CREATE);
    }

    public BaseItem getCreatedItem(Bundle bundle) {
        // A null bundle gives null, and so does a bundle without the key, so the caller's
        // instanceof checks skip both cases.
        return bundle == null ? null : (BaseItem) bundle.getSerializable("ItemInfo");
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CREATE) {
            return false;
        }
        // A cancelled page, or one that returns no data, reaches no callback but is still reported
        // as handled.
        if (resultCode == Activity.RESULT_OK && data != null) {
            BaseItem item = getCreatedItem(data.getExtras());
            SpaceLocation location = (SpaceLocation) data.getSerializableExtra("spaceLocation");
            // Any item that is neither a folder nor a file is dropped silently.
            if (item instanceof FolderItem) {
                callback.onFolderCreated((FolderItem) item, location);
            } else if (item instanceof FileItem) {
                callback.onFileCreated((FileItem) item, location, (CreateType) data.getSerializableExtra("create_type"));
            }
        }
        // True tells the caller that the result was this presenter's, even when nothing was
        // created.
        return true;
    }
}
