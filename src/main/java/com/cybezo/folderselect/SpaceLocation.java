package com.cybezo.folderselect;

import android.content.Context;

import com.cybezo.model.SpaceType;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.FolderItem;
import com.cybezo.xmut.R;

import java.io.Serializable;

/**
 * A place to open or to put items in: a folder (with the space it lies in), or the top of a space.
 */
public class SpaceLocation implements Serializable {
    private static final long serialVersionUID = 1L;

    public FolderItem folderItem;
    public SpaceType spaceType;

    public SpaceLocation(FolderItem folderItem) {
        this.folderItem = folderItem;
        this.spaceType = folderItem == null ? null : folderItem.full_space;
    }

    public SpaceLocation(SpaceType spaceType) {
        this.spaceType = spaceType;
    }

    public SpaceLocation(Department department) {
        this(new SpaceType(department));
    }

    public boolean isInFolder() {
        return folderItem != null;
    }

    private boolean isSpace(SpaceType.Type type) {
        return folderItem == null && spaceType != null && spaceType.isType(type);
    }

    public boolean isPersionalSpace() {
        return isSpace(SpaceType.Type.personal_space);
    }

    public boolean isDepartmentSpace() {
        return isSpace(SpaceType.Type.department_space);
    }

    public boolean isCollabSpace() {
        return isSpace(SpaceType.Type.collab_space);
    }

    public boolean isExternalSpace() {
        return isSpace(SpaceType.Type.external_space);
    }

    public Department getDepartment() {
        return spaceType == null ? null : spaceType.department;
    }

    /**
     * The folder's id; 0 for the top of a space.
     */
    public long getFolderId() {
        return folderItem == null ? 0L : folderItem.id;
    }

    /**
     * The folder's type (a department's folders are department_main or department_common); null
     * for the top of a space.
     */
    public String getFileType() {
        return folderItem == null ? null : folderItem.getFolder_type();
    }

    /**
     * The name shown for the place: the folder's, the department's or the enterprise's, else the
     * space's.
     */
    public String getPathName(Context context) {
        if (folderItem != null) {
            return folderItem.getName();
        } else if (isDepartmentSpace()) {
            return getDepartment().getName();
        } else if (isExternalSpace()) {
            return spaceType.enterprise.name;
        }
        return context.getString(isCollabSpace() ? R.string.collab_space : R.string.personal_space);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SpaceLocation)) return false;
        SpaceLocation other = (SpaceLocation) o;
        if (folderItem != null || other.folderItem != null) {
            return folderItem != null && other.folderItem != null && folderItem.id == other.folderItem.id;
        }
        return spaceType != null && other.spaceType != null && spaceType.getDbType().equals(other.spaceType.getDbType());
    }

    @Override
    public int hashCode() {
        return folderItem != null ? Long.valueOf(folderItem.id).hashCode() : spaceType != null ? spaceType.getDbType().hashCode() : 0;
    }
}
