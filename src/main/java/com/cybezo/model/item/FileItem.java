/*
 * Adds file-only server fields to BaseItem, most of them behind plain getters and setters. update
 * first takes the shared fields through BaseItem, then the file fields, but only when the source
 * is itself a FileItem. previewStatus and needUpdate are never copied, so the preview choice and
 * the update mark held on this object survive a refresh from the server.
 */
package com.cybezo.model.item;

import com.zenverel.annotation.Entity;

/**
 * A file as the server describes it.
 */
@Entity
public class FileItem extends BaseItem {
    /**
     * A fixed serial version, so Java serialization does not derive one from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private String extension_category;
    private String preview_category;
    private String file_version_key;
    private boolean small_thumbnail_generated;
    private boolean median_thumbnail_generated;
    private boolean is_deleted;
    private int comments_count;
    public boolean is_dynamic_preview_category;
    public int version;
    /**
     * Preview container and kind chosen for this file, once known.
     */
    public PreviewType.PreviewStatusResponse previewStatus;
    private boolean needUpdate;

    public int getVersion() {
        return version;
    }

    /**
     * Marks a newer version that replaces the offline copy of this file.
     */
    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public String getExtension_category() {
        return extension_category;
    }

    public void setExtension_category(String extension_category) {
        this.extension_category = extension_category;
    }

    public String getPreview_category() {
        return preview_category;
    }

    public void setPreview_category(String preview_category) {
        this.preview_category = preview_category;
    }

    public String getFile_version_key() {
        return file_version_key;
    }

    public void setFile_version_key(String file_version_key) {
        this.file_version_key = file_version_key;
    }

    public boolean isSmall_thumbnail_generated() {
        return small_thumbnail_generated;
    }

    public void setSmall_thumbnail_generated(boolean small_thumbnail_generated) {
        this.small_thumbnail_generated = small_thumbnail_generated;
    }

    public boolean isMedian_thumbnail_generated() {
        return median_thumbnail_generated;
    }

    public void setMedian_thumbnail_generated(boolean median_thumbnail_generated) {
        this.median_thumbnail_generated = median_thumbnail_generated;
    }

    public boolean is_deleted() {
        return is_deleted;
    }

    public void set_deleted(boolean is_deleted) {
        this.is_deleted = is_deleted;
    }

    public int getComments_count() {
        return comments_count;
    }

    public void setComments_count(int comments_count) {
        this.comments_count = comments_count;
    }

    /**
     * File fields are copied only from another FileItem.
     */
    @Override
    public void update(BaseItem item) {
        // Runs first, so the shared fields are taken even from a plain BaseItem. In that case
        // every file field below keeps its old value.
        super.update(item);
        if (item instanceof FileItem) {
            FileItem file = (FileItem) item;
            extension_category = file.extension_category;
            preview_category = file.preview_category;
            file_version_key = file.file_version_key;
            small_thumbnail_generated = file.small_thumbnail_generated;
            median_thumbnail_generated = file.median_thumbnail_generated;
            is_deleted = file.is_deleted;
            comments_count = file.comments_count;
            // Public fields are copied here too, so that a newer server copy also replaces the
            // version number and the preview-category flag.
            is_dynamic_preview_category = file.is_dynamic_preview_category;
            version = file.version;
        }
    }
}
