package com.cybezo.model.item;

import android.text.TextUtils;

import com.cybezo.model.SpaceType;
import com.cybezo.model.Tag;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.user.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields shared by files and folders, named as the server sends them.
 */
public class BaseItem implements Serializable, IBookMarkBean {
    private static final long serialVersionUID = 1L;

    public static final String FOLDER = "folder";
    public static final String FILE = "file";

    public long id;
    public long parent_folder_id;
    public String type;
    public String name;
    public long size;
    public long created_at;
    public long modified_at;
    public String[] permissions;
    public String description;
    public boolean is_frequently_used;
    public long user_id;
    public User lock_user;
    public List<Tag> tags;
    public boolean in_trash;
    public long deleted_at;
    public User owned_by;
    public boolean is_share_disabled;
    public boolean is_share_link_public_access_disabled;
    public boolean is_share_link_download_disabled;
    public boolean is_need_behavior_review;
    public boolean is_encrypted;
    public List<BaseItem> path;
    public SpaceType full_space;
    public String space;
    public boolean is_follow;
    public ActionStatus action_status;
    private boolean isNewInsert;
    private String spaceType;

    public boolean isFolder() {
        return FOLDER.equals(type);
    }

    public long getItemId() {
        return id;
    }

    public long getId() {
        return id;
    }

    public long getParent_folder_id() {
        return parent_folder_id;
    }

    public boolean is_frequently_used() {
        return is_frequently_used;
    }

    /**
     * Items are bookmarked by marking them frequently used.
     */
    @Override
    public boolean isMarked() {
        return is_frequently_used;
    }

    @Override
    public void setMarked(boolean marked) {
        is_frequently_used = marked;
    }

    /**
     * False only for items in an external space that is not the given enterprise's.
     */
    public boolean belongToMyEnterprise(long enterpriseId) {
        if (full_space == null || !full_space.isType(SpaceType.Type.external_space)) {
            return true;
        }
        return full_space.enterprise != null && full_space.enterprise.id == enterpriseId;
    }

    /**
     * "folder_12" or "file_12": the form the server takes for typed ids.
     */
    public String getItemTypedId() {
        return type + "_" + id;
    }

    public String getName() {
        return name;
    }

    /**
     * Unknown permission names are skipped.
     */
    public Permissions[] parsePermissions() {
        if (permissions == null) {
            return new Permissions[0];
        }
        List<Permissions> list = new ArrayList<>();
        for (String permission : permissions) {
            try {
                list.add(Permissions.valueOf(permission));
            } catch (IllegalArgumentException | NullPointerException e) {
                // a permission this client does not know
            }
        }
        return list.toArray(new Permissions[0]);
    }

    public boolean isNewInsert() {
        return isNewInsert;
    }

    public void setNewInsert(boolean newInsert) {
        isNewInsert = newInsert;
    }

    public String getSpaceType() {
        return spaceType;
    }

    public void setSpaceType(String spaceType) {
        this.spaceType = spaceType;
    }

    /**
     * Two items are the same when they have the same type and id, whatever else they hold.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BaseItem)) {
            return false;
        }
        BaseItem item = (BaseItem) o;
        return id == item.id && (type == null ? item.type == null : type.equals(item.type));
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32)) * 31 + (type == null ? 0 : type.hashCode());
    }

    /**
     * Takes the server fields of another copy of the item; null values overwrite too.
     */
    public void update(BaseItem item) {
        id = item.id;
        parent_folder_id = item.parent_folder_id;
        type = item.type;
        name = item.name;
        size = item.size;
        created_at = item.created_at;
        modified_at = item.modified_at;
        permissions = item.permissions;
        description = item.description;
        is_frequently_used = item.is_frequently_used;
        user_id = item.user_id;
        lock_user = item.lock_user;
        tags = item.tags;
        in_trash = item.in_trash;
        deleted_at = item.deleted_at;
        owned_by = item.owned_by;
        is_share_disabled = item.is_share_disabled;
        is_share_link_public_access_disabled = item.is_share_link_public_access_disabled;
        is_share_link_download_disabled = item.is_share_link_download_disabled;
        is_need_behavior_review = item.is_need_behavior_review;
        is_encrypted = item.is_encrypted;
        path = item.path;
        full_space = item.full_space;
        space = item.space;
        is_follow = item.is_follow;
        action_status = item.action_status;
    }

    /**
     * Folder types the server sends in folder_type.
     */
    public enum FOLDER_TYPE {
        department_common, department_main
    }

    public enum ItemType {
        folder, file;

        /**
         * True for a typed id such as "folder_12".
         */
        public static boolean isTypeIdFolder(String typedId) {
            return typedId != null && typedId.startsWith(folder.name() + "_");
        }
    }

    /**
     * Stores the permissions array as one comma-joined text.
     */
    public static class StringArrayConverter {
        // Untyped overloads for callers holding the converter without its generic types.
        public Object convertToProperty(Object value) {
            return convertToProperty((String[]) value);
        }

        public String convertToProperty(String[] value) {
            return value == null ? null : TextUtils.join(",", value);
        }

        public String[] convertToValue(String value) {
            if (value == null) {
                return null;
            }
            return value.isEmpty() ? new String[0] : value.split(",");
        }

        public Object convertToValue(Object value) {
            return convertToValue((String) value);
        }
    }
}
