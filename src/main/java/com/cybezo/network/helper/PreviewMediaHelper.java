/*
 * Finds where a file's audio or video plays from: a stored offline item of the same version, or a
 * representation requested through RepretationManager on a one-thread executer. Results for a
 * stored item reach callers through a per-file callback map that callers fill with putCallback and
 * clear with removeCallback. loadMedia and loadMediaVersion call the callback's onOfflineItem
 * directly when the stored copy fits, and otherwise request a preview or a version.
 * loadMediaWithSize always requests by size.
 */
package com.cybezo.network.helper;

import com.cybezo.coredata.OfflineItemService;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.transfer.OfflineItem;
import com.cybezo.network.repretation.RepretationManager;

import java.util.HashMap;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.TaskExecuter;

public class PreviewMediaHelper {
    static PreviewMediaHelper instance = new PreviewMediaHelper();
    private TaskExecuter taskExecuter = TaskBuilder.newExecuter(1);
    private RepretationManager repretationManager;

    /**
     * One callback per FileItem; lookups rely on FileItem's equals and hashCode.
     */
    HashMap<FileItem, PreviewMediaHelper$GetMediaStateCallback> callbacks = new HashMap<>();

    private PreviewMediaHelper() {
        repretationManager = new RepretationManager(taskExecuter);
    }

    public static PreviewMediaHelper getInstance() {
        return instance;
    }

    public static void removeCallback(FileItem fileItem) {
        instance.callbacks.remove(fileItem);
    }

    /**
     * A later call for the same file replaces the earlier callback.
     */
    public static void putCallback(FileItem fileItem, PreviewMediaHelper$GetMediaStateCallback callbacks) {
        if (instance.callbacks.containsKey(fileItem)) {
            instance.callbacks.remove(fileItem);
        }
        instance.callbacks.put(fileItem, callbacks);
    }

    public static PreviewType.Category getMediaCategory(FileItem fileItem) {
        // Any file not recognized as audio is treated as video.
        return CybezoFileCache.isAudio(fileItem) ? PreviewType.Category.audio : PreviewType.Category.video;
    }

    public void loadMediaWithSize(FileItem fileItem, final long sizeLevel) {
        repretationManager.requestByFileId(fileItem, getMediaCategory(fileItem), sizeLevel,
                new SizeRequestListener(this));
    }

    public void loadMediaVersion(final FileItem fileItem, final DataTypes.FileVersion version) {
        OfflineItem offlineItem = OfflineItemService.getInstance().findByFileId(fileItem.getItemId());
        // Compares the file's current version key with the requested version's key, not with the
        // stored item's. On a match, the callback gets the stored item, which is null when the
        // file has no offline item.
        if (fileItem != null && fileItem.getFile_version_key().equals(version.file_version_key)) {
            PreviewMediaHelper$GetMediaStateCallback callback = callbacks.get(fileItem);
            // Without a registered callback, the result is dropped and no request is made.
            if (callback != null) {
                callback.onOfflineItem(fileItem, offlineItem);
            }
        } else {
            repretationManager.requestByVersion(fileItem, getMediaCategory(fileItem), version, new PreviewMediaHelper$MyRepretationStateListener());
        }
    }

    public void loadMedia(final FileItem fileItem) {
        OfflineItem offlineItem = OfflineItemService.getInstance().findByFileId(fileItem.getItemId());
        // The stored copy is used only when its version key equals the file's current one. A
        // missing or older copy leads to a preview request.
        if (offlineItem != null && offlineItem.file_version_key.equals(fileItem.getFile_version_key())) {
            PreviewMediaHelper$GetMediaStateCallback callback = callbacks.get(fileItem);
            if (callback != null) {
                callback.onOfflineItem(fileItem, offlineItem);
            }
        } else {
            repretationManager.requestPreview(fileItem, getMediaCategory(fileItem),
                    false, new PreviewMediaHelper$MyRepretationStateListener());
        }
    }


    /**
     * The listener of a media request by size.
     */
    static class SizeRequestListener extends PreviewMediaHelper$MyRepretationStateListener {
        final PreviewMediaHelper helper;

        SizeRequestListener(PreviewMediaHelper helper) {
            this.helper = helper;
        }
    }
}
