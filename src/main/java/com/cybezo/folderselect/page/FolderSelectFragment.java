/*
 * Lists one location in the picker and is the base for the top-level pages, which replace the
 * folder id, fetch, location and rights. onCreate builds a FolderDataObtainer for getFolderId()
 * and getSpaceType(); it fetches through this class's fetchItems, reads its cache from
 * FileFolderService, and fills the list adapter on the UI thread. A tapped folder opens another
 * page for that folder, and any other item goes to the host activity, which must implement
 * ItemSelecterManagerInterface. New folders are made through CreateFolderPresenter and then
 * trigger a reload.
 */
package com.cybezo.folderselect.page;

import adapterdelegates.AdapterDelegate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cybezo.FragmentRedirector;
import com.cybezo.coredata.FileFolderService;
import com.cybezo.creatfolder.presenter.CreateFolderPresenter;
import com.cybezo.creatfolder.presenter.CreateType;
import com.cybezo.creatfolder.presenter.SimpleCreateItemInterface;
import com.cybezo.folderlist.adapters.FileListAdapterNew;
import com.cybezo.folderlist.adapters.delegates.FileItemDelegate;
import com.cybezo.folderlist.common.FileListNewFragment;
import com.cybezo.folderlist.common.FolderDataObtainer;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.folderselect.file.ItemSelecterManagerInterface;
import com.cybezo.folderselect.folder.FolderSelecterPageInterface;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.permission.SpacePermission;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder's content in the picker (the folder in "ItemInfo"): a folder tapped opens its content,
 * an item tapped goes to the picker host. The items may be put in this folder as its rights allow.
 */
public class FolderSelectFragment extends FileListNewFragment implements FolderSelecterPageInterface, SimpleCreateItemInterface {
    /**
     * Made in onCreate from the folder id and space at that moment; loadData uses it, so loading
     * must not start before onCreate.
     */
    FolderDataObtainer dataObtainer;
    CreateFolderPresenter createFolderPresenter;

    /**
     * Read from the arguments on each call; each of the four top-level subclasses overrides every
     * getter that reads it, so those pages need no ItemInfo.
     */
    protected FolderItem getFolderItem() {
        return (FolderItem) getArguments().getSerializable("ItemInfo");
    }

    protected long getFolderId() {
        return getFolderItem().id;
    }

    /**
     * The folder's items from the server.
     */
    protected DataTypes.BaseItems fetchItems(long folderId, String orderBy, int start, int limit) throws NetworkException {
        // The personal page keeps this fetch and lists folder 0 through it.
        return NetEngine.request(FileFolderApi.getFolderItems(folderId, orderBy, start, limit)).execute();
    }

    @Override
    public SpaceLocation getSpaceLocation() {
        // The space comes from the folder's full_space, which a tap fills in when it is missing.
        return new SpaceLocation(getFolderItem());
    }

    @Override
    public SpaceType getSpaceType() {
        return getFolderItem().full_space;
    }

    @Override
    public String getLocationName() {
        return getFolderItem().name;
    }

    @Override
    public SpacePermission[] getSpacePermissions() {
        // Inside a folder, the folder's own item rights decide instead.
        return null;
    }

    @Override
    public Permissions[] getFolderPermissions() {
        // Parsed from the folder item on every call.
        return getFolderItem().parsePermissions();
    }

    @Override
    public void createNewFolder(boolean animation) {
        // The folder goes into this page's location; the presenter reports back through
        // onFolderCreated. The animation flag is not used.
        createFolderPresenter.create(getSpaceLocation(), CreateType.newFolder);
    }

    @Override
    public void onFolderCreated(FolderItem folderItem, SpaceLocation spaceLocation) {
        // A full reload brings the new folder into the list.
        loadData(false, null);
    }

    @Override
    public void onFileCreated(FileItem fileItem, SpaceLocation spaceLocation, CreateType createType) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed to the presenter.
        createFolderPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built before the obtainer; it takes this fragment in both roles.
        createFolderPresenter = new CreateFolderPresenter(this, this);
        // getFolderId() and getSpaceType() are read once here through the subclass overrides, so
        // their arguments must already be set at onCreate.
        dataObtainer = new FolderDataObtainer(this, getFolderId(), getSpaceType()) {
            @Override
            protected DataTypes.BaseItems fetchItems(long folderId, String orderBy, int start, int limit) throws NetworkException {
                // Routes the obtainer's fetch to whichever fetchItems the subclass defines.
                return FolderSelectFragment.this.fetchItems(folderId, orderBy, start, limit);
            }

            @Override
            public List loadCache() {
                // The cache is keyed by folder id and the space's db type, so folder 0 of two
                // different spaces stays apart.
                return FileFolderService.getInstance().queryItems(folderId, spaceType.getDbType());
            }

            @Override
            public void onDataReceived(final List<BaseItem> items, boolean isNetData) {
                // The obtainer may deliver data off the UI thread, so the adapter is updated in a
                // posted runnable.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listAdapter.setItems(items, true);
                    }
                });
            }

            @Override
            public void onLoadFinished(boolean isSuccess, boolean removeBlock, List<BaseItem> data) {
                // Passes on whether the load succeeded and whether the adapter now has no items.
                onLoadComplete(isSuccess, listAdapter.isEmpty());
            }
        };
    }

    /**
     * The picker's lists have no search row.
     */
    @Override
    protected FileListAdapterNew createAdapter() {
        return new FileListAdapterNew(getActivity(), false);
    }

    @Override
    protected void addAdapterDelegates(ArrayList<AdapterDelegate> delegates) {
        FileItemDelegate fileDelegate = new FileItemDelegate(getActivity());
        fileDelegate.setItemClickListener(new FileItemDelegate.OnItemClickListener() {
            @Override
            public void onItemClick(BaseItem item, View view, int position) {
                if (item instanceof FolderItem) {
                    FolderItem folder = (FolderItem) item;
                    // A folder lies in the space of the page listing it.
                    if (folder.full_space == null) {
                        folder.full_space = getSpaceType();
                    }
                    // The folder item itself is passed, with full_space filled in, so the new
                    // page's space and cache key are this space's.
                    FragmentRedirector.openFolderDetail(FolderSelectFragment.this, folder);
                } else {
                    ((ItemSelecterManagerInterface) getActivity()).onItemClick(item, view);
                }
            }
        });
        // This delegate is the only one added, so it draws both files and folders.
        delegates.add(fileDelegate);
    }

    @Override
    public void loadData(boolean refresh, Bundle data) {
        if (refresh) {
            // Only a refresh shows the loading state; either way the same request is made, and
            // data is not used.
            folderListView.setIsLoading(true);
        }
        dataObtainer.requestData(true, false);
    }
}
