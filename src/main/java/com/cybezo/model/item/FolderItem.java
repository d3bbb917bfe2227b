/*
 * Represents a folder in the item model, adding collaboration flags and a folder type string to
 * the inherited BaseItem fields. createRoot builds a top-level folder with id 0. clone, update and
 * the boolean queries read and copy the four folder-specific fields. The collaboration flags are
 * nullable Booleans, and the query methods treat null the same as false.
 */
package com.cybezo.model.item;

import com.zenverel.annotation.Entity;

@Entity
public class FolderItem extends BaseItem implements Cloneable {
    private static final long serialVersionUID = -1631110324825374025L;
    /**
     * 企业协作文件夹专有： 被邀请加入
     */
    protected Boolean is_invited_collab_folder;
    /**
     * 企业协作文件夹专有： 自己创建
     */
    protected Boolean is_owned_collab_folder;
    /**
     * 企业协作文件夹专有： 自己创建的外发协作文件夹
     */
    protected Boolean is_external_collab_folder;

    /**
     * Compared against the names of the FOLDER_TYPE constants in isDepartmentFolder.
     */
    protected String folder_type;

    /**
     * Builds the root folder: its id is fixed at 0 and its type is "folder", and the other fields
     * keep their defaults.
     */
    public static FolderItem createRoot(String name) {
        FolderItem item = new FolderItem();
        item.id = 0L;
        item.name = name;
        item.type = "folder";
        return item;
    }

    /**
     * Builds a fresh FolderItem and copies only the listed fields into it. Inherited fields that
     * are not listed keep their defaults, and reference-typed fields such as tags are assigned
     * rather than deep-copied.
     */
    @Override
    public FolderItem clone() throws CloneNotSupportedException {
        super.clone();
        FolderItem clone = new FolderItem();
        clone.id = this.id;
        clone.parent_folder_id = this.parent_folder_id;
        clone.type = this.type;
        clone.name = this.name;
        clone.size = this.size;
        clone.created_at = this.created_at;
        clone.modified_at = this.modified_at;
        clone.permissions = this.permissions;
        clone.description = this.description;
        clone.is_frequently_used = this.is_frequently_used;
        clone.in_trash = this.in_trash;
        clone.user_id = this.user_id;
        clone.deleted_at = this.deleted_at;
        clone.tags = this.tags;
        clone.lock_user = this.lock_user;
        clone.full_space = this.full_space;
        clone.action_status = this.action_status;
        clone.is_invited_collab_folder = this.is_invited_collab_folder;
        clone.is_owned_collab_folder = this.is_owned_collab_folder;
        clone.is_external_collab_folder = this.is_external_collab_folder;
        clone.folder_type = this.folder_type;
        return clone;
    }

    public String getFolder_type() {
        return folder_type;
    }

    public Boolean getIs_external_collab_folder() {
        return is_external_collab_folder;
    }

    public Boolean getIs_invited_collab_folder() {
        return is_invited_collab_folder;
    }

    public Boolean getIs_owned_collab_folder() {
        return is_owned_collab_folder;
    }

    /**
     * Counts only the invited and owned flags, so an external-only collaboration folder returns
     * false; a null flag counts as false.
     */
    public boolean isCollaberFolder() {
        return (is_invited_collab_folder != null && is_invited_collab_folder)
                || (is_owned_collab_folder != null && is_owned_collab_folder);
    }

    /**
     * True only when folder_type equals one of the two department constant names exactly; a null
     * type gives false.
     */
    public boolean isDepartmentFolder() {
        return folder_type != null && (folder_type.equals(FOLDER_TYPE.department_common.name()) || folder_type.equals(FOLDER_TYPE.department_main.name()));
    }

    public boolean isExternalCollabFolder() {
        return is_external_collab_folder != null && is_external_collab_folder;
    }

    public void setFolder_type(String folder_type) {
        this.folder_type = folder_type;
    }

    public void setIs_external_collab_folder(Boolean is_external_collab_folder) {
        this.is_external_collab_folder = is_external_collab_folder;
    }

    public void setIs_invited_collab_folder(Boolean is_invited_collab_folder) {
        this.is_invited_collab_folder = is_invited_collab_folder;
    }

    public void setIs_owned_collab_folder(Boolean is_owned_collab_folder) {
        this.is_owned_collab_folder = is_owned_collab_folder;
    }

    /**
     * After the BaseItem fields are updated, the four folder fields are overwritten only when the
     * source is also a FolderItem, including with null values.
     */
    @Override
    public void update(BaseItem item) {
        super.update(item);
        if (item instanceof FolderItem) {
            this.is_invited_collab_folder = ((FolderItem) item).is_invited_collab_folder;
            this.is_owned_collab_folder = ((FolderItem) item).is_owned_collab_folder;
            this.is_external_collab_folder = ((FolderItem) item).is_external_collab_folder;
            this.folder_type = ((FolderItem) item).folder_type;
        }
    }
}
