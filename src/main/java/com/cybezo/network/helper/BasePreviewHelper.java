package com.cybezo.network.helper;

import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.transfer.PreviewRecord;
import com.cybezo.network.repretation.RepretationStateEnum;
import com.cybezo.network.repretation.RepretationStateEvent;
import com.network.fransfer.download.Downloader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;

/**
 * Base of the helpers that fetch copies of files: their records, kept in recordManager, and the
 * folders the copies go to. The records follow the representation step through OssEventBus.
 */
public abstract class BasePreviewHelper<T extends PreviewRecord> {
    protected TransferUpdater<T> recordManager = new TransferUpdater<T>();
    protected String offlineDir = new File(CybezoFileCache.getCacheDirPath(), "offline").getAbsolutePath();
    protected String previewDir = new File(CybezoFileCache.getCacheDirPath(), "preview").getAbsolutePath();

    protected BasePreviewHelper() {
        new File(offlineDir).mkdirs();
        new File(previewDir).mkdirs();
        EventBus.getDefault().register(this);
    }

    /**
     * The file's own preview kind; other when it has none or an unknown one.
     */
    public static PreviewType.Category getCategory(FileItem fileItem) {
        try {
            return PreviewType.Category.valueOf(fileItem.getPreview_category());
        } catch (RuntimeException e) {
            return PreviewType.Category.other;
        }
    }

    /**
     * Whether the file has a preview kind of its own.
     */
    public static boolean isPreviewable(FileItem fileItem) {
        return getCategory(fileItem) != PreviewType.Category.other;
    }

    /**
     * Whether a preview of that kind of the file has been fetched.
     */
    public static boolean hasPreviewType(FileItem fileItem, PreviewType.Category category) {
        return PreviewFileHelper.getInstance().findRecord(fileItem, category) != null;
    }

    /**
     * One name per file version and kind, e.g. "5000_k1_pdf".
     */
    protected String buildFileName(FileItem fileItem, PreviewType.Category category) {
        return fileItem.getItemId() + "_" + fileItem.getFile_version_key() + "_" + category.name();
    }

    public TransferUpdater<T> getUpdater() {
        return recordManager;
    }

    /**
     * The record of this file version and kind that has not failed (in its representation or
     * download) nor been cancelled, or null.
     */
    public T findRecord(FileItem fileItem, PreviewType.Category category) {
        for (T record : recordManager.getRecords()) {
            if (record.file_id == fileItem.getItemId() && record.kind == category
                    && String.valueOf(record.file_version_key).equals(fileItem.getFile_version_key())
                    && !record.isFault() && !record.isCanceled()
                    && !record.getState().equals(PreviewRecord.State.repretation_fault)) {
                return record;
            }
        }
        return null;
    }

    /**
     * Stops the download of the file's record and drops the record.
     */
    public void cancelDownload(FileItem fileItem) {
        T record = findRecord(fileItem, getCategory(fileItem));
        if (record != null) {
            Downloader.cancel(record.task_id);
            record.onCancel();
            recordManager.removeRecord(record);
        }
    }

    /**
     * Moves the representation step into the records of that file version and kind.
     */
    @Subscribe
    public void onRepretationStateEvent(RepretationStateEvent event) {
        for (T record : recordManager.getRecords()) {
            if (record.file_id != event.fileId || record.kind != event.category
                    || !String.valueOf(record.file_version_key).equals(event.fileVersionKey)
                    || !(record.isWait() || record.getState().equals(PreviewRecord.State.repretation))) {
                continue;
            }
            record.setRepresentation(event.representation);
            if (event.state == RepretationStateEnum.requesting) {
                record.setState(PreviewRecord.State.repretation);
            } else if (event.state == RepretationStateEnum.success) {
                record.setState(PreviewRecord.State.repretation_success);
            } else {
                record.setException(event.exception != null ? (Exception) event.exception.getCause() : null);
                record.setState(PreviewRecord.State.repretation_fault);
            }
            record.notifyObservers(event.representation);
        }
    }
}
