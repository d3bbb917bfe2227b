/*
 * Keeps offline copies of files. It is a singleton that records each offline request in the record
 * manager inherited from BasePreviewHelper. startOfflineDownload fills each record in one of three
 * ways. If the target file already sits in offlineDir, the record finishes at once. If the file
 * has a preview record, a copy of the preview is queued on a one-thread executer. Otherwise the
 * RepretationManager is asked for a representation, and a Downloader is started that reports to
 * recordManager. EndedItemListener, registered in the constructor, stores items that end and
 * clears the waitTasks entry that blocks a second start for the same file.
 */
package com.cybezo.network.helper;

import com.cybezo.coredata.OfflineItemService;
import com.cybezo.coredata.OfflineRecordService;
import com.cybezo.listfilter.FilterList;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.transfer.OfflineItem;
import com.cybezo.model.transfer.OfflineRecord;
import com.cybezo.model.transfer.PreviewRecord;
import com.cybezo.network.helper.listener.OnTransferStateChangeListener;
import com.cybezo.network.helper.transfer.DownloadFileTool;
import com.cybezo.network.repretation.RepretationManager;
import com.cybezo.utils.SystemHelper;
import com.network.fransfer.download.Downloader;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.TaskExecuter;

public class OfflineHelper extends BasePreviewHelper<OfflineItem> {
    /**
     * Eager singleton; the constructor is private, so getInstance is the only way to reach it.
     */
    private static OfflineHelper instance = new OfflineHelper();
    /**
     * One worker thread, shared with repretationManager, so copy tasks and representation requests
     * from this helper run one after another.
     */
    private TaskExecuter taskExecuter = TaskBuilder.newExecuter(1);
    /**
     * Copy tasks queued per file. An entry makes startOfflineDownload return after updating the
     * record, and EndedItemListener removes it when the item ends. Keys are FileItem objects, so
     * lookups rely on FileItem's equals and hashCode.
     */
    HashMap<FileItem, OfflineHelper$OfflineWaitDownloadTask> waitTasks = new HashMap<>();
    private RepretationManager repretationManager;

    private OfflineHelper() {
        repretationManager = new RepretationManager(taskExecuter);
        // Registered once for the singleton; without it, ended items would be neither stored nor
        // released from waitTasks.
        recordManager.addListener(new EndedItemListener(this));
    }

    public static final OfflineHelper getInstance() {
        return instance;
    }


    /**
     * Builds a new list on each call, with finished records first and then unfinished ones; the
     * elements are the manager's own records.
     */
    public static ArrayList<OfflineItem> getAllOfflineItems() {
        ArrayList<OfflineItem> allOfflineItems = new ArrayList<>();
        allOfflineItems.addAll(getInstance().recordManager.getFinishedRecords());
        allOfflineItems.addAll(getInstance().recordManager.getUnfinishedRecords());
        return allOfflineItems;
    }

    public static ArrayList<OfflineItem> getDownloadedItems() {
        ArrayList<OfflineItem> allOfflineItems = new ArrayList<>();
        allOfflineItems.addAll(getInstance().recordManager.getFinishedRecords());
        return allOfflineItems;
    }

    /**
     * Looks up only under the category getCategory gives, so a record of the file under another
     * category does not count.
     */
    public static boolean hasOfflineFile(FileItem itemcc) {
        return getInstance().findRecord(itemcc, getCategory(itemcc)) != null;
    }


    /**
     * Matches on file id alone across finished and unfinished records and returns the first match,
     * so category and version are not compared; returns null when nothing matches.
     */
    public static OfflineItem findOfflineItem(FileItem fileItem) {
        ArrayList<OfflineItem> allOfflineItems = getAllOfflineItems();
        OfflineItem temp = FilterList.findFirst(allOfflineItems, new SameFileFilter(fileItem));
        return temp;
    }

    /**
     * Stops the download of the record with this index and drops it.
     */
    public void deleteOfflineProcess(int index) {
        for (OfflineItem record : recordManager.getRecords()) {
            // Every record with this index is cancelled and removed, not just the first.
            if (record.index == index) {
                // The Downloader task with the record's task id is cancelled before the record is
                // marked cancelled and dropped from the manager.
                Downloader.cancel(record.task_id);
                record.onCancel();
                recordManager.removeRecord(record);
            }
        }
    }

    public void startOfflineDownload(final FileItem fileItem) {
        final PreviewType.Category category = getCategory(fileItem);
        final Downloader.Builder builder = new Downloader.Builder();
        // Lookup is by file id, so a record made for an older version of the file is reused and
        // updated below.
        OfflineItem offlineItem = findOfflineItem(fileItem);
        if (offlineItem == null)
            offlineItem = new OfflineItem(fileItem, category);
        // An existing record is reused, but it takes the new builder's task id so that it tracks
        // this download, and the file at the version now fetched.
        offlineItem.setTask_id(builder.getTaskId());
        offlineItem.setFileItem(fileItem);
        offlineItem.file_version_key = fileItem.getFile_version_key();
        // The record is added before the waitTasks check. A repeat call while a copy is queued
        // therefore refreshes the record but starts nothing new.
        recordManager.addRecord(offlineItem);
        if (waitTasks.containsKey(fileItem))
            return;
        final String fileName = buildFileName(fileItem, category);
        offlineItem.fileSaveIn = String.format("%s/%s", offlineDir, fileName);
        // A copy already at the target path finishes the item at once, with no transfer.
        if (SystemHelper.fileExists(offlineItem.fileSaveIn)) {
            offlineItem.onOfflineSuccess(offlineItem.fileSaveIn);
        } else {
            String localPath = String.format("%s/%s", offlineDir, fileName);
            // A preview record lets the file come from the preview copy instead of the network.
            // The copy runs on the executer, and the waitTasks entry blocks duplicates until the
            // item ends.
            if (SystemHelper.fileExists(localPath) || PreviewFileHelper.hasPreviewFile(fileItem)) {
                OfflineHelper$OfflineWaitDownloadTask task = new OfflineHelper$OfflineWaitDownloadTask(this, fileItem,
                        category);
                waitTasks.put(fileItem, task);
                task.setDoTask(new CopyPreviewToOffline(this, fileItem, category, localPath));
                taskExecuter.execute(task);
            } else {
                // The download starts only when the representation arrives. The builder was
                // created before the request, so the task id given to the record earlier is the
                // one this download runs under.
                repretationManager.requestPreview(fileItem, category,
                        true, new PreviewRepretationStateListener() {
                            @Override
                            void onRepresentation(FileItem file, DataTypes.Representation representation) {
                                // The file version key becomes the password of the file tool.
                                // Passing recordManager as listener routes progress and end states
                                // to the records and so to EndedItemListener.
                                builder.saveTo(offlineDir, fileName).url(representation
                                        .download_url).listener(recordManager).fileTool(new DownloadFileTool().setPassword(file.getFile_version_key())).start();
                            }
                        });
            }
        }
    }


    /**
     * Stores the offline items that end: a finished one as the file's offline copy, and every ended
     * one as a row of the offline history. An ended item no longer holds a wait task.
     */
    static class EndedItemListener implements OnTransferStateChangeListener<OfflineItem> {
        final OfflineHelper helper;

        EndedItemListener(OfflineHelper helper) {
            this.helper = helper;
        }

        @Override
        public void onStateChanged(OfflineItem item, Object state, Object data) {
            // Only a succeeded item is written to OfflineItemService, where the media helper later
            // finds it by file id.
            if (item.isSucceed()) {
                OfflineItemService.getInstance().update(item);
            }
            // Failed items also become history rows; cancelled ones do not.
            if (item.isSucceed() || item.isFault()) {
                OfflineRecordService.getInstance().update(new OfflineRecord(item));
            }
            // Any of the three end states frees the file's waitTasks entry, so a later
            // startOfflineDownload can queue again; other state changes leave it.
            if (item.isSucceed() || item.isFault() || item.isCanceled()) {
                helper.waitTasks.remove(item.getFileItem());
            }
        }
    }

    /**
     * Takes the finished preview copy of the file as its offline copy at localPath.
     */
    static class CopyPreviewToOffline implements Runnable {
        final OfflineHelper helper;
        final FileItem fileItem;
        final PreviewType.Category category;
        final String localPath;

        CopyPreviewToOffline(OfflineHelper helper, FileItem fileItem, PreviewType.Category category, String localPath) {
            this.helper = helper;
            this.fileItem = fileItem;
            this.category = category;
            this.localPath = localPath;
        }

        @Override
        public void run() {
            // If the record is gone by the time the task runs, for example removed by
            // deleteOfflineProcess, nothing is copied.
            OfflineItem item = helper.findRecord(fileItem, category);
            if (item == null) {
                return;
            }
            PreviewRecord preview = PreviewFileHelper.getInstance().findRecord(fileItem, category);
            try {
                // A missing preview record or file is raised as FileNotFoundException, so it
                // reaches the item through the same onException path as a failed copy.
                if (preview == null || !SystemHelper.fileExists(preview.fileSaveIn)) {
                    throw new FileNotFoundException("No preview copy of file " + fileItem.getItemId());
                }
                SystemHelper.copyFile(preview.fileSaveIn, localPath);
                item.onOfflineSuccess(localPath);
            } catch (Exception e) {
                item.onException(e);
            }
        }
    }

    /**
     * Requires the offline items of the file.
     */
    static class SameFileFilter implements FilterList.Filter<OfflineItem> {
        final FileItem fileItem;

        SameFileFilter(FileItem fileItem) {
            this.fileItem = fileItem;
        }

        @Override
        public boolean isRequired(OfflineItem item) {
            return item.file_id == fileItem.getItemId();
        }
    }
}
