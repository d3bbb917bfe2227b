/*
 * Starts background polling for a file's preview representation through three entry points: by
 * file id, by version, and for a preview. Each builds a PreviewableUrl to choose the kind, then
 * wraps a representation request in a BaseGetRepretationTask. Before a task goes to the shared
 * TaskExecuter, submitTask gives it a listener that posts state events. Fetches also save side
 * data: the password of a generated pdf_enc representation, and, for previews, whether an
 * image_2048 version exists.
 */
package com.cybezo.network.repretation;

import android.text.TextUtils;

import com.zenverel.core.CoreDao;
import com.zenverel.core.CoreData;
import com.cybezo.coredata.EncryptRepretationService;
import com.cybezo.coredata.HDSupportService;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.EncryptRepretation;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.HDSupport;
import com.cybezo.model.item.ItemPreviewType;
import com.cybezo.model.item.PreviewType;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;

import java.util.HashMap;

import taskpoll.execute.TaskExecuter;

public class RepretationManager {
    private TaskExecuter taskExecuter;

    HashMap<FileItem, BaseGetRepretationTask> tasks;

    public RepretationManager(TaskExecuter taskExecuter) {
        this.taskExecuter = taskExecuter;
        tasks = new HashMap<FileItem, BaseGetRepretationTask>();
    }

    /**
     * Callers always get a representation back: null becomes a fault representation for the
     * category, and an empty kind is filled with the requested one.
     */
    private DataTypes.Representation fillKind(DataTypes.Representation representation, String category) {
        if (null == representation) {
            representation = DataTypes.Representation.newFaultRepresentation(category);
        }
        if (TextUtils.isEmpty(representation.kind))
            representation.kind = category;
        return representation;
    }

    /**
     * Sets only the url's kind, from the flags and the file's preview state. Along the way it can
     * change file.previewStatus and add or delete the file's stored ItemPreviewType.
     */
    private PreviewableUrl buildUrl(FileItem file, PreviewType.Category category, boolean nativePreview, boolean isPreview) {
        PreviewableUrl previewableUrl = new PreviewableUrl(file.id, file.getFile_version_key());
        CoreDao dao = CoreData.getInstance().dao(ItemPreviewType.class);
        // Uses the requested category if given, otherwise the file's own preview category. Either
        // way it goes through normalizeCategory.
        String prefferCategory = PreviewableUrl.normalizeCategory(category != null ? category.name() : file.getPreview_category());
        if (nativePreview) {
            previewableUrl.setKind(prefferCategory);
        } else {
            if (!isPreview) {
                // Applies only to files that have a preview status and no watermark. Others fall
                // to the branch that deletes any stored container choice.
                if (file.previewStatus != null && !file.previewStatus.is_watermark) {
                    ItemPreviewType type = (ItemPreviewType) dao.queryByKey(file.getId());
                    // A file with no stored choice gets a web container saved, so the first
                    // request for it uses the wopi kind.
                    if (null == type) {
                        type = new ItemPreviewType();
                        type.fileId = file.getId();
                        type.container = PreviewType.Container.web;
                        dao.replace(type);
                    }
                    // The stored container decides the kind. For web it is wopi; otherwise it is
                    // the file's normalized preview category. The file's preview status is updated
                    // to match.
                    if (PreviewType.Container.web.equals(type.container)) {
                        file.previewStatus.container = PreviewType.Container.web.value();
                        file.previewStatus.category = PreviewType.Category.wopi.name();
                        previewableUrl.setKind(PreviewType.Category.wopi.name());

                    } else {
                        String category_ = PreviewableUrl.normalizeCategory(file.getPreview_category());
                        file.previewStatus.container = PreviewType.Container._native.value();
                        file.previewStatus.category = category_;
                        previewableUrl.setKind(category_);
                    }
                } else {
                    previewableUrl.setKind(prefferCategory);
                    dao.deleteByKey(file.getId());
                }
            } else {
                // For a preview, the file's preview status chooses the kind. Its category is
                // normalized only when the container is native and used as stored otherwise.
                if (file.previewStatus != null) {
                    if (PreviewType.Container._native.value().equals(file.previewStatus.container)) {
                        previewableUrl.setKind(PreviewableUrl.normalizeCategory(file.previewStatus.category));
                    } else
                        previewableUrl.setKind(file.previewStatus.category);
                } else {
                    previewableUrl.setKind(prefferCategory);
                }
            }
        }
        return previewableUrl;
    }

    private void submitTask(BaseGetRepretationTask task, final FileItem file, RepretationStateListener listener) {
        // Replaces the listener passed to the task's constructor with one that posts the events,
        // along with the file version key, and then hands them on to that listener.
        task.setListener(new RepretationStateListener(file.getId(), listener) {
            public void stateChange(final FileItem item, final PreviewType.Category category, final RepretationStateEnum stateEnum, final DataTypes.Representation representation, final CybezoException e) {
                // The event carries the id of the file given to submitTask, with the file version
                // key passed as a second argument to post.
                OssEventBus.post(new RepretationStateEvent(file.getId(),category, stateEnum, representation, e), file.getFile_version_key());

            }
        });
        taskExecuter.execute(task);
    }


    /**
     * Builds the url with isPreview true, so the kind follows the file's existing preview status.
     * versionId is sent with the representation request.
     */
    public void requestByFileId(final FileItem file, PreviewType.Category category, final long versionId, RepretationStateListener listener) {
        final PreviewableUrl url = buildUrl(file, category, false, true);
        BaseGetRepretationTask task = new BaseGetRepretationTask(file, category, listener) {

            @Override
            protected DataTypes.Representation fetchRepresentation(int num) throws NetworkException {
                String kind = url.getKind();
                long fileId = url.getFileId();
                DataTypes.Representation repretation = NetEngine.newGetTarget().request(FileFolderApi.getRepresentationInfo(fileId, -1, fileId, versionId, kind)).execute();
                // The encryption password is saved against the file version key once a pdf_enc
                // representation is reported as generated.
                if (PreviewType.Category.pdf_enc.name().equals(kind) && repretation != null && repretation.isGenerated()) {
                    EncryptRepretationService.save(new EncryptRepretation(file.getFile_version_key(), repretation.password));
                }
                return fillKind(repretation, kind);
            }
        };
        submitTask(task, file, listener);

    }

    /**
     * Builds the url with isPreview false, so the stored web or native container choice can set
     * the kind. The version's id and file_id go into the request.
     */
    public void requestByVersion(final FileItem file, PreviewType.Category category, final DataTypes.FileVersion version, RepretationStateListener listener) {
        final PreviewableUrl url = buildUrl(file, category, false, false);
        BaseGetRepretationTask task = new BaseGetRepretationTask(file, category, listener) {

            @Override
            protected DataTypes.Representation fetchRepresentation(int num) throws NetworkException {
                String kind = url.getKind();
                long fileId = url.getFileId();
                DataTypes.Representation repretation = NetEngine.newGetTarget().request(FileFolderApi.getRepresentationInfo(fileId, version.id, version.file_id, -1, kind)).execute();
                if (PreviewType.Category.pdf_enc.name().equals(kind) && repretation != null && repretation.isGenerated()) {
                    EncryptRepretationService.save(new EncryptRepretation(file.getFile_version_key(), repretation.password));
                }
                return fillKind(repretation, kind);
            }
        };
        submitTask(task, file, listener);
    }

    /**
     * isFullPattern takes the nativePreview branch of buildUrl, which uses the normalized category
     * directly and skips the stored container lookup.
     */
    public void requestPreview(final FileItem item, final PreviewType.Category category, final boolean isFullPattern, RepretationStateListener listener) {
        final PreviewableUrl url = buildUrl(item, category, isFullPattern, false);
        BaseGetRepretationTask task = new BaseGetRepretationTask(item, category, listener) {

            @Override
            protected DataTypes.Representation fetchRepresentation(int num) throws NetworkException {
                String kind = url.getKind();
                long fileId = url.getFileId();
                DataTypes.Representation repretation = NetEngine.newGetTarget().request(FileFolderApi.getRepresentationInfo(fileId, -1, fileId, -1, kind)).execute();
                // Records that an image_2048 version exists for this file version key, kept
                // through HDSupportService.
                if (repretation != null && repretation.has_2048) {
                    HDSupportService.save(new HDSupport(item.getFile_version_key(), fileId));
                }
                if (PreviewType.Category.pdf_enc.name().equals(kind) && repretation != null && repretation.isGenerated()) {
                    EncryptRepretationService.save(new EncryptRepretation(item.getFile_version_key(), repretation.password));
                }
                return fillKind(repretation, kind);
            }
        };
        submitTask(task, item, listener);
    }


}
