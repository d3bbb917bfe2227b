package com.cybezo.network.helper;

import com.cybezo.listfilter.FilterList;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.transfer.OfflineItem;
import com.cybezo.network.helper.transfer.DownloadFileTool;
import com.cybezo.network.repretation.RepretationManager;
import com.cybezo.utils.SystemHelper;
import com.network.fransfer.download.Downloader;

import java.util.ArrayList;
import java.util.HashMap;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.TaskExecuter;

/**
 * Singleton that keeps offline copies of files. Each copy is tracked as an OfflineItem in the
 * inherited recordManager.
 */
public class OfflineHelper extends BasePreviewHelper<OfflineItem> {
    private static OfflineHelper instance = new OfflineHelper();
    /**
     * This executor has one thread, so wait tasks and representation requests run one at a time,
     * in the order they were submitted.
     */
    private TaskExecuter taskExecuter = TaskBuilder.newExecuter(1);
    /**
     * Holds the files whose local-copy task is already queued, so a second call does not queue
     * another. The map is keyed by FileItem, so it relies on FileItem's equals and hashCode.
     */
    HashMap<FileItem, OfflineHelper$OfflineWaitDownloadTask> waitTasks = new HashMap<>();
    private RepretationManager repretationManager;

    private OfflineHelper() {
        repretationManager = new RepretationManager(taskExecuter);
        recordManager.addListener(new OfflineHelper$1(this));
    }

    public static final OfflineHelper getInstance() {
        return instance;
    }


    public static ArrayList<OfflineItem> getAllOfflineItems() {
        ArrayList<OfflineItem> allOfflineItems = new ArrayList<>();
        // Finished records come before unfinished ones.
        allOfflineItems.addAll(getInstance().recordManager.getFinishedRecords());
        allOfflineItems.addAll(getInstance().recordManager.getUnfinishedRecords());
        return allOfflineItems;
    }

    public static ArrayList<OfflineItem> getDownloadedItems() {
        ArrayList<OfflineItem> allOfflineItems = new ArrayList<>();
        allOfflineItems.addAll(getInstance().recordManager.getFinishedRecords());
        return allOfflineItems;
    }

    public static boolean hasOfflineFile(FileItem itemcc) {
        return getInstance().findRecord(itemcc, getCategory(itemcc)) != null;
    }


    public static OfflineItem findOfflineItem(FileItem fileItem) {
        ArrayList<OfflineItem> allOfflineItems = getAllOfflineItems();
        // The search checks finished records first, so a finished record is returned before an
        // unfinished one for the same file.
        OfflineItem temp = FilterList.findFirst(allOfflineItems, new OfflineHelper$4(fileItem));
        return temp;
    }

    /**
     * Stops the download of the record with this index and drops it.
     */
    public void deleteOfflineProcess(int index) {
        for (OfflineItem record : recordManager.getRecords()) {
            if (record.index == index) {
                Downloader.cancel(record.task_id);
                record.onCancel();
                recordManager.removeRecord(record);
            }
        }
    }

    public void startOfflineDownload(final FileItem fileItem) {
        final PreviewType.Category category = getCategory(fileItem);
        final Downloader.Builder builder = new Downloader.Builder();
        OfflineItem offlineItem = findOfflineItem(fileItem);
        if (offlineItem == null)
            offlineItem = new OfflineItem(fileItem, category);
        // An existing record is reused, but it takes the new builder's task id so that it tracks
        // this download, and the file at the version now fetched.
        offlineItem.setTask_id(builder.getTaskId());
        offlineItem.setFileItem(fileItem);
        offlineItem.file_version_key = fileItem.getFile_version_key();
        recordManager.addRecord(offlineItem);
        // The record is still re-added when a wait task is pending. Only the queuing of a second
        // task is skipped.
        if (waitTasks.containsKey(fileItem))
            return;
        final String fileName = buildFileName(fileItem, category);
        offlineItem.fileSaveIn = String.format("%s/%s", offlineDir, fileName);
        // The file is already in offlineDir, so success is reported at once and no request is
        // made.
        if (SystemHelper.fileExists(offlineItem.fileSaveIn)) {
            offlineItem.onOfflineSuccess(offlineItem.fileSaveIn);
        } else {
            String localPath = String.format("%s/%s", offlineDir, fileName);
            // When a preview record exists, a wait task is queued on the single-thread executor
            // instead of downloading.
            if (SystemHelper.fileExists(localPath) || PreviewFileHelper.hasPreviewFile(fileItem)) {
                OfflineHelper$OfflineWaitDownloadTask task = new OfflineHelper$OfflineWaitDownloadTask(this, fileItem,
                        category);
                waitTasks.put(fileItem, task);
                task.setDoTask(new OfflineHelper$2(this, fileItem, category, localPath));
                taskExecuter.execute(task);
            } else {
                // With no local source, the download can start only after the representation
                // supplies its URL. The file version key is passed as the file tool's password.
                repretationManager.requestPreview(fileItem, category,
                        true, new PreviewRepretationStateListener() {
                            @Override
                            void onRepresentation(FileItem file, DataTypes.Representation representation) {
                                builder.saveTo(offlineDir, fileName).url(representation
                                        .download_url).listener(recordManager).fileTool(new DownloadFileTool().setPassword(file.getFile_version_key())).start();
                            }
                        });
            }
        }
    }


}
