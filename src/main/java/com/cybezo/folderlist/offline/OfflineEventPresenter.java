/*
 * Starts, cancels and refreshes offline downloads of files, and reports their progress through an
 * IOfflineEventView and toasts. addOffline and addItemsOffline check the items, save the file
 * record, register a per-file state listener tied to the page's lifecycle, and start the download.
 * The listener turns each state change into a view callback. cancelOffline deletes the stored
 * offline record and cancels the download in a background task. updateItem fetches the server's
 * copy and, when the version differs, chains a cancel and then a fresh add, while handleMenuAction
 * routes menu action strings to these operations.
 */
package com.cybezo.folderlist.offline;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;

import com.cybezo.coredata.FileFolderService;
import com.cybezo.coredata.OfflineItemService;
import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.dialog.toast.ToastType;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderlist.common.ItemOperatorHelper;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.transfer.OfflineItem;
import com.cybezo.model.transfer.PreviewRecord;
import com.cybezo.network.NetworkException;
import com.cybezo.network.helper.BasePreviewHelper;
import com.cybezo.network.helper.OfflineHelper;
import com.cybezo.network.helper.listener.OnTransferStateChangeListener;
import com.cybezo.xmut.R;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import taskpoll.execute.TaskBuilder;

public class OfflineEventPresenter extends BaseEventPresenter {
    IOfflineEventView view;

    public OfflineEventPresenter(BasePageInterface pageInterface, IOfflineEventView view) {
        super(pageInterface);
        this.view = view;
    }

    /**
     * Cancels the preview record that the offline helper holds for this file under its category;
     * if no record exists, nothing happens.
     */
    private void cancelPreview(FileItem fileItem) {
        PreviewRecord historyItem = OfflineHelper.getInstance().findRecord(fileItem, BasePreviewHelper.getCategory(fileItem));
        if (historyItem != null) {
            historyItem.onCancel();
        }
    }

    public void cancelOffline(final FileItem fileItem) {
        cancelOffline(fileItem, null);
    }

    /**
     * then runs on the UI thread once the cancel is done.
     */
    private void cancelOffline(final FileItem fileItem, final Runnable then) {
        cancelPreview(fileItem);
        // The stored record is looked up on the calling thread, before the task runs, and it is
        // passed to onOfflineCancel even when it is null because the file was never offline.
        final OfflineItem offlineItem = OfflineItemService.getInstance().findByFileId(fileItem.getItemId());
        TaskBuilder.getInstance().execute(new Callable<String>() {
            @Override
            public String call() throws Exception {
                if (offlineItem != null) {
                    OfflineItemService.getInstance().deleteById(offlineItem.file_id);
                }
                if (fileItem != null) {
                    OfflineHelper.getInstance().cancelDownload(fileItem);
                    FileFolderService.getInstance().saveFileItems(null, Arrays.asList(fileItem));
                }
                view.onOfflineCancel(offlineItem);
                if (then != null) {
                    getPageInterface().runOnUiThread(then);
                }
                return null;
            }
        });
    }

    public void cancelOffline(List<FileItem> fileItems) {
        // Each file is cancelled separately, with its own background task and its own
        // onOfflineCancel call.
        for (FileItem fileItem : fileItems) {
            cancelOffline(fileItem);
        }
    }

    public void addOffline(final FileItem fileItem, final boolean isRecursiveloaded) {
        // A file whose preview category is other is refused with a toast before anything is saved
        // or downloaded.
        if (fileItem.getPreview_category().equals(PreviewType.Category.other.name())) {
            getPageInterface().showToast(getString(R.string.unsupported_preview_type), ToastType.info);
            return;
        }
        final Context context = getContext();
        // The file item is saved before the has-offline-file check, so it is stored even when the
        // method returns early there.
        FileFolderService.getInstance().saveFileItem(fileItem);
        if (OfflineHelper.hasOfflineFile(fileItem)) {
            MessageToast.show(context, context.getString(R.string.file_offline_going_and_wait));
            return;
        }
        // Read before the download starts, this records whether the file already had an offline
        // record; it suppresses the added toast and the second success callback below.
        final boolean wasOffline = OfflineItemService.getInstance().exists(fileItem.id);
        final OnTransferStateChangeListener<OfflineItem> listener = new OnTransferStateChangeListener<OfflineItem>() {
            @Override
            public void onStateChanged(OfflineItem offlineItem, Object old, Object current) {
                // Events that arrive once the view field is null are ignored.
                if (OfflineEventPresenter.this.view == null) {
                    return;
                }
                Context context = getContext();
                if (offlineItem.getState().equals(PreviewRecord.State.start)) {
                    view.onOfflineStart(offlineItem);
                    if (!wasOffline && !isRecursiveloaded) {
                        MessageToast.show(context, context.getString(R.string.has_add_to_offline_list));
                    }
                } else if (offlineItem.getState().equals(PreviewRecord.State.success)) {
                    view.onOfflineSuccess(offlineItem, wasOffline);
                    // For a file that was not offline before, the view gets a second success call
                    // after the first one, with the record reread from the store and wasOffline
                    // false.
                    if (!wasOffline && view != null) {
                        view.onOfflineSuccess(OfflineItemService.getInstance().findByFileId(fileItem.id), false);
                    }
                    MessageToast.show(getContext(), getString(R.string.offline_success));
                } else if (offlineItem.getState().equals(PreviewRecord.State.cancel)) {
                    view.onOfflineCancel(offlineItem);
                } else if (offlineItem.getState().equals(PreviewRecord.State.fault)) {
                    view.onOfflineFault(offlineItem, offlineItem.getException());
                }
            }
        };
        // The listener is registered before startOfflineDownload, so state changes raised as the
        // download starts reach it.
        OfflineHelper.getInstance().getUpdater().addListener(fileItem, listener);
        // The listener goes with the page it tells.
        ((LifecycleOwner) getPageInterface()).getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    OfflineHelper.getInstance().getUpdater().removeListener(listener);
                }
            }
        });
        OfflineHelper.getInstance().startOfflineDownload(fileItem);
    }

    public boolean handleMenuAction(BaseItem entity, String action) {
        // Each of the three matching actions returns true even when entity is not a FileItem, so
        // the action counts as handled; any other action returns false.
        if (getString(R.string.downloaded_files_tolocal).equals(action)) {
            if (entity instanceof FileItem) {
                // addOffline receives a fresh FileItem filled from entity by update, not entity
                // itself.
                FileItem fileItem = new FileItem();
                fileItem.update(entity);
                addOffline(fileItem, false);
            }
            return true;
        } else if (getString(R.string.cancel_offline).equals(action)) {
            if (entity instanceof FileItem) {
                cancelOffline((FileItem) entity);
            }
            return true;
        } else if (getString(R.string.update).equals(action)) {
            if (entity instanceof FileItem) {
                updateItem((FileItem) entity);
            }
            return true;
        }
        return false;
    }

    /**
     * Only a NetworkException of type too_large is handled here, with an info toast and a true
     * result; any other exception returns false, leaving it to the caller.
     */
    public boolean handleNetworkError(Exception ex) {
        if (ex instanceof NetworkException) {
            NetworkException networkException = (NetworkException) ex;
            if (NetworkException.NetExcep.too_large.equals(networkException.getExceptionType())) {
                getPageInterface().showToast(getString(R.string.too_large_to_offline), ToastType.info);
                return true;
            }
        }
        return false;
    }

    public boolean addItemsOffline(List<BaseItem> fileItems) {
        Context context = getContext();
        // Ids are gathered for every item, folders included, and are used by the existing-offline
        // check below.
        Long[] itemIds = new Long[fileItems.size()];
        boolean containFolder = false;
        for (int i = 0; i < fileItems.size(); i++) {
            BaseItem item = fileItems.get(i);
            if (item.isFolder()) {
                containFolder = true;
            }
            itemIds[i] = item.getItemId();
        }
        // The checks run in a fixed order, and the first one that fails shows its toast and
        // returns false with nothing added. For example, with two files where one has category
        // other, the method fails here and neither file is downloaded.
        for (BaseItem item : fileItems) {
            if (item instanceof FileItem && ((FileItem) item).getPreview_category().equals(PreviewType.Category.other.name())) {
                MessageToast.show(context, getString(R.string.unsupported_preview_type));
                return false;
            }
        }

        if (containFolder) {
            MessageToast.show(context, getString(R.string.contain_object_cant_offline));
            return false;
        }

        if (!PermissionsManager.allFilesPreviewable(fileItems)) {
            MessageToast.show(getContext(), getString(R.string.permission_not_allow_operate_tip));
            return false;
        }

        if (!PermissionsManager.canPreviewItems(fileItems)) {
            MessageToast.show(getContext(), getString(R.string.contain_object_cant_offline));
            return false;
        }

        if (OfflineItemService.getInstance().existsByIds(itemIds)) {
            MessageToast.show(context, getString(R.string.not_support_offline_file_that_offlined));
            return false;
        }

        // Once every check has passed, each FileItem gets its own addOffline call and listener;
        // other BaseItem types are skipped.
        for (BaseItem item : fileItems) {
            if (item instanceof FileItem) {
                addOffline((FileItem) item, false);
            }
        }
        return true;
    }

    public void updateItem(final FileItem fileItem) {
        ItemOperatorHelper.getInstance(getContext()).fetchItemInfo(fileItem.getItemId(), new ItemOperatorHelper.OnItemOperatorCallback<BaseItem>() {
            @Override
            public void onFailure(NetworkException exception) {

            }

            @Override
            public void onSuccess(BaseItem result) {
                // A null result is ignored; otherwise the fetched version is compared with the
                // local item's version.
                if (result != null) {
                    final FileItem newFileItem = (FileItem) result;
                    // A changed version replaces the offline copy: the old download is cancelled,
                    // then, the cancel done (it drops the file's record and download), the new
                    // item is added with needUpdate set.
                    if (newFileItem.getVersion() != fileItem.getVersion()) {
                        newFileItem.setNeedUpdate(true);
                        cancelOffline(fileItem, new Runnable() {
                            @Override
                            public void run() {
                                addOffline(newFileItem, false);
                            }
                        });
                    } else {
                        // When the version is unchanged, a latest-version toast is posted to the
                        // UI thread instead.
                        getPageInterface().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageToast.show(getContext(), getString(R.string.has_been_latest_version));
                            }
                        });
                    }
                }
            }
        });
    }

}
