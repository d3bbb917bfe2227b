/*
 * Fetches preview copies of files into previewDir. Each public preview method builds a new
 * OfflineRecord under a fresh Downloader task id and adds it to the record manager. It then
 * resolves the record one of three ways. A file already in previewDir is used as is. An offline
 * copy is copied over by CopyOfflineToPreview on a one-thread executer. Otherwise the
 * RepretationManager supplies a representation, whose download_url is downloaded with the file
 * version key as password. previewWithSize, previewWithVersion and previewWithCategory differ in
 * the request they make and in when they trust an existing file; cancelPreview stops records that
 * have not succeeded.
 */
package com.cybezo.network.helper;

import com.zenverel.core.CoreData;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.ItemPreviewType;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.transfer.OfflineRecord;
import com.cybezo.model.transfer.PreviewRecord;
import com.cybezo.network.helper.transfer.DownloadFileTool;
import com.cybezo.network.repretation.RepretationManager;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.SystemHelper;
import com.network.fransfer.download.Downloader;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.TaskExecuter;
import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

public class PreviewFileHelper extends BasePreviewHelper<PreviewRecord> {
    /**
     * Eager singleton; getInstance returns this one instance.
     */
    private static PreviewFileHelper instance = new PreviewFileHelper();
    /**
     * One worker thread, shared with repretationManager, so local copies and representation
     * requests run in order.
     */
    private TaskExecuter taskExecuter = TaskBuilder.newExecuter(1);
    private RepretationManager repretationManager;

    protected PreviewFileHelper() {
        repretationManager = new RepretationManager(taskExecuter);
    }

    public static PreviewFileHelper getInstance() {
        return instance;
    }


    /**
     * Takes the offline path only when a file of this name exists in offlineDir and OfflineHelper
     * holds no record for the file in its category. It then schedules the copy and returns true,
     * so the caller skips the download; otherwise it schedules nothing and returns false.
     */
    private boolean tryLoadLocalFile(final FileItem fileItem, final PreviewType.Category cate, final String fileName) {
        final String offlineFolder = String.format("%s/%s", offlineDir, fileName);
        // Both directories use the same fileName from buildFileName, so a file's offline and
        // preview copies share a name.
        final String previewLocalPath = String.format("%s/%s", previewDir, fileName);
        boolean hasOffline = SystemHelper.fileExists(offlineFolder) && !OfflineHelper
                .hasOfflineFile(fileItem);
        if (hasOffline) {
            taskExecuter.execute(new CopyOfflineToPreview(this, offlineFolder, previewLocalPath, fileItem, cate));
        }
        return hasOffline;
    }

    /**
     * Uses the category getCategory gives for the file.
     */
    public static boolean hasPreviewFile(FileItem fileItem) {
        return hasPreviewRecord(fileItem, getCategory(fileItem));
    }

    public static boolean hasPreviewRecord(FileItem fileItem, PreviewType.Category category) {
        return getInstance().findRecord(fileItem, category) != null;
    }

    public void previewWithSize(final FileItem fileItem, final PreviewType.Category category, final long sizeLevel) {
        final Downloader.Builder builder = new Downloader.Builder();
        // A new record is made on every call, carrying the builder's task id, so the download
        // started later is tracked by this record.
        final PreviewRecord record = new OfflineRecord(builder.getTaskId(), fileItem, category);
        recordManager.addRecord(record);
        final String fileName = buildFileName(fileItem, category);
        final String s1 = record.fileSaveIn = String.format("%s/%s", previewDir, fileName);
        // Here the existing-file check and the local copy happen only after the representation
        // arrives. The other two preview methods check before making any request.
        repretationManager.requestByFileId(fileItem, category, sizeLevel,
                new PreviewRepretationStateListener() {
                    @Override
                    public void onRepresentation(FileItem file,
                            DataTypes.Representation representation) {
                        if (SystemHelper.fileExists(s1)) {
                            record.onSuccess(s1);
                        } else {
                            // When the offline copy is taken, no download starts, although a
                            // representation was already fetched.
                            if (!tryLoadLocalFile(file, category, fileName))
                                builder.saveTo(previewDir, fileName).url(representation
                                        .download_url).listener(recordManager).fileTool(new DownloadFileTool().setPassword(file.getFile_version_key())).start();
                        }

                    }
                });
    }

    public void previewWithVersion(final FileItem fileItem, final PreviewType.Category category, final DataTypes.FileVersion version) {
        final String fileName = buildFileName(fileItem, category);
        final String s1 = String.format("%s/%s", previewDir, fileName);
        final Downloader.Builder builder = new Downloader.Builder();
        final OfflineRecord record = new OfflineRecord(builder.getTaskId(), fileItem, category);
        recordManager.addRecord(record);
        record.fileSaveIn = s1;
        // A file already in previewDir is used at once only when previewStatus is null; otherwise
        // it is rechecked after the request.
        if (fileItem.previewStatus == null && SystemHelper.fileExists(s1)) {
            record.onSuccess(s1);
        } else {
            // The version request is made only when no offline copy can be taken.
            if (!tryLoadLocalFile(fileItem, category, fileName))
                repretationManager.requestByVersion(fileItem, category, version,
                        new PreviewRepretationStateListener() {
                            @Override
                            public void onRepresentation(FileItem file, DataTypes.Representation representation) {
                                // Looks up the stored preview type by file id. An existing file
                                // counts as done only when no type is stored or its container is
                                // native; in any other case the download overwrites it.
                                ItemPreviewType itemPreviewType = (ItemPreviewType) CoreData.getInstance().dao(ItemPreviewType.class).queryByKey(file.getId());
                                if ((itemPreviewType == null || PreviewType.Container._native.equals(itemPreviewType.container)) && SystemHelper.fileExists(s1)) {
                                    record.onSuccess(s1);
                                } else {
                                    builder.saveTo(previewDir, fileName).url(representation
                                            .download_url).listener(recordManager).fileTool(new DownloadFileTool().setPassword(file.getFile_version_key())).start();
                                }
                            }
                        });
        }
    }

    /**
     * Picks the category with getCategory and defers to previewWithCategory.
     */
    public void previewFile(FileItem fileItem) {
        final PreviewType.Category category = getCategory(fileItem);
        previewWithCategory(fileItem, category);
    }

    public void previewWithCategory(final FileItem fileItem, final PreviewType.Category category) {
        final String fileName = buildFileName(fileItem, category);
        final String s1 = String.format("%s/%s", previewDir, fileName);
        final Downloader.Builder builder = new Downloader.Builder();
        final PreviewRecord record = new OfflineRecord(builder.getTaskId(), fileItem, category);
        recordManager.addRecord(record);
        record.fileSaveIn = s1;
        AppDebug.debug("PreviewFileHelper", "======================>>>>>>> targetFile " + s1 + " exists " + SystemHelper.fileExists(s1));

        // Same rule as previewWithVersion, except that the record is finished with
        // onOfflineSuccess rather than onSuccess.
        if (fileItem.previewStatus == null && SystemHelper.fileExists(s1)) {
            record.onOfflineSuccess(s1);
        } else {
            if (!tryLoadLocalFile(fileItem, category, fileName))
                repretationManager.requestPreview(fileItem, category, false,
                        new PreviewRepretationStateListener() {
                            @Override
                            public void onRepresentation(final FileItem file,
                                    DataTypes.Representation representation) {
                                // Same container check as previewWithVersion, made after the
                                // representation arrives.
                                ItemPreviewType itemPreviewType = (ItemPreviewType) CoreData.getInstance().dao(ItemPreviewType.class).queryByKey(file.getId());
                                if ((itemPreviewType == null || PreviewType.Container._native.equals(itemPreviewType.container)) && SystemHelper.fileExists(s1)) {
                                    record.onOfflineSuccess(s1);
                                } else {
                                    builder.saveTo(previewDir, fileName).url(representation
                                            .download_url).listener(recordManager).fileTool(new DownloadFileTool().setPassword(file.getFile_version_key())).start();
                                }
                            }
                        });
        }
    }

    public void cancelPreview(final FileItem fileItem, final PreviewType.Category category) {
        PreviewRecord record = findRecord(fileItem, category);
        // A missing record is ignored and a succeeded one is left as is. The record stays in
        // recordManager after cancelling, unlike in deleteOfflineProcess.
        if (record != null && !record.isSucceed()) {
            Downloader.cancel(record.task_id);
            record.onCancel();
        }
    }

    /**
     * Copies the offline copy of the file into previewDir and finishes the preview record with it.
     */
    static class CopyOfflineToPreview extends BaseProcessable<Object> {
        final PreviewFileHelper helper;
        final String offlinePath;
        final String previewPath;
        final FileItem fileItem;
        final PreviewType.Category category;

        CopyOfflineToPreview(PreviewFileHelper helper, String offlinePath, String previewPath, FileItem fileItem, PreviewType.Category category) {
            this.helper = helper;
            this.offlinePath = offlinePath;
            this.previewPath = previewPath;
            this.fileItem = fileItem;
            this.category = category;
        }

        @Override
        protected Object process(ProcessParam param) throws Exception {
            // The record is looked up when the task runs; if none is found, the copy still happens
            // but nothing is notified.
            PreviewRecord record = helper.findRecord(fileItem, category);
            try {
                // Copy errors go to the record rather than out of process, so the task returns
                // null either way.
                SystemHelper.copyFile(offlinePath, previewPath);
                if (record != null) {
                    record.onOfflineSuccess(previewPath);
                }
            } catch (Exception e) {
                if (record != null) {
                    record.onException(e);
                }
            }
            return null;
        }
    }
}
