/*
 * Checks whether a previewed file has a newer server version and, when it does, downloads it for
 * offline use before telling the page. updateItem reports loading, fetches fresh item info,
 * compares version keys, and either reports no update or registers a transfer listener and starts
 * the download. The listener's outcome either updates and saves the shown item or reports that it
 * changed.
 */
package com.cybezo.preview.processor;

import android.content.Context;

import com.cybezo.coredata.FileFolderService;
import com.cybezo.coredata.OfflineItemService;
import com.cybezo.folderlist.common.ItemOperatorHelper;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.transfer.BaseState;
import com.cybezo.model.transfer.OfflineItem;
import com.cybezo.model.transfer.PreviewRecord;
import com.cybezo.network.NetworkException;
import com.cybezo.network.helper.OfflineHelper;
import com.cybezo.network.helper.listener.OnTransferStateChangeListener;

public class UpdateEventPresenter extends BaseEventPresenter {
    private Context context;

    OnPageItemUpdateListener listener;

    public UpdateEventPresenter(BasePageInterface pageInterface, OnPageItemUpdateListener listener) {
        super(pageInterface);
        this.listener = listener;
        context = pageInterface.getContext();
    }

    public void updateItem(final FileItem item, FileItem dbItem) {
        // The page is told the item is loading before the request; the callbacks below usually end
        // it with onItemUpdated or onItemChanged.
        listener.onItemLoading(item);
        ItemOperatorHelper.getInstance(context).fetchItemInfo(item.id, new ItemOperatorHelper.OnItemOperatorCallback<FileItem>() {

            @Override
            public void onSuccess(final FileItem newItem) {
                OfflineItem dbOfflineItem = OfflineItemService.getInstance().findByFileId(newItem.id);
                // With an offline record its version key is compared with the server's, otherwise
                // the shown item's key is; e.g. an offline record and server both at the same key
                // mean no update even if the shown item is older.
                if ((dbOfflineItem != null && newItem.getFile_version_key().equals(dbOfflineItem.file_version_key)) ||
                        (dbOfflineItem == null && item.getFile_version_key().equals(newItem.getFile_version_key()))) {
                    listener.onItemUpdated(item, false);
                } else {
                    try {
                        // The listener is registered before the download starts so no state change
                        // is missed.
                        OfflineHelper.getInstance().getUpdater().addListener(newItem, new OnTransferStateChangeListener<OfflineItem>() {
                            @Override
                            public void onStateChanged(OfflineItem offlineItem, Object speed, Object other) {
                                // Only success copies the new data into the shown item and saves
                                // it; both fault states report a change without updating, and
                                // other states are ignored.
                                if (offlineItem.state.equals(BaseState.success)) {
                                    item.update(newItem);
                                    FileFolderService.getInstance().saveItem((BaseItem) item);
                                    listener.onItemUpdated(item, true);

                                } else if (offlineItem.state.equals(BaseState.fault)) {
                                    listener.onItemChanged(item);
                                } else if (offlineItem.state.equals(PreviewRecord.State.repretation_fault)) {
                                    listener.onItemChanged(item);
                                }
                            }
                        });
                        OfflineHelper.getInstance().startOfflineDownload(newItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure registering or starting the download falls back to reporting a
                        // change.
                        listener.onItemChanged(item);
                    }
                }
            }

            @Override
            public void onFailure(NetworkException exception) {
                // A failed info request also reports a change, leaving the item as it was.
                listener.onItemChanged(item);
            }
        });
    }
}
