/*
 * Wires the personal-space list together in onCreate. An ItemEventProcesser, carrying bookmark,
 * copy/move and offline presenters, handles clicks, menus and activity results. A
 * FolderDataObtainer subclass fetches the folder's items through fetchItems and stores server
 * results in FileFolderService. An upload listener inserts freshly uploaded files. List changes go
 * through listAdapter, followed by onLoadComplete wherever rows may appear or vanish, so the empty
 * state follows the list. The protected getters fix the folder, space, title and location, so a
 * subclass overriding them reuses the whole page for another folder.
 */
package com.cybezo.folderlist.folderpage;

import adapterdelegates.AdapterDelegate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cybezo.FragmentRedirector;
import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.actionbar.actions.Action;
import com.cybezo.actionbar.actions.ActionIconBeen;
import com.cybezo.actionbar.listener.OnActionIconClickListener;
import com.cybezo.common.MenuItemBean;
import com.cybezo.copymove.ItemCopyMoveEventProcessor;
import com.cybezo.coredata.FileFolderService;
import com.cybezo.dialog.SlidingMenuFactory;
import com.cybezo.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.folderlist.adapters.delegates.FileItemDelegate;
import com.cybezo.folderlist.adapters.element.SearchElementDelegate;
import com.cybezo.folderlist.callback.IItemEventUpdate;
import com.cybezo.folderlist.common.FileListNewFragment;
import com.cybezo.folderlist.common.FolderDataObtainer;
import com.cybezo.folderlist.common.ItemEventProcesser;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.folderlist.offline.IOfflineEventView;
import com.cybezo.folderlist.offline.OfflineEventPresenter;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.transfer.BaseState;
import com.cybezo.model.transfer.OfflineItem;
import com.cybezo.model.transfer.UploadRecord;
import com.cybezo.network.NetworkException;
import com.cybezo.network.helper.UploadItemHelper;
import com.cybezo.network.helper.listener.OnTransferStateChangeListener;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.workbench.bookmark.BookMarkPresenter;
import com.cybezo.workbench.bookmark.view.IBookMarkView;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user's personal space: the items of its top folder (id 0), cached and from the server. A
 * folder opens its detail page, a file goes to its preview, the more button shows the item's
 * menu, whose entries it acts on as the collaboration space's page does, the plus button what can
 * be added here; items made or changed elsewhere show at once, a row redraws when its mark or
 * offline copy changes, a deleted one leaves the list.
 */
public class PersonalFolderFragment extends FileListNewFragment implements IItemEventUpdate, IBookMarkView, IOfflineEventView {
    /**
     * Set in onCreate, before any row click, add-menu entry or activity result can reach it.
     */
    public ItemEventProcesser itemEventProcesser;
    /**
     * Built in onCreate and used by loadData, so onCreate must have run before the page becomes
     * visible.
     */
    FolderDataObtainer dataObtainer;

    protected long getFolderId() {
        return 0;
    }

    protected SpaceType getSpaceType() {
        return new SpaceType(SpaceType.Type.personal_space);
    }

    protected String getTitle() {
        return getString(R.string.personal_space);
    }

    protected SpaceLocation getSpaceLocation() {
        return new SpaceLocation(getSpaceType());
    }

    /**
     * Runs synchronously through execute(), so it may only be called off the UI thread. Here it is
     * called from the obtainer's obtainData, with orderBy null, start 0 and limit -1.
     */
    protected DataTypes.BaseItems fetchItems(long folderId, String orderBy, int start, int limit) throws NetworkException {
        return NetEngine.request(FileFolderApi.getFolderItems(folderId, orderBy, start, limit)).execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The processor exists before its presenters are attached, and all of this is done before
        // dataObtainer is built, so any load result already finds them in place.
        itemEventProcesser = new ItemEventProcesser(this, this);
        itemEventProcesser.setBookMarkPresenter(new BookMarkPresenter(this, this));
        itemEventProcesser.setItemCopyMoveProcessor(new ItemCopyMoveEventProcessor(this));
        itemEventProcesser.setOfflineEventPresenter(new OfflineEventPresenter(this, this));
        // The field added here is assigned by its initializer at construction, so it is already
        // non-null; onDestroy removes it again.
        UploadItemHelper.getUpdater().addListener(uploadListener);
        dataObtainer = new FolderDataObtainer(this, getFolderId(), getSpaceType()) {
            @Override
            protected DataTypes.BaseItems fetchItems(long folderId, String orderBy, int start, int limit) throws NetworkException {
                return PersonalFolderFragment.this.fetchItems(folderId, orderBy, start, limit);
            }

            @Override
            public List loadCache() {
                // Cached rows are looked up by this folder's id and its space, the same space that
                // saveItems below writes with.
                return FileFolderService.getInstance().queryItems(folderId, spaceType.getDbType());
            }

            @Override
            public void onDataReceived(final List<BaseItem> items, boolean isNetData) {
                // Only server results are written back; on the cache pass the rows were just read
                // from the cache.
                if (isNetData) {
                    FileFolderService.getInstance().saveItems(items, spaceType);
                }
                // The adapter is changed on the UI thread because the obtainer delivers data from
                // its loading thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listAdapter.setItems(items, true);
                    }
                });
            }

            @Override
            public void onLoadFinished(boolean isSuccess, boolean removeBlock, List<BaseItem> data) {
                // Emptiness comes from the adapter, not from data. For example, when the server
                // call fails (data null) but cached rows were shown, the empty page stays hidden.
                onLoadComplete(isSuccess, listAdapter.isEmpty());
            }
        };
    }

    /**
     * A file uploaded into this folder while the page is open shows at once.
     */
    private final OnTransferStateChangeListener<UploadRecord> uploadListener = new OnTransferStateChangeListener<UploadRecord>() {
        @Override
        public void onStateChanged(final UploadRecord record, Object state, Object data) {
            // Lets through only finished uploads that returned a file and target this page's
            // folder; for this page that means folder_id 0.
            if (BaseState.success.equals(state) && record.fileItem != null && record.folder_id == getFolderId()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A new version of a listed file only redraws its row.
                        if (listAdapter.getItems().contains(record.fileItem)) {
                            onItemsUpdated(record.fileItem);
                        } else {
                            onItemsAdded(record.fileItem);
                        }
                    }
                });
            }
        }
    };

    @Override
    public void onDestroy() {
        // Balances the addListener in onCreate; without it, the updater would keep calling into
        // this destroyed page.
        UploadItemHelper.getUpdater().removeListener(uploadListener);
        super.onDestroy();
    }

    @Override
    public void setupActionLayout(ActionLayoutManager layoutManager) {
        if (layoutManager != null) {
            // With a null layout manager no action bar is set. The single plus action opens the
            // add menu whatever icon reports the click.
            layoutManager.setParams(ActionLayoutManager.Params.builder().setTitle(getTitle())
                    .addAction(new ActionIconBeen(R.drawable.vector_action_plus, Action.add, "plus"))
                    .setActionIconClickListener(new OnActionIconClickListener() {
                        @Override
                        public void onActionIconClick(View v, ActionIconBeen action) {
                            showAddMenu();
                        }
                    }).build());
        }
    }

    final void showAddMenu() {
        // The menu is built for this page's space location, and a tapped entry is dispatched by
        // its text, so the menu and handleUploadMenu must agree on those strings.
        BottomSlidingNewDialog dialog = new SlidingMenuFactory(getActivity()).createAddMenu(getSpaceLocation());
        dialog.setOnMenuItemClickListener(new MenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItemBean item, View v, int position) {
                itemEventProcesser.handleUploadMenu(getSpaceLocation(), item.text);
            }
        });
        dialog.showDialog(getBaseActivity(), "folder_plus");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        itemEventProcesser.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemsUpdated(BaseItem... items) {
        // Updates only redraw rows and leave the empty state as it is, since the row count does
        // not change.
        for (BaseItem item : items) {
            listAdapter.refreshItem(item);
        }
    }

    @Override
    public void onItemsAdded(BaseItem... items) {
        for (BaseItem item : items) {
            listAdapter.addItemToTop(item);
        }
        // Clears any loading or empty state once the new rows are in, since the list may have been
        // empty before.
        onLoadComplete(true, listAdapter.isEmpty());
    }

    @Override
    protected void addAdapterDelegates(ArrayList<AdapterDelegate> delegates) {
        FileItemDelegate fileDelegate = new FileItemDelegate(getActivity());
        fileDelegate.setItemClickListener(new FileItemDelegate.OnItemClickListener() {
            @Override
            public void onItemClick(BaseItem item, View view, int position) {
                itemEventProcesser.onItemClicked(view, position, item);
            }
        });
        fileDelegate.setSwipeMenuListener(new FileItemDelegate.OnItemMenuClickListener() {
            @Override
            public void onItemMenuClick(BaseItem item, View v) {
                itemEventProcesser.previewItem(item);
            }
        });
        delegates.add(fileDelegate);
        SearchElementDelegate searchDelegate = new SearchElementDelegate(getActivity());
        searchDelegate.setClickListener(new SearchElementDelegate.ClickListener() {
            @Override
            public void onSearchClick() {
                FragmentRedirector.openSearch(PersonalFolderFragment.this);
            }
        });
        // createContentView adds both delegates to the adapter, in this order.
        delegates.add(searchDelegate);
    }

    @Override
    public void loadData(boolean refresh, Bundle data) {
        // The loading state shows only when refresh is set. Otherwise the current rows stay on
        // screen while the server is asked again.
        if (refresh) {
            folderListView.setIsLoading(true);
        }
        // The server is always asked, and the cache is read first only when refresh is set. For
        // example, a visible page with no saved state calls requestData(true, true), so cache rows
        // come first and then the server's; with a saved Bundle it calls requestData(true, false).
        dataObtainer.requestData(true, refresh);
    }

    @Override
    public void onItemsDeleted(final BaseItem... items) {
        // Posted to the UI thread so callers on any thread are served; the empty state is
        // recomputed after the rows are removed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listAdapter.removeItems(Arrays.asList(items));
                onLoadComplete(true, listAdapter.isEmpty());
            }
        });
    }

    @Override
    public void onBookmarkStateChanged(IBookMarkBean bean, boolean isSuccess) {
        // Only beans that are list items have a row to redraw; other bookmark targets are ignored.
        if (bean instanceof BaseItem) {
            listAdapter.refreshItem((BaseItem) bean);
        }
    }

    /**
     * Offline callbacks are posted to the UI thread, where a null item is skipped and the row
     * redrawn is that of the offline copy's file item.
     */
    private void refreshRow(final OfflineItem offlineItem) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (offlineItem != null) {
                    listAdapter.refreshItem(offlineItem.getFileItem());
                }
            }
        });
    }

    @Override
    public void onOfflineStart(OfflineItem offlineItem) {
        refreshRow(offlineItem);
    }

    @Override
    public void onOfflineFault(OfflineItem offlineItem, Exception e) {
        refreshRow(offlineItem);
    }

    @Override
    public void onOfflineSuccess(OfflineItem offlineItem, boolean wasOffline) {
        refreshRow(offlineItem);
    }

    @Override
    public void onOfflineCancel(OfflineItem offlineItem) {
        refreshRow(offlineItem);
    }
}
